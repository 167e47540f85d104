/*
 * Shows a server-backed leaderboard for the "score" or "points_win" type as a vertically scrolling
 * table with one row per place, and uses the s_-prefixed request names when seasonMode is set.
 * show builds the stage, then either sends a by-user request or redraws the cached map for the
 * current type. responseListener turns each reply into entries keyed by place and hands them to
 * fillRows, which appends or inserts rows and keeps firstPlace and lastPlace as the shown range.
 * render turns overscroll past either end into an up or down request anchored on that range, and
 * the tab group switches between the top of the board and the rows around the user. A one-second
 * timer copies cached avatars into the images waiting for them in pendingAvatars.
 */
package app.screens;

import app.models.LeaderboardEntry;
import app.support.AvatarLoader;
import app.network.JsonCallback;
import app.widgets.LoadingRow;
import app.widgets.InfoBar;
import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.utils.RSTLeaderboardPosition;
import com.pelmelin.utils.Rst101BottomBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardScreen2 implements Screen {
    public ScaledLabel topButton;
    public ScaledLabel sortButton;
    LoadingRow header;
    Group toggleGroup;
    InfoBar pullIndicator;
    public Table rowTable;
    public ScrollPane scrollPane;
    TextureRegionDrawable delimiterDrawable;
    /**
     * Caches of the last rows received per type, keyed by Long place with LeaderboardEntry values.
     * A "user" or "top" reply replaces the map, "up" and "down" replies add to it, and dispose
     * sets both to null so the next show requests again.
     */
    public HashMap pointsWinEntries;
    public HashMap scoreEntries;
    Group upperLoadGroup;
    Group lowerLoadGroup;
    TextureRegionDrawable avatarFrame;
    TextureRegionDrawable scoreIcon;
    Timer imageTimer;
    /**
     * Live key view of pendingAvatars that the avatar timer walks, so keys added to the map later
     * are visited too.
     */
    Set pendingImageKeys;
    public Label loadingLabel;
    public boolean topOnLoad = true;
    public boolean bottomOnLoad = true;
    public String leaderboardType = "score";
    /**
     * Highest and lowest place currently in the table, or -1 when nothing is shown. fillRows
     * compares against them to decide whether a row is new, and render sends them as the anchor of
     * pull requests.
     */
    public long lastPlace = -1;
    public long firstPlace = -1;
    /**
     * Set once overscroll goes past 45 pixels, so the request is sent when the pane comes back
     * within 30 pixels. Cleared if the user pans back to between 30 and 45.
     */
    boolean releasedAtTop = false;
    boolean releasedAtBottom = false;
    /**
     * Scroll offset that render applies after the next draw, so rows inserted above keep the
     * previous view in place. Values not above 0 mean nothing is pending.
     */
    float pendingScrollY = -1;
    /**
     * Flags flipped by the tab click. userMode holds the toggled state, the per-type flag of the
     * current type mirrors it, and the back key clears all three.
     */
    public boolean pointsWinUserMode = false;
    public boolean scoreUserMode = false;
    public boolean userMode = false;
    /**
     * Read from the "season" preference in the constructor, defaulting to true. It picks the
     * s_-prefixed request names.
     */
    public boolean seasonMode = true;
    MainGame game;
    /**
     * Maps an avatar key to the list of Images waiting for it: the game avatar loader's map, which
     * RSTLeaderboardPosition fills. The timer sets a value to null once its Images are filled, and
     * keeps the key.
     */
    public HashMap pendingAvatars;

    /**
     * Takes the running MainGame from the application listener, so the screen must be built after
     * the game is set up. pendingAvatars holds a reference to the avatar loader's map, not a copy.
     */
    public LeaderboardScreen2(){
        game = (MainGame) Gdx.app.getApplicationListener();
        pendingAvatars = game.getAvatarLoader().pendingImages;
        seasonMode = game.getController().getPreferences().getBoolean("season", true);
    }

    /**
     * Builds the tab group from two labels placed side by side, each sized to its text and as tall
     * as the header. header must already exist, which is why show calls this right after creating
     * it.
     */
    void buildTabs(){
        toggleGroup = new Group();

        topButton = new ScaledLabel(game.getLocalization().get("Top"), game.getController().getWhiteStyle(), 0.2f,
            Touchable.disabled, game.getController().getWidth(), header.getHeight(), Align.center, 0f, 0f);
        topButton.setWidth(topButton.getMinWidth());
        sortButton = new ScaledLabel(game.getLocalization().get(" "+(char)8593), game.getController().getWhiteStyle(), 0.2f, Touchable.disabled,
             game.getController().getWidth(), header.getHeight(), Align.center, 0f, header.getHeight()*0.1f);
        sortButton.setWidth(sortButton.getMinWidth());

        // Initial placement against the right edge; resize later moves the group through
        // positionTabs.
        toggleGroup.setBounds(game.getController().getWidth()-(topButton.getWidth()-sortButton.getWidth())*1.3f, header.getY(),
                topButton.getWidth()+sortButton.getWidth(), header.getHeight());
        toggleGroup.addActor(topButton);
        sortButton.setX(topButton.getRight());
        toggleGroup.addActor(sortButton);

        // Switches between the rows around the user and the top of the leaderboard
        toggleGroup.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // When userMode is set, a click asks for the rows around userId and returns both
                // labels to the white style. The table is left as is here; the "user" reply in
                // responseListener empties it.
                if(userMode){
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("type", leaderboardType);
                        obj.put("user_id", game.getServerConnector().userId);
                        if(seasonMode){
                            game.getServerConnector().send("s_lb_get_by_user", obj);
                        } else{
                            game.getServerConnector().send("lb_get_by_user", obj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only the flag of the current type is cleared, so the other type keeps its
                    // own mode.
                    if(leaderboardType.equals("points_win"))
                        pointsWinUserMode = false;
                    else
                        scoreUserMode = false;
                    userMode = false;

                    topButton.setStyle(game.getController().getWhiteStyle());
                    sortButton.setStyle(game.getController().getWhiteStyle());
                } else{
                    try {
                        // Otherwise the click resets the shown range and asks for the top rows. It
                        // also empties the table and avatar queue at once, shows the loading label
                        // and turns both labels yellow.
                        lastPlace = -1;
                        firstPlace = -1;
                        JSONObject obj = new JSONObject();
                        obj.put("type", leaderboardType);
                        if(seasonMode){
                            game.getServerConnector().send("s_lb_get_top", obj);
                        } else{
                            game.getServerConnector().send("lb_get_top", obj);
                        }
                        rowTable.clear();
                        game.getAvatarLoader().reset();
                        scrollPane.setScrollY(0);
                        loadingLabel.setVisible(true);
                        if(leaderboardType.equals("points_win"))
                            pointsWinUserMode = true;
                        else
                            scoreUserMode = true;
                        userMode = true;

                        topButton.setStyle(game.getController().getYellowStyle());
                        sortButton.setStyle(game.getController().getYellowStyle());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds a 50-pixel hint strip holding one label, which updateLoadHints expects to be the
     * group's first child. The bottom strip sits on the bottom bar and the top strip sits 50
     * pixels below pullIndicator, so pullIndicator must exist before the top strip is built. Both
     * start hidden, and render shows them on overscroll.
     */
    Group buildLoadMoreGroup(boolean top){
        Group loadMoreGroup = new Group();

        loadMoreGroup.setBounds(0, game.getController().getBottomBar().getHeight(), game.getController().getWidth(), 50);

        ScaledLabel loadMoreLabel = new ScaledLabel(game.getLocalization().get("Pull up to load more"), game.getController().getGraySecondaryStyle(), 0.12f,
                Touchable.disabled, loadMoreGroup.getWidth(), loadMoreGroup.getHeight(), Align.center, 0f, 0f);
        loadMoreLabel.setName("loadMoreLabeLDown");
        loadMoreGroup.addActor(loadMoreLabel);

        if(top){
            loadMoreGroup.setBounds(0, pullIndicator.getY()-50, game.getController().getWidth(), 50);
            loadMoreLabel.setName("loadMoreLabeLUp");
            loadMoreLabel.setText(game.getLocalization().get("Pull down to load more"));
        }
        loadMoreGroup.setVisible(false);

        return  loadMoreGroup;
    }

    /**
     * Adds the entries of a map from Long place to LeaderboardEntry, walked in ascending place
     * order through a TreeSet. A null map does nothing beyond the optional reset. Places already
     * inside firstPlace..lastPlace are skipped, so an overlapping reply adds no duplicate rows.
     * Example: with 11..20 shown and a merged map of 1..20, places 1 to 10 are each added and
     * moved in front of 11, counter ends at 10 and firstPlace becomes 1.
     */
    public void fillRows(HashMap hashMap,  String type, String mode, boolean reset){
        if(reset) {
            rowTable.clear();
            game.getAvatarLoader().reset();
            scrollPane.setScrollY(0);
        }

        if(hashMap != null) {
            Set set = hashMap.keySet();
            TreeSet treeSet = new TreeSet(set);

            // The icon is picked once per call from type and shared by every row built in this
            // call.
            if (type.equals("score")) {
                scoreIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("icon_leaderboard_star"));
            } else {
                scoreIcon = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("icon_leaderboard_dollar"));
            }

            // A "top" or "user" result starts the range over, so every row it holds gets appended.
            if (mode.equals("top") || mode.equals("user")) {
                lastPlace = -1;
                firstPlace = -1;
                game.getAvatarLoader().reset();
            }

            int counter = 0;

            Iterator it = treeSet.iterator();
            while (it.hasNext()) {
                Long place = (Long) it.next();
                LeaderboardEntry leaderboardEntry = (LeaderboardEntry) hashMap.get(place);

                // Avatars already in the cache, or given as the text "null", are not queued.
                if(!game.getAvatarCache().contains(leaderboardEntry.avatarUrl, true) && !leaderboardEntry.avatarUrl.equals("null")) {
                    game.getAvatarLoader().enqueue(leaderboardEntry.avatarUrl, false);
                }

                // Rows below the shown range are appended, rows above it are inserted in place order
                if (place > lastPlace) {
                    RSTLeaderboardPosition.LEADERBOARD_TYPE lt = RSTLeaderboardPosition.LEADERBOARD_TYPE.POINTS_WIN;
                    if (type.equals("score"))
                        lt = RSTLeaderboardPosition.LEADERBOARD_TYPE.SCORE;
                    final RSTLeaderboardPosition position = new RSTLeaderboardPosition(rowTable.getWidth(), game.getController().getRowHeight(), lt,
                            leaderboardEntry, delimiterDrawable, avatarFrame, scoreIcon);
                    rowTable.add(position).colspan(1);
                    rowTable.row();
                }else if (place <firstPlace){
                    RSTLeaderboardPosition.LEADERBOARD_TYPE lt = RSTLeaderboardPosition.LEADERBOARD_TYPE.POINTS_WIN;
                    if (type.equals("score"))
                        lt = RSTLeaderboardPosition.LEADERBOARD_TYPE.SCORE;
                    final RSTLeaderboardPosition position = new RSTLeaderboardPosition(rowTable.getWidth(), game.getController().getRowHeight(), lt,
                            leaderboardEntry, delimiterDrawable, avatarFrame, scoreIcon);
                    rowTable.add(position).colspan(1);
                    rowTable.row();
                    // An inserted row is added at the end and moved into place at once. counter
                    // counts these rows for the scroll correction below.
                    sortRowsByPlace(leaderboardEntry.place);
                    counter++;
                }
            }
            game.getAvatarLoader().start();
            // The height covers every entry of the map, which for up and down replies is the whole
            // merged cache, not just the new rows.
            rowTable.setHeight(treeSet.size()*game.getController().getRowHeight());

            // Scrolls so the row that was first stays in view. With 10 inserted rows of height 100
            // this is 950. With no inserted rows the value is negative and render ignores it.
            pendingScrollY = (counter-0.5f)*game.getController().getRowHeight();

            // The new range comes from the map's extremes, so it also covers rows that were
            // skipped as already shown.
            firstPlace = (Long) treeSet.first();
            lastPlace = (Long) treeSet.last();
            Gdx.graphics.requestRendering();
        }
    }

    // Moves the last added row in front of the first row with a greater value
    void sortRowsByPlace(long place){
        // Works on a copy of the children. The backward loop leaves insertIndex at the lowest
        // index whose place is greater, or at 0 when none is, in which case the row goes to the
        // front. Example: rows 1, 11, 12, 2 with place 2 give insertIndex 1 and the order 1, 2,
        // 11, 12.
        SnapshotArray ch = new SnapshotArray(rowTable.getChildren());
        long insertIndex = 0;
        for(int i = ch.size-1;i >= 0;i--){
            if(((RSTLeaderboardPosition)ch.get(i)).getPlace()>place){
                insertIndex = i;
            }
        }
        for (int i = ch.size-1;i > insertIndex;i--) {
            ch.swap(i, i-1);
        }
        // clearChildren drops the cells but keeps the table's own settings. Each row is then added
        // back in the new order on its own table row.
        rowTable.clearChildren();
        for(int i = 0;i < ch.size;i++){
            rowTable.add((Actor) ch.get(i)).colspan(1);
            rowTable.row();
        }
    }

    @Override
    public void dispose() {
        leaderboardType = "score";
        rowTable.clear();
        rowTable.remove();
        scrollPane.clear();
        scrollPane.remove();
        pointsWinEntries = null;
        scoreEntries = null;
    }

    void positionTabs(float w){
        // Puts the group's left edge 1.3 group widths to the left of the right edge, level with
        // the header.
        toggleGroup.setPosition(w-toggleGroup.getWidth()*1.3f, header.getY());
    }

    void resizeList(float w, float h){
        // The list height leaves room for the bottom bar, the header and most of the pull
        // indicator. The table gets the same size and is pinned to the top, and each row is
        // resized to the new width.
        scrollPane.setSize(w, h-game.getController().getBottomBar().getHeight()-header.getHeight()-pullIndicator.getHeight()*0.9470199f);
        rowTable.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        rowTable.top();
        Array ch = rowTable.getChildren();
        ch.ordered = false;
        for(int i = 0;i < ch.size;i++){
            ((RSTLeaderboardPosition)ch.get(i)).resize(w);
        }
    }

    public void scheduleAvatarLoad(){
        // Each call makes a fresh Timer. The task first runs after one second and then every
        // second until stopAvatarTimer.
        imageTimer = new Timer();
        imageTimer.clear();
        pendingImageKeys = pendingAvatars.keySet();
        // Once a second, puts loaded avatars into the images waiting for them
        imageTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                Iterator it = pendingImageKeys.iterator();
                while (it.hasNext()) {
                    String key = (String)it.next();
                    // A key is handled only when it still has a waiting list and its avatar is in
                    // the cache. Every Image in the list gets the cached drawable, then the value
                    // is set to null so the key is skipped afterwards. Replacing the value of an
                    // existing key does not change the map's structure, so the iteration can go
                    // on.
                    if (pendingAvatars.get(key) != null && game.getAvatarCache().contains(key, true)) {
                        ArrayList array = (ArrayList) pendingAvatars.get(key);
                        for (int i = 0; i < array.size(); i++)
                            ((Image) array.get(i)).setDrawable(game.getAvatarCache().get(key, true).getDrawable());
                        pendingAvatars.put(key, null);
                    }
                }
                // Rendering is not continuous, so each tick asks for a frame to show the new
                // drawables.
                Gdx.graphics.requestRendering();
            }
        }, 1f, 1f);
    }

    public void stopAvatarTimer(){
        // imageTimer is null until scheduleAvatarLoad runs, so this can be called before show.
        if(imageTimer != null) {
            imageTimer.stop();
            imageTimer.clear();
        }
    }

    @Override
    public void hide() {
        // Detaches the "lb" listener so later replies no longer touch this screen's actors, then
        // stops the timer and empties the shared stage.
        game.getServerConnector().setListener("lb", null);
        stopAvatarTimer();
        game.stage.clear();
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();

        // Applied after the stage has acted and drawn with the newly added rows, then cleared so
        // it runs once.
        if(pendingScrollY > 0){
            scrollPane.setScrollY(pendingScrollY);
            pendingScrollY = -1;
        }

        // Pull-to-load: overscrolling past the edges arms a request that is sent on release
        if(scrollPane.getScrollY() < -30){
            upperLoadGroup.setVisible(true);
            // Past 45 pixels of overscroll the label reads the release text and the request is
            // armed. Between 30 and 45 the labels are restored and, while the finger is still
            // down, the request is disarmed. Dragging back therefore cancels it, while the
            // spring-back after a release does not.
            if(scrollPane.getScrollY() < -45) {
                updateLoadHints(true, false);
                releasedAtTop = true;
            } else{
                updateLoadHints(true, true);
                if(scrollPane.isPanning())
                    releasedAtTop = false;
            }

        } else if(scrollPane.getScrollY() > scrollPane.getMaxY()+30) {
            lowerLoadGroup.setVisible(true);
            if (scrollPane.getScrollY() > scrollPane.getMaxY() + 45){
                updateLoadHints(false, false);
                releasedAtBottom = true;
            } else {
                updateLoadHints(false, true);
                if(scrollPane.isPanning())
                    releasedAtBottom = false;
            }
        }

        // Once the pane is back within 30 pixels the hint hides, and an armed request asks for the
        // rows above firstPlace. While firstPlace is -1 no request is sent.
        if(upperLoadGroup.isVisible() && scrollPane.getScrollY() >= -30){
            upperLoadGroup.setVisible(false);
            if(releasedAtTop && firstPlace != -1) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("type", leaderboardType);
                    obj.put("place", firstPlace);
                    if(seasonMode){
                        game.getServerConnector().send("s_lb_get_by_place_up", obj);
                    } else {
                        game.getServerConnector().send("lb_get_by_place_up", obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Mirror of the top case: lastPlace is sent to ask for the rows below it.
        if(lowerLoadGroup.isVisible() && scrollPane.getScrollY() <= scrollPane.getMaxY()+30){
            lowerLoadGroup.setVisible(false);
            if(releasedAtBottom && lastPlace != -1){
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("type", leaderboardType);
                    obj.put("place", lastPlace);
                    if(seasonMode){
                        game.getServerConnector().send("s_lb_get_by_place_down", obj);
                    } else {
                        game.getServerConnector().send("lb_get_by_place_down", obj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void resize(int width, int height) {
        // The header is resized before the tabs and the pull indicator, which are placed from its
        // Y. The list comes after the indicator because its height uses the indicator's height,
        // and the loading label is then re-centered for the new size.
        game.stage.getViewport().update(width, height, true);
        game.getController().getBottomBar().resize(width, game.getController().getBottomBar().getHeight());
        header.resizeRow(width, height);
        positionTabs(width);
        pullIndicator.resize(width,  height, header.getY()-pullIndicator.getHeight());
        resizeList(width,  height);
        loadingLabel.setPosition((width-loadingLabel.getMinWidth())*0.5f,
                (height-loadingLabel.getMinHeight())*0.5f);
    }

    @Override
    public void resume() {
         // Removes and re-adds the background and overlay, then puts them at z-index 0 and 1 so
         // they draw behind the other actors.
         game.getController().getBackgroundImage().remove();
        game.stage.addActor( game.getController().getBackgroundImage());
         game.getController().getOverlayImage().remove();
        game.stage.addActor( game.getController().getOverlayImage());
        game.getController().getBackgroundImage().setZIndex(0);
        game.getController().getOverlayImage().setZIndex(1);
        rowTable.clear();
        scrollPane.setScrollY(0);
        loadingLabel.setVisible(true);
        // The rows are drawn again from the cache of the current type, as show does.
        HashMap cached = leaderboardType.equals("points_win") ? pointsWinEntries : scoreEntries;
        // Resetting the range makes fillRows treat every cached place as new, so the whole cache
        // is appended to the emptied table. With no cache fillRows does nothing, and the loading
        // label stays visible.
        lastPlace = -1;
        firstPlace = -1;
        fillRows(cached, leaderboardType, "", false);
        loadingLabel.setVisible(cached == null);
    }

    @Override
    public void show() {
        game.currentScreen = this;

        // From here on frames are drawn only on request, which is why show, the avatar timer and
        // fillRows call requestRendering.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();

        // A fresh stage for each show. Back or Escape drops the caches through dispose, clears the
        // three mode flags, stops the timer and returns to the main menu.
        game.stage = new Stage(new ScreenViewport()){
            @Override
            public boolean keyDown(int keyCode) {
                if(keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE){
                    game.onBack();
                    LeaderboardScreen2.this.dispose();
                    pointsWinUserMode = false;
                    scoreUserMode = false;
                    userMode = false;
                    stopAvatarTimer();
                    game.setScreen(game.mainMenuScreen);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        // Keeps the system from handling Android's Back key, so keyDown receives it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        // Actors are added in draw order: background and overlay first, the reconnect panel last,
        // above the list.
        game.stage.addActor( game.getController().getBackgroundImage());
        game.stage.addActor( game.getController().getOverlayImage());
        game.getController().getBottomBar().selectTab(Rst101BottomBar.Tab.MENU);
        game.stage.addActor( game.getController().getBottomBar());

        header = new LoadingRow(game.getLocalization().get("Leaderboard"), Align.center);
        game.stage.addActor(header);

        buildTabs();
        game.stage.addActor(toggleGroup);

        // The indicator sits directly under the header and is half a banner tall. It must exist
        // before buildLoadMoreGroup(true), which reads its Y.
        pullIndicator = new InfoBar(game.getController().getWidth(), game.getController().getBanner().getHeight()*0.5f, header.getY()-game.getController().getBanner().getHeight()*0.5f);
        upperLoadGroup = buildLoadMoreGroup(true);
        lowerLoadGroup = buildLoadMoreGroup(false);
        game.stage.addActor(upperLoadGroup);
        game.stage.addActor(lowerLoadGroup);

        rowTable = new Table();
        scrollPane = new ScrollPane(rowTable);
        scrollPane.setSmoothScrolling(true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setBounds(0, game.getController().getBottomBar().getHeight(), game.getController().getWidth(), game.getController().getHeight()-game.getController().getBottomBar().getHeight()-header.getHeight());
        rowTable.setSize(scrollPane.getWidth(), scrollPane.getHeight()-pullIndicator.getHeight()*0.9470199f);
        rowTable.top();

        game.stage.addActor(scrollPane);
        game.stage.addActor(pullIndicator);

        delimiterDrawable = new TextureRegionDrawable(game.getController().getAtlas4444()
                .findRegion("delimiter_for_lists"));
        avatarFrame = new TextureRegionDrawable(game.getController().getAtlas8888().findRegion("ava_frame"));

        lastPlace = -1;
        firstPlace = -1;

        loadingLabel = new Label(game.getLocalization().get("Loading"), game.getController().getGraySecondaryStyle());
        loadingLabel.setFontScale(game.getController().getZoom()*0.2f);
        loadingLabel.setPosition((game.getController().getWidth()-loadingLabel.getMinWidth())*0.5f,
                (game.getController().getHeight()-loadingLabel.getMinHeight())*0.5f);
        game.stage.addActor(loadingLabel);
        loadingLabel.setVisible(true);

        // The listener is set before any request is sent, so the reply reaches responseListener.
        game.getServerConnector().setListener("lb", responseListener);

        // With no cache for either type, the screen asks for the rows around the user. Otherwise
        // it redraws the cache of the current type without sending a request.
        if(pointsWinEntries == null && scoreEntries == null){
            try {
                JSONObject obj = new JSONObject();
                obj.put("type", leaderboardType);
                obj.put("user_id", game.getServerConnector().userId);
                if(seasonMode){
                    game.getServerConnector().send("s_lb_get_by_user", obj);
                } else {
                    game.getServerConnector().send("lb_get_by_user", obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadingLabel.setVisible(false);
            if (leaderboardType.equals("points_win")) {
                fillRows(pointsWinEntries, "points_win", "", true);
            } else {
                fillRows(scoreEntries, "score", "", true);
            }
        }

        scheduleAvatarLoad();
        game.stage.addActor(game.reconnectPanel);
    }

    /**
     * With reset set, both labels go back to their pull text and top is ignored. Otherwise only
     * the label on the given side changes to the release text. Each label is read as the first
     * child of its group.
     */
    void updateLoadHints(boolean top, boolean reset){
        if(reset){
            ((ScaledLabel)upperLoadGroup.getChildren().first()).setText(game.getLocalization().get("Pull down to load more"));
            ((ScaledLabel)lowerLoadGroup.getChildren().first()).setText(game.getLocalization().get("Pull up to load more"));
        } else {
            if(top) {
                ((ScaledLabel) upperLoadGroup.getChildren().first()).setText(game.getLocalization().get("Release to load more"));
            } else {
                ((ScaledLabel) lowerLoadGroup.getChildren().first()).setText(game.getLocalization().get("Release to load more"));
            }
        }
    }

    /**
     * Calls updateTitle on every row. rowTable is null before the first show, and only actors
     * whose class is exactly RSTLeaderboardPosition are touched.
     */
    public void refreshRows(){
        if(rowTable != null){
            Array ch = rowTable.getChildren();
            for(int i = 0;i < ch.size;i++){
                if(ch.get(i).getClass().equals(RSTLeaderboardPosition.class)){
                    ((RSTLeaderboardPosition)ch.get(i)).updateTitle();
                }
            }
        }
    }

    /**
     * Handles replies to the leaderboard requests. Each result carries a type, a "kind" of user,
     * top, up or down, and a "rows" array; every row goes into the map under its place.
     */
    JsonCallback responseListener = new JsonCallback() {
        @Override
        public void onResult(String requestId, JSONObject result) {
            loadingLabel.setVisible(false);
            String type = result.optString("type");
            JSONArray array = result.optJSONArray("rows");
            // A separate loader for each response, apart from game.getAvatarLoader().
            AvatarLoader avatarLoader = new AvatarLoader(game.getAvatarCache(), true, true);
            if(array.length() > 0) {
                HashMap hashMap = null;

                // "user" and "top" replace the list, "up" and "down" extend it
                if (result.optString("kind").equals("user") ||
                        result.optString("kind").equals("top")) {
                    rowTable.clear();
                    avatarLoader.reset();
                    scrollPane.setScrollY(0);
                    if (type.equals("points_win")) {
                        pointsWinEntries = new HashMap<Long, LeaderboardEntry>();
                        hashMap = pointsWinEntries;
                    } else {
                        scoreEntries = new HashMap<Long, LeaderboardEntry>();
                        hashMap = scoreEntries;
                    }
                } else if (result.optString("kind").equals("up") || result.optString("kind").equals("down")) {
                    if (type.equals("points_win")) {
                        hashMap = pointsWinEntries;
                    } else {
                        hashMap = scoreEntries;
                    }
                }

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    Long place = obj.optLong("place");

                    LeaderboardEntry entry = new LeaderboardEntry(obj.optLong("user_id"), obj.optString("name"),
                            obj.optString("avatar"), obj.optString("frame"), obj.optString("achieve"), obj.optLong("score"),
                            obj.optInt("pw", 0), obj.optLong("count"), obj.optLong("place"),
                            obj.optString("dtp"));

                    hashMap.put(place, entry);

                    // Avatars that are missing or JSON null are not queued.
                    if(!obj.isNull("avatar")){
                        avatarLoader.enqueue(obj.optString("avatar"), false);
                    }
                }

                avatarLoader.start();

                // The kind is passed on so that fillRows resets the shown range for user and top
                // replies.
                fillRows(hashMap, type, result.optString("kind"), false);
            } else {
                // An empty user reply still empties the table. Empty replies of other kinds only
                // hide the loading label.
                if(result.optString("kind").equals("user")){
                    rowTable.clear();
                    avatarLoader.reset();
                    scrollPane.setScrollY(0);
                }
            }
            // Refreshes the key view that the avatar timer walks.
            pendingImageKeys = pendingAvatars.keySet();
        }
    };


}
