/*
 * Shows a tournament hall-of-fame list for one tier chosen by the tier field. show builds a new
 * shared stage with the background, bottom bar, header, footer and a vertically scrolling table,
 * registers responseHandler under "tour_hall" and sends the request text that matches tier. When a
 * reply arrives, the handler rebuilds the table: for each key under "desc" it adds a localized
 * title row, then one position row per item in the matching "items" array, and then starts avatar
 * loading. resize re-lays out these widgets, hide unregisters the listener, and dispose only
 * resets tier to "gold".
 */
package app.screens;

import app.network.JsonCallback;
import app.support.AvatarLoader;
import app.models.LeaderboardEntry;
import app.widgets.LeaderboardTitle;
import app.widgets.LoadingRow;
import app.widgets.InfoBar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.utils.RSTLeaderboardPosition;
import com.pelmelin.utils.Rst101BottomBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no stage of its own: show replaces game.stage, and render, resize and the back key all
 * work on that shared stage.
 */
public class LeaderboardScreen3
        implements Screen {

    /**
     * Read in a field initializer, so the screen has to be constructed while the libGDX
     * application is running and Gdx.app is set.
     */
    MainGame game = (MainGame) Gdx.app.getApplicationListener();

    InfoBar resultsFooter;
    LoadingRow resultsHeader;

    Table listTable;
    ScrollPane scrollPane;

    /**
     * Picks which request show sends and which replies the handler draws; any value other than
     * "gold", "silver" or "bronze" sends no request at all.
     */
    public String tier = "gold";



    /**
     * Runs for each server reply on "tour_hall". The table is cleared before the type check, so a
     * reply for another tier leaves the list empty; the avatar loader is started only after every
     * avatar URL is queued.
     */
    JsonCallback responseHandler = new JsonCallback() {
        @Override
        public void onResult(final String callbackParam, final JSONObject responseFB) {
            AvatarLoader avatarLoader = new AvatarLoader(game.getAvatarCache(), true, true);
            listTable.clear();
            final TextureRegionDrawable delimiter = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("delimiter_for_lists"));
            final TextureRegionDrawable ava_frame = new TextureRegionDrawable(game.getController().getAtlas8888().findRegion("ava_frame"));

            // Example: with tier "silver", a late "gold" reply draws nothing.
            if (responseFB.optString("type").equals(tier)) {
                // Each key of "desc" names one group: its value maps language codes to the title
                // text, and the same key selects that group's array under "items".
                JSONArray keys = responseFB.optJSONObject("desc").names();
                for (int k = 0; k < keys.length(); k++) {
                    String j = keys.optString(k);
                    LeaderboardTitle leaderboardTitle = new LeaderboardTitle(
                            responseFB.optJSONObject("desc").optJSONObject(j).optString(game.getLocalization().getLanguage())
                    );
                    listTable.add(leaderboardTitle).colspan(1);
                    listTable.row();
                    // One star drawable per group, shared by all of its rows.
                    TextureRegionDrawable star = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("icon_leaderboard_star"));
                    // This stops one short of the end, and the last item is added below.
                    for(int i = 0; i < responseFB.optJSONObject("items").optJSONArray(j).length() - 1; i++) {
                        JSONObject item = responseFB.optJSONObject("items").optJSONArray(j).optJSONObject(i);
                        JSONObject us = item.optJSONObject("user");
                        // Only a non-null avatar is queued for loading; the entry below still
                        // receives optString("avatar") either way.
                        if(!us.isNull("avatar")) {
                            avatarLoader.enqueue(us.optString("avatar"), true);
                        }
                        // -1 stands for a missing or null "count"; a missing place likewise
                        // becomes -1 and a missing "pw" becomes 0.
                        long cou = -1;
                        if(us.has("count") && !us.isNull("count")) {
                            cou = us.optLong("count");
                        }
                        LeaderboardEntry leaderboardEntry = new LeaderboardEntry(us.optLong("id"),
                                us.optString("name"), us.optString("avatar"), us.optString("frame"),
                                us.optString("achieve"), us.optLong("score"), us.optInt("pw", 0),
                                cou, item.optInt("place", -1),
                                us.optString("dtp")
                        );
                        // Every row uses the controller's width and row height and shares the
                        // delimiter and frame drawables built once per reply.
                        RSTLeaderboardPosition leaderboardPos = new RSTLeaderboardPosition(game.getController().getWidth(), game.getController().getRowHeight(), RSTLeaderboardPosition.LEADERBOARD_TYPE.NONE, leaderboardEntry,
                                delimiter, ava_frame, star);
                        listTable.add(leaderboardPos).colspan(1);
                        listTable.row();
                    }
                    // For an empty group the loop above ran zero times (bound 0 - 1 = -1), and
                    // skipping here avoids reading index -1, so only the title row is left. With 3
                    // items, indices 0 and 1 come from the loop and index 2 from the block below.
                    if (responseFB.optJSONObject("items").optJSONArray(j).length() == 0) {
                        continue;
                    }
                    // the last entry of each list is added without its background
                    JSONObject item = responseFB.optJSONObject("items").optJSONArray(j).optJSONObject(responseFB.optJSONObject("items").optJSONArray(j).length() - 1);
                    JSONObject us = item.optJSONObject("user");
                    if(!us.isNull("avatar")) {
                        avatarLoader.enqueue(us.optString("avatar"), true);
                    }
                    long cou = -1;
                    if(us.has("count") && !us.isNull("count")) {
                        cou = us.optLong("count");
                    }
                    LeaderboardEntry leaderboardEntry = new LeaderboardEntry(us.optLong("id"),
                            us.optString("name"), us.optString("avatar"), us.optString("frame"),
                            us.optString("achieve"), us.optLong("score"), us.optInt("pw", 0),
                            cou, item.optInt("place", -1),
                            us.optString("dtp")
                    );
                    RSTLeaderboardPosition leaderboardPos = new RSTLeaderboardPosition(game.getController().getWidth(), game.getController().getRowHeight(), RSTLeaderboardPosition.LEADERBOARD_TYPE.NONE, leaderboardEntry,
                            delimiter, ava_frame, star);
                    leaderboardPos.background.setVisible(false);
                    listTable.add(
                            leaderboardPos
                    ).colspan(1);
                    listTable.row();
                }
            }
            avatarLoader.start();
        }
    };

    @Override
    public void dispose() {
        // Only tier is reset; widgets and the stage stay. The back key calls this before leaving,
        // so the next show asks for gold unless tier is set again.
        tier = "gold";
    }

    @Override
    public void hide() {
        // Without this, replies that arrive after leaving would keep rebuilding this screen's
        // table.
        game.getServerConnector().removeListener("tour_hall");
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Advances actors by Gdx.graphics' frame time, not by the delta argument.
        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true centers the camera, so stage coordinates start at the window's bottom-left
        // corner.
        game.stage.getViewport().update(width, height, true);

        game.getController().getBottomBar().resize(width, game.getController().getBottomBar().getHeight());
        resultsHeader.resizeRow(width, height);
        // The footer's y is the header's y minus the footer height, so it sits right under the
        // header.
        resultsFooter.resize( width, height, resultsHeader.getY() - resultsFooter.getHeight());
        // Example: height 1000, bar 100, header 80, footer 60 gives 1000 - 100 - 80 - 60 *
        // 0.9470199 ≈ 763.18.
        scrollPane.setSize(width,
                height - game.getController().getBottomBar().getHeight() - resultsHeader.getHeight() -
                        resultsFooter.getHeight() * 0.9470199f);
        listTable.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        listTable.top();
        Array<Actor> children = listTable.getChildren();
        children.ordered = false;
        for(int i = 0; i < children.size; i++) {
            // Exact class comparison, so subclasses of these widgets are not resized.
            if(children.get(i).getClass().equals(LeaderboardTitle.class))
                ((LeaderboardTitle)children.get(i)).resize(width);
            if(children.get(i).getClass().equals(RSTLeaderboardPosition.class))
                ((RSTLeaderboardPosition) children.get(i)).resize(width);
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {
        game.currentScreen = this;
        // With continuous rendering off, libGDX draws only on input or on request; the single
        // request here draws the first frame.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        // A new stage per show, whose key handler leaves for the tour screen on Back or Escape.
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    // Back resets the tier through dispose.
                    game.onBack();
                    LeaderboardScreen3.this.dispose();
                    game.setScreen(game.tourScreen);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        // Catching Back keeps the Android back key from being handled by the system, so keyDown
        // above receives it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // These controller actors are shared; adding them to the new stage detaches them from any
        // earlier parent.
        game.stage.addActor(game.getController().getBackgroundImage());
        game.stage.addActor(game.getController().getOverlayImage());

        game.getController().getBottomBar().selectTab(Rst101BottomBar.Tab.MENU);
        game.stage.addActor(game.getController().getBottomBar());

        resultsHeader = new LoadingRow(game.getLocalization().get("Results"), Align.center);
        game.stage.addActor(resultsHeader);

        // Footer height is half the banner height, and its y places it directly below the header.
        float resultsFooterHeight = game.getController().getBanner().getHeight() * 0.5f;
        resultsFooter = new InfoBar(game.getController().getWidth(), resultsFooterHeight, resultsHeader.getY() - resultsFooterHeight);

        // The listener is registered before the request is sent so the reply is not missed.
        game.getServerConnector().setListener("tour_hall", responseHandler);

        listTable = new Table();
        scrollPane = new ScrollPane(listTable);
        scrollPane.setSmoothScrolling(true);
        // Horizontal scrolling is off and vertical scrolling is on.
        scrollPane.setScrollingDisabled(true, false);
        // The pane spans from the top of the bottom bar up to the header's bottom.
        scrollPane.setBounds(0.0f, game.getController().getBottomBar().getHeight(), game.getController().getWidth(),
                game.getController().getHeight() - game.getController().getBottomBar().getHeight() - resultsHeader.getHeight());
        listTable.setSize(scrollPane.getWidth(),
                scrollPane.getHeight() -
                        resultsFooter.getHeight() * 0.9470199f);

        // Rows stack from the top of the table instead of being centered when they are shorter
        // than it.
        listTable.top();
        game.stage.addActor(scrollPane);

        game.stage.addActor(resultsFooter);

        if(tier.equals("gold"))
            game.getServerConnector().sendText("tour_get_hall_gold");
        else if(tier.equals("silver"))
            game.getServerConnector().sendText("tour_get_hall_silver");
        else if(tier.equals("bronze"))
            game.getServerConnector().sendText("tour_get_hall_bronze");
        // Added last so the reconnect panel draws above every other actor.
        game.stage.addActor(game.reconnectPanel);
    }
}
