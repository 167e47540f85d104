/*
 * Lets the user search other players by name and shows the matches as rows with friend actions and
 * avatars. Pressing Enter with non-blank text clears the list, sends a "users_find" request and
 * shows a loading label. searchResultListener turns each returned user into a row, takes friend
 * state from the friends screen's map and queues avatar downloads. A repeating timer copies
 * downloaded avatars from the shared cache into the images waiting for them. The query text and
 * searchDone are kept on the instance between visits, so coming back reruns the last search.
 */
package app.screens;

import app.network.JsonCallback;
import app.support.AvatarLoader;
import app.widgets.LoadingRow;
import app.widgets.NameInputField;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.utils.RSTUserGroup;
import app.models.FriendEntry;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchScreen implements Screen {

    MainGame game;
    NameInputField nameField;
    ScrollPane scrollPane;
    Table userTable;
    LoadingRow searchField;
    TextureRegionDrawable delimiterIcon;
    TextureRegionDrawable plusIcon;
    TextureRegionDrawable plusPressIcon;
    TextureRegionDrawable cancelIcon;
    TextureRegionDrawable cancelPressIcon;
    TextureRegionDrawable mailIcon;
    TextureRegionDrawable mailPressIcon;
    AvatarLoader imageLoader;
    /**
     * Saved from the name field in hide and put back into it in show.
     */
    public String query;
    Label loadingLabel;
    Timer refreshTimer;
    /**
     * Maps an avatar URL to the Image waiting for it. The timer sets a value to null once its
     * drawable has been applied, which marks that entry done.
     */
    public HashMap pendingImages;
    /**
     * Becomes true on the first search result and stays true, which makes show repeat the search
     * instead of resetting the field.
     */
    boolean searchDone = false;

    public UserSearchScreen() {
        game = (MainGame) Gdx.app.getApplicationListener();
        delimiterIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("delimiter_for_lists"));
        pendingImages = new HashMap();
    }

    /**
     * Handles "users_find_result": hides the loading label and, if the reply has a non-empty
     * "users" array, appends one row per user in array order. The loop builds rows for all users
     * but the last; the last is built afterwards with its background hidden. Only then is the
     * avatar loader started, so every avatar of the reply is queued before loading begins. A reply
     * without "users", or with an empty array, leaves the cleared table empty.
     */
    JsonCallback searchResultListener = new JsonCallback() {
        @Override
        public void onResult(String result, JSONObject data) {
            loadingLabel.setVisible(false);
            searchDone = true;
            if (data.has("users")) {
                JSONArray users = data.optJSONArray("users");
                if (users.length() > 0) {
                    for (int i = 0; i < users.length() - 1; i++) {
                        boolean requested = false;
                        RSTUserGroup.USER_TYPE type = RSTUserGroup.USER_TYPE.NOT_FRIEND;
                        // A user already in the friends screen's map takes its stored type and
                        // requested flag; anyone else shows as NOT_FRIEND with no pending request.
                        if (game.friendsScreen.friendsById.containsKey(users.optJSONObject(i).optLong("id"))) {
                            type = ((FriendEntry) game.friendsScreen.friendsById.get(users.optJSONObject(i).optLong("id"))).userType;
                            requested = ((FriendEntry) game.friendsScreen.friendsById.get(users.optJSONObject(i).optLong("id"))).requested;
                        }
                        // The score stays -1 when the reply leaves it out, and dtp stays an empty
                        // string; pw defaults to 0 in the constructor call below.
                        long score = -1L;
                        if (users.optJSONObject(i).has("score")) {
                            score = users.optJSONObject(i).optLong("score");
                        }
                        String dtp = "";
                        if (users.optJSONObject(i).has("dtp")) {
                            dtp = users.optJSONObject(i).optString("dtp");
                        }
                        FriendEntry newFriend = new FriendEntry(users.optJSONObject(i).optLong("id"), users.optJSONObject(i).optString("name"), users.optJSONObject(i).optString("avatar"), users.optJSONObject(i).optString("frame"), users.optJSONObject(i).optString("achieve"), score, users.optJSONObject(i).optInt("pw", 0), dtp, type, requested);
                        RSTUserGroup newUserGroup = new RSTUserGroup(game.getController().getWidth(), game.getController().getRowHeight(), newFriend, delimiterIcon, plusIcon, plusPressIcon, cancelIcon, cancelPressIcon, mailIcon, mailPressIcon);
                        // Only users whose avatar is not JSON null are queued. isNull also returns
                        // true for a missing key, so those users are skipped too.
                        if (!users.optJSONObject(i).isNull("avatar")) {
                            imageLoader.enqueue(users.optJSONObject(i).optString("avatar"), false);
                        }
                        userTable.add(newUserGroup).colspan(1);
                        userTable.row();
                    }
                    // The last user in the array goes through the same steps.
                    boolean requested = false;
                    RSTUserGroup.USER_TYPE type = RSTUserGroup.USER_TYPE.NOT_FRIEND;
                    if (game.friendsScreen.friendsById.containsKey(users.optJSONObject(users.length() - 1).optLong("id"))) {
                        type = ((FriendEntry) game.friendsScreen.friendsById.get(users.optJSONObject(users.length() - 1).optLong("id"))).userType;
                        requested = ((FriendEntry) game.friendsScreen.friendsById.get(users.optJSONObject(users.length() - 1).optLong("id"))).requested;
                    }
                    long score = -1L;
                    if (users.optJSONObject(users.length() - 1).has("score")) {
                        score = users.optJSONObject(users.length() - 1).optLong("score");
                    }
                    String dtp = "";
                    if (users.optJSONObject(users.length() - 1).has("dtp")) {
                        dtp = users.optJSONObject(users.length() - 1).optString("dtp");
                    }
                    FriendEntry newFriend = new FriendEntry(users.optJSONObject(users.length() - 1).optLong("id"), users.optJSONObject(users.length() - 1).optString("name"), users.optJSONObject(users.length() - 1).optString("avatar"), users.optJSONObject(users.length() - 1).optString("frame"), users.optJSONObject(users.length() - 1).optString("achieve"), score, users.optJSONObject(users.length() - 1).optInt("pw", 0), dtp, type, requested);
                    RSTUserGroup newUserGroup = new RSTUserGroup(game.getController().getWidth(), game.getController().getRowHeight(), newFriend, delimiterIcon, plusIcon, plusPressIcon, cancelIcon, cancelPressIcon, mailIcon, mailPressIcon);
                    if (!users.optJSONObject(users.length() - 1).isNull("avatar")) {
                        imageLoader.enqueue(users.optJSONObject(users.length() - 1).optString("avatar"), false);
                    }
                    // Started once per result, after every avatar of this reply has been queued.
                    imageLoader.start();
                    // The final row draws without its background, unlike the rows above it.
                    newUserGroup.setBackgroundVisible(false);
                    userTable.add(newUserGroup).colspan(1);
                    userTable.row();
                }
            }
        }
    };

    /**
     * The list height is the window height minus the bottom bar, the search row and 1.3 times the
     * name field height, the same formula show uses. For a height of 1000 with a 100 bar, an 80
     * row and a 60 field, that gives 1000 - 100 - 80 - 78 = 742. Every table child is relaid out
     * for the new width, so each must be an RSTUserGroup.
     */
    void resizeList(float newWidth, float newHeight) {
        scrollPane.setSize(newWidth, newHeight - game.getController().getBottomBar().getHeight() - searchField.getHeight() - nameField.getHeight() * 1.3f);
        userTable.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        Array<Actor> rows = userTable.getChildren();
        rows.ordered = false;
        for (int i = 0; i < rows.size; i++) {
            ((RSTUserGroup) rows.get(i)).resizeLayout(newWidth);
        }
        // Aligning to the top after resizing keeps a short list at the top of the pane.
        userTable.top();
    }

    /**
     * Updates the row whose actor name is the user id in decimal, if that actor is on the stage.
     * findActor searches the whole actor tree, and the actor it finds must be an RSTUserGroup for
     * the cast to hold. Nothing happens when no row for that id is shown.
     */
    public void updateUserType(long userId, RSTUserGroup.USER_TYPE userType, boolean requested) {
        if (game.stage.getRoot().findActor("" + userId) != null) {
            ((RSTUserGroup) game.stage.getRoot().findActor("" + userId)).setUserType(userType, requested);
        }
    }

    @Override
    public void dispose() {

    }

    @Override
    public void hide() {
        // Keeps the typed text for the next show. It then drops the result listener so replies
        // arriving after leaving do not touch the cleared stage, stops the avatar timer and clears
        // the stage.
        query = nameField.getText();
        game.getServerConnector().removeListener("users_find_result");
        refreshTimer.clear();
        game.stage.clear();
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Actors are advanced by the graphics delta rather than by the delta parameter.
        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        game.stage.getViewport().update(width, height, true);
        game.getController().getBottomBar().resize(width, game.getController().getBottomBar().getHeight());
        // The search row is resized first because the name field is placed from its new y.
        searchField.resizeRow(width, height);
        nameField.resize(searchField.getY(), width, height);
        resizeList(width, height);
        // Re-centres the loading label from its minimum size after the size change.
        loadingLabel.setPosition((width - loadingLabel.getMinWidth()) * 0.5f, (height - loadingLabel.getMinHeight()) * 0.5f);
    }

    @Override
    public void resume() {
        game.getController().getBackgroundImage().remove();
        game.stage.addActor(game.getController().getBackgroundImage());
        game.getController().getBackgroundImage().setZIndex(0);
        game.getController().getOverlayImage().remove();
        game.stage.addActor(game.getController().getOverlayImage());
        game.getController().getOverlayImage().setZIndex(1);
        // Invalidating the pane makes it lay out again on the next frame.
        scrollPane.invalidate();
    }

    @Override
    public void show() {
        // With continuous rendering off, frames are drawn only on input or on request, so one is
        // requested to paint the screen.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        game.currentScreen = this;
        // Back or Escape returns to the main menu. Enter with non-blank text starts a new search
        // with the trimmed text, clearing the list and showing the loading label until the reply
        // arrives. The key then still goes on to the stage.
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    game.onBack();
                    game.setScreen(game.mainMenuScreen);
                }
                if (keyCode == Input.Keys.ENTER) {
                    if (!nameField.getText().trim().isEmpty()) {
                        JSONObject request = new JSONObject();
                        // If put throws JSONException it is ignored, and the request is still
                        // sent.
                        try {
                            request.put("name", nameField.getText().trim());
                        } catch (JSONException e) {

                        }
                        userTable.clear();
                        game.getServerConnector().send("users_find", request);
                        loadingLabel.setVisible(true);
                    }
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        // A new loader is made on each show, working over the shared avatar cache.
        imageLoader = new AvatarLoader(game.getAvatarCache(), true, false);
        game.stage.addActor(game.getController().getBackgroundImage());
        game.stage.addActor(game.getController().getOverlayImage());
        game.stage.addActor(game.getController().getBottomBar());
        // The search row is created before the name field because the field is placed at the row's
        // y.
        searchField = new LoadingRow(game.getLocalization().get("Search"), 1);
        game.stage.addActor(searchField);
        // The saved query is given to the field both through its constructor and through setText.
        nameField = new NameInputField(query, 0, searchField.getY(), game.stage, false, true);
        nameField.setText(query);
        game.stage.addActor(nameField);
        userTable = new Table();
        scrollPane = new ScrollPane(userTable);
        scrollPane.setSmoothScrolling(true);
        scrollPane.setScrollingDisabled(true, false);
        // Uses the same height formula as resizeList, with the pane placed just above the bottom
        // bar.
        scrollPane.setBounds(0f, game.getController().getBottomBar().getHeight(), game.getController().getWidth(), game.getController().getHeight() - game.getController().getBottomBar().getHeight() - searchField.getHeight() - nameField.getHeight() * 1.3f);
        userTable.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        userTable.top();
        game.stage.addActor(scrollPane);
        // Row icons are loaded before any search below is sent, since rows built from results use
        // them.
        plusIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_plus"));
        plusPressIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_plus_press"));
        cancelIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_cancel"));
        cancelPressIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_cancel_press"));
        mailIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_mail"));
        mailPressIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_mail_press"));
        loadingLabel = new Label(game.getLocalization().get("Loading"), game.getController().getWhiteStyle());
        loadingLabel.setFontScale(game.getController().getZoom() * 0.2f);
        loadingLabel.setPosition((game.getController().getWidth() - loadingLabel.getMinWidth()) * 0.5f, (game.getController().getHeight() - loadingLabel.getMinHeight()) * 0.5f);
        // Hidden until a search is sent.
        loadingLabel.setVisible(false);
        game.stage.addActor(loadingLabel);
        // Registered before any request below is sent, so the reply to the repeated search is
        // handled.
        game.getServerConnector().setListener("users_find_result", searchResultListener);
        // Repeat the previous search when coming back to this screen
        if (!searchDone) {
            // On a first visit no search has run yet, so the field is reset instead.
            nameField.reset();
        } else {
            if (!nameField.getText().trim().isEmpty()) {
                JSONObject request = new JSONObject();
                try {
                    request.put("name", nameField.getText().trim());
                } catch (JSONException e) {

                }
                userTable.clear();
                game.getServerConnector().send("users_find", request);
                loadingLabel.setVisible(true);
                // Focus goes back to the field so the user can edit the repeated query.
                nameField.focus();
            }
        }
        // Added last so the reconnect panel draws above the rest of the screen.
        game.stage.addActor(game.reconnectPanel);
        refreshTimer = new Timer();
        // Swap in avatar images once they are available in the cache
        refreshTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                // Putting null under a key that is already present is not a structural change to a
                // HashMap, so updating entries while iterating its key set does not throw
                // ConcurrentModificationException.
                for (String url : (Set<String>) pendingImages.keySet()) {
                    if (pendingImages.get(url) != null && game.getAvatarCache().contains(url, true)) {
                        ((Image) pendingImages.get(url)).setDrawable(game.getAvatarCache().get(url, true).getDrawable());
                        pendingImages.put(url, null);
                    }
                }
                // A frame is requested on each tick because continuous rendering is off, so a
                // swapped avatar appears without waiting for input.
                Gdx.graphics.requestRendering();
            }
        }, 1, 1);
    }

}
