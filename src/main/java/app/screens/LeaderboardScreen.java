/*
 * Shows the leaderboard ("hall") for one league as a scrolling table of rows above the shared
 * bottom bar. show() builds a fresh stage, registers hallListener under "hall" on the server
 * connector, and then sends the request that matches leagueType. hallListener rebuilds the table
 * from the JSON reply, and resize() re-lays out the fixed widgets and every title and position
 * row. hide() unregisters the listener and dispose() resets leagueType to "gold", so a caller
 * wanting another league must set leagueType again before each show().
 */
package app.screens;

import app.widgets.InfoBar;
import app.widgets.LeaderboardTitle;
import app.widgets.LoadingRow;

import app.network.JsonCallback;
import app.support.AvatarLoader;
import app.models.LeaderboardEntry;
import com.pelmelin.MainGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.utils.RSTLeaderboardPosition;
import com.pelmelin.utils.Rst101BottomBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardScreen implements Screen {

    /**
     * Read once when the screen is constructed; the cast throws ClassCastException if the running
     * application listener is not a MainGame.
     */
    MainGame game = (MainGame) Gdx.app.getApplicationListener();

    /**
     * Chooses both the request sent in show() and which replies hallListener accepts; a value
     * other than "gold", "silver" or "bronze" sends no request, so the table stays empty.
     */
    public String leagueType = "gold";

    InfoBar infoBar;
    LoadingRow loadingRow;
    Table content;
    ScrollPane scrollPane;

    @Override
    public void show() {

        game.currentScreen = this;

        // With continuous rendering off, frames are drawn only on input or explicit requests, so
        // requestRendering() forces the first frame of the new layout.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();

        // A new Stage replaces game.stage on every show(), so actors from the previous screen are
        // not carried over.
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    game.onBack();
                    // dispose() runs before switching screens, so leagueType is already back to
                    // "gold" when the main menu appears.
                    LeaderboardScreen.this.dispose();
                    game.setScreen(game.mainMenuScreen);
                }
                // The stage's own handling still runs after Back/Escape, so focused actors also
                // receive the key.
                return super.keyDown(keycode);
            }
        };

        Gdx.input.setInputProcessor(game.stage);
        // Catching BACK keeps the Android back key from leaving the app, so keyDown above can
        // handle it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // Actors are drawn in the order added: background, overlay, bottom bar, loading row,
        // scroll pane, info bar, and the reconnect panel last so it covers everything.
        game.stage.addActor(game.getController().getBackgroundImage());
        game.stage.addActor(game.getController().getOverlayImage());

        game.getController().getBottomBar().selectTab(Rst101BottomBar.Tab.MENU);
        game.stage.addActor(game.getController().getBottomBar());

        loadingRow = new LoadingRow(game.getLocalization().get("Hall"), 1);
        game.stage.addActor(loadingRow);

        // The info bar is half the banner's height and sits directly under the loading row, with
        // its y being the row's y minus that height.
        float infoBarHeight = game.getController().getBanner().getHeight() * 0.5f;
        infoBar = new InfoBar(game.getController().getWidth(), infoBarHeight, loadingRow.getY() - infoBarHeight);

        // The listener is registered before the request at the end of show(), so a fast reply is
        // not lost.
        game.getServerConnector().setListener("hall", hallListener);

        content = new Table();

        scrollPane = new ScrollPane(content);
        scrollPane.setSmoothScrolling(true);
        // Scrolling is disabled on x only, so rows scroll vertically but never sideways.
        scrollPane.setScrollingDisabled(true, false);
        // The pane spans from the top of the bottom bar to the loading row; e.g. height 1000, bar
        // 100 and loading row 80 give y=100 and height 820.
        scrollPane.setBounds(0, game.getController().getBottomBar().getHeight(), game.getController().getWidth(),
                game.getController().getHeight() - game.getController().getBottomBar().getHeight() - loadingRow.getHeight());

        // The content is made shorter than the pane by 0.9470199 of the info bar's height;
        // resize() instead shrinks the pane itself by that amount and lets the content match it.
        content.setSize(scrollPane.getWidth(), scrollPane.getHeight() - infoBar.getHeight() * 0.9470199f);
        content.top();
        game.stage.addActor(scrollPane);
        game.stage.addActor(infoBar);

        if (leagueType.equals("gold")) game.getServerConnector().sendText("get_hall_gold");
        else if (leagueType.equals("silver")) game.getServerConnector().sendText("get_hall_silver");
        else if (leagueType.equals("bronze")) game.getServerConnector().sendText("get_hall_bronze");

        game.stage.addActor(game.reconnectPanel);
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recenters the camera so stage coordinates start at the lower-left corner
        // after the size change.
        game.stage.getViewport().update(width, height, true);
        game.getController().getBottomBar().resize(width, game.getController().getBottomBar().getHeight());
        loadingRow.resizeRow(width, height);
        infoBar.resize(width, height, loadingRow.getY() - infoBar.getHeight());
        scrollPane.setSize(width, height - game.getController().getBottomBar().getHeight() - loadingRow.getHeight() - infoBar.getHeight() * 0.9470199f);
        content.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        content.top();
        SnapshotArray<Actor> children = content.getChildren();
        children.ordered = false;
        // Only exact class matches are resized; a subclass of either row type would keep its old
        // width.
        for (int i = 0; i < children.size; i++) {
            if (children.get(i).getClass().equals(LeaderboardTitle.class))
                ((LeaderboardTitle) children.get(i)).resize(width);
            if (children.get(i).getClass().equals(RSTLeaderboardPosition.class))
                ((RSTLeaderboardPosition) children.get(i)).resize(width);
        }
    }

    @Override
    public void render(float delta) {
        // The clear color is fully transparent black.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Unregistering here stops replies that arrive after leaving from rebuilding this screen's
        // table.
        game.getServerConnector().removeListener("hall");
    }

    @Override
    public void dispose() {
        // Only the league choice is reset; the stage and widgets are not released here.
        leagueType = "gold";
    }

    /**
     * Each reply empties the table first, so a reply whose type differs from leagueType leaves the
     * table blank. A new AvatarLoader collects the avatars of every row and is started only after
     * all rows exist.
     */
    JsonCallback hallListener = new JsonCallback() {
        @Override
        public void onResult(String command, JSONObject response) {

            AvatarLoader avatarLoader = new AvatarLoader(game.getAvatarCache(), true, true);
            content.clear();
            TextureRegionDrawable delimiter = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("delimiter_for_lists"));
            TextureRegionDrawable avaFrame = new TextureRegionDrawable(game.getController().getAtlas8888().findRegion("ava_frame"));

            if (response.optString("type").equals(leagueType)) {

                // Each key of "desc" names a group; the same key selects that group's array in
                // "items", and the title text is the entry for the current language.
                JSONArray groupKeys = response.optJSONObject("desc").names();
                for (int i = 0; i < groupKeys.length(); i++) {

                    String desc = groupKeys.optString(i);

                    content.add(new LeaderboardTitle(response.optJSONObject("desc").optJSONObject(desc).optString(game.getLocalization().getLanguage())))
                            .colspan(1);
                    content.row();

                    // One star drawable is shared by all rows of the group.
                    TextureRegionDrawable star = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("icon_leaderboard_star"));

                    long score;

                    // The loop stops one short of the end because the final item is built
                    // separately below; with 5 items, indices 0 to 3 become normal rows and index
                    // 4 the last row.
                    for (int j = 0; j < response.optJSONObject("items").optJSONArray(desc).length() - 1; j++) {

                        JSONObject item = response.optJSONObject("items").optJSONArray(desc).optJSONObject(j);
                        JSONObject user = item.optJSONObject("user");

                        // Avatars that are JSON null are not queued, but optString still passes a
                        // string to the entry.
                        if (!user.isNull("avatar"))
                            avatarLoader.enqueue(user.optString("avatar"), true);

                        Group group = new Group();
                        Image starImage = new Image(new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("icon_leaderboard_star")));
                        starImage.setSize(game.getController().getRowHeight() * 0.5f, game.getController().getRowHeight() * 0.5f);
                        group.setSize(starImage.getWidth(), starImage.getHeight());
                        group.addActor(starImage);

                        // "count" becomes -1 when missing or null, e.g. {"count":null} gives -1
                        // and {"count":42} gives 42; it is separate from the "score" field read
                        // below.
                        if (!user.has("count") || user.isNull("count")) score = -1;
                        else score = user.optLong("count");

                        // "pw" defaults to 0 when absent.
                        LeaderboardEntry leaderboardEntry = new LeaderboardEntry(
                                user.optLong("id"),
                                user.optString("name"),
                                user.optString("avatar"),
                                user.optString("frame"),
                                user.optString("achieve"),
                                user.optLong("score"),
                                user.optInt("pw", 0),
                                score, item.optInt("place"),
                                user.optString("dtp"));

                        content.add(new RSTLeaderboardPosition(
                                game.getController().getWidth(), game.getController().getRowHeight(),
                                RSTLeaderboardPosition.LEADERBOARD_TYPE.NONE,
                                leaderboardEntry, delimiter, avaFrame, star))
                                .colspan(1);

                        content.row();
                    }

                    // the last entry of each group is shown without its background
                    JSONObject user = response.optJSONObject("items").optJSONArray(desc)
                            .optJSONObject(response.optJSONObject("items").optJSONArray(desc).length() - 1).optJSONObject("user");

                    if (!user.isNull("avatar"))
                        avatarLoader.enqueue(user.optString("avatar"), true);

                    if (!user.has("count") || user.isNull("count")) score = -1;
                    else score = user.optLong("count");

                    // The place comes from the last item object itself, not from its "user"
                    // object, matching item.optInt("place") in the loop.
                    LeaderboardEntry leaderboardEntry = new LeaderboardEntry(user.optLong("id"),
                            user.optString("name"),
                            user.optString("avatar"),
                            user.optString("frame"),
                            user.optString("achieve"),
                            user.optLong("score"),
                            user.optInt("pw", 0),
                            score,
                            response.optJSONObject("items").optJSONArray(desc)
                                    .optJSONObject(response.optJSONObject("items").optJSONArray(desc).length() - 1).optInt("place"),
                            user.optString("dtp"));

                    Group group = new Group();
                    Image starImage = new Image(new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("icon_leaderboard_star")));
                    starImage.setSize(game.getController().getRowHeight() * 0.5f, game.getController().getRowHeight() * 0.5f);
                    group.setSize(starImage.getWidth(), starImage.getHeight());
                    group.addActor(starImage);

                    RSTLeaderboardPosition lastPosition = new RSTLeaderboardPosition(
                            game.getController().getWidth(), game.getController().getRowHeight(),
                            RSTLeaderboardPosition.LEADERBOARD_TYPE.NONE,
                            leaderboardEntry, delimiter, avaFrame, star);
                    lastPosition.background.setVisible(false);
                    content.add(lastPosition).colspan(1);
                    content.row();
                }
            }
            // Started after the table is rebuilt so all queued avatars load in one pass; with a
            // mismatched type the queue is empty.
            avatarLoader.start();
        }
    };
}
