/*
 * Shows the lobby's list of open games and keeps it in step with server messages while the screen
 * is up. show builds the stage: a filter bar on top, a scrolling list of TableSeat rows and a
 * loading panel. It then calls startLookup, which registers the gl, g and gd handlers and sends
 * lookup_start with the saved filter settings. render passes the connector's receiveQueue through
 * dispatchPending each frame: gl replaces the whole list, g adds or updates one game, and gd
 * removes one. gameActors maps ids to rows, gameOrder holds the display order with crowned games
 * first, and refreshList rebuilds the visible rows from both.
 */
package app.game.screen;

import app.widgets.AvatarLoader;
import app.widgets.LoadingRow;
import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.utils.Rst101BottomBar;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.games.ServerListDialog;
import app.games.TableSeat;
import app.network.JsonCallback;

public class LobbyScreen implements Screen {

    /**
     * Height handed to each TableSeat row, taken from getOriginX() in show.
     */
    float rowSize;
    /**
     * Spacing factor handed to each TableSeat; show lowers it to 0.1 on tablets.
     */
    float rowSpacing = 0.19f;

    TextureRegionDrawable nextDrawable;
    TextureRegionDrawable nextPressedDrawable;
    /**
     * Hidden half-height shutter kept as the first child of gameGroup; refreshList re-adds it
     * before the rows every time.
     */
    Image shutterImage;
    VerticalGroup gameGroup;
    ScrollPane scrollPane;
    public LoadingRow gamesPanel;
    /**
     * True from a row's touch-down to its touch-up; while set, g and gd messages go to
     * pendingCommands instead of changing the list.
     */
    boolean touching = false;
    /**
     * Held messages, each a JSONObject with "cmd" and "params", replayed in order on touch-up;
     * hide, reset and clearLists empty it.
     */
    public Queue pendingCommands = new LinkedBlockingQueue();

    Group filterBar;
    Image filterBackground;
    Image shutterOverlay;
    ScaledLabel filterLabel;
    Group statsBar;
    MainGame game;
    ServerListDialog statsDialog;

    /**
     * Maps each game id (a boxed long) to its TableSeat row; rows for full tables stay here even
     * while they are not shown.
     */
    HashMap gameActors;
    /**
     * Game ids in display order; insertGame and moveGameToEnd keep crowned games in front. hide
     * sets it to null until the next show.
     */
    JSONArray gameOrder;

    public LobbyScreen() {
        super();
        // The running MainGame is taken from the application listener, so the screen must be
        // created after the app has started.
        this.game = (MainGame) Gdx.app.getApplicationListener();
    }

    @Override
    public void show() {
        // Rendering becomes on-demand, and one frame is requested at once so the new stage gets
        // drawn.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        this.game.lobbyScreen = this;
        // The stage is rebuilt on every show. BACK and ESCAPE return to the main menu, and the key
        // is still passed on to the stage.
        this.game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    LobbyScreen.this.game.onBack();
                    LobbyScreen.this.game.setScreen(LobbyScreen.this.game.mainMenuScreen);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(this.game.stage);
        // Catching BACK keeps the platform from acting on it, so the stage's keyDown above
        // receives it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        // The shared background, overlay and bottom bar are added first so every actor added later
        // draws over them.
        this.game.stage.addActor(this.game.getController().getBackgroundImage());
        this.game.stage.addActor(this.game.getController().getOverlayImage());
        this.game.stage.addActor(this.game.getController().getBottomBar());

        // Rows are 10% of getOriginX() on phones and 6% on tablets; an origin of 1000 gives 100 or
        // 60.
        rowSize = this.game.getController().getOriginX() * 0.1f;
        if (game.getPlatformHost().isTablet()) {
            rowSize = this.game.getController().getOriginX() * 0.06f;
            rowSpacing = 0.1f;
        }
        nextDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_next"));
        nextPressedDrawable =
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_next_press"));
        // The filter bar must exist before buildGameList, which subtracts its height when sizing
        // the scroll pane.
        filterBar = buildFilterBar();

        gamesPanel = new LoadingRow(game.getLocalization().get("Opened games"), 1);
        // While connecting, the panel shows a spinner instead of the header.
        if (!game.connecting) {
            setupHeader();
        } else {
            gamesPanel.showSpinner();
        }
        buildGameList();
        game.stage.addActor(scrollPane);
        game.stage.addActor(filterBar);
        game.stage.addActor(gamesPanel);
        // Bets are requested and subscribed only while no bet levels are known.
        if (game.getServerConnector().betLevels == null) {
            game.getServerConnector().sendText("gb");
            game.getServerConnector().setListener("bets", game.betsListener);
        }
        this.game.getController().getBottomBar().selectTab(Rst101BottomBar.Tab.SEARCH);
        // Both collections are created before startLookup so the handlers it registers find them;
        // the list stays empty until a gl message arrives.
        gameActors = new HashMap();
        gameOrder = new JSONArray();
        startLookup();
        // The reconnect panel is added last so it draws above every other actor.
        game.stage.addActor(this.game.reconnectPanel);
    }


    /**
     * Moves id to the first slot that holds an uncrowned game and shifts the games between there
     * and id one slot back, so id ends up last among the crowned games. Example: order [A*, B, C,
     * D] with only A crowned, after D gains crowns, gives [A*, D, B, C]. Lists of zero or one
     * entry, and an id with no uncrowned game before it, are left unchanged.
     */
    void insertGame(long id) throws JSONException {
        if (gameOrder.length() <= 1) return;
        int lowestIndex = gameOrder.length();
        int index = -1;
        // find the first game without crowns; crowned games stay in front of it
        for (int i = 0; i < gameOrder.length(); i++) {
            // The cast expects every id in gameOrder to have a row in gameActors; the handlers and
            // removeGame change both together.
            if (((TableSeat) gameActors.get(gameOrder.optLong(i))).getCrownCount() <= 0) {
                lowestIndex = i;
                break;
            }
        }
        // find original index, if it already exists in list
        for (int i = 0; i < gameOrder.length(); i++) {
            if (gameOrder.optLong(i) == id) {
                index = i;
                break;
            }
        }
        int i = index;
        // With [A*, B, C, D], lowestIndex 1 and index 3: slot 3 takes C, slot 2 takes B, the loop
        // stops at 1, and D is written there.
        while (i > lowestIndex) {
            gameOrder.put(i, gameOrder.opt(i - 1));
            i--;
        }
        gameOrder.put(i, id);
    }

    /**
     * Moves id to the last slot by shifting each id after it one slot forward. Example: [A*, B*,
     * C] after B loses its crowns gives [A*, C, B]. Lists of zero or one entry are left unchanged.
     */
    void moveGameToEnd(long id) throws JSONException {
        if (gameOrder.length() <= 1) return;
        int index = -1;
        // find original index, if it already exists in list
        for (int i = 0; i < gameOrder.length(); i++) {
            if (gameOrder.optLong(i) == id) {
                index = i;
                break;
            }
        }
        int i = index;
        while (i < gameOrder.length()) {
            gameOrder.put(i, gameOrder.opt(i + 1));
            i++;
        }
        gameOrder.put(gameOrder.length() - 1, id);
    }

    /**
     * Rebuilds gameOrder without any occurrence of id and drops its row from gameActors; an
     * unknown id leaves both unchanged. The stage is not touched, so callers follow with
     * refreshList.
     */
    void removeGame(long id) {
        JSONArray newOrder = new JSONArray();
        for (int i = 0; i < gameOrder.length(); i++) {
            if (gameOrder.optLong(i) != id) {
                newOrder.put(gameOrder.opt(i));
            }
        }
        gameOrder = newOrder;
        gameActors.remove(id);
    }

    /**
     * Clears the list's children, then re-adds the shutter and each stored row in gameOrder order;
     * ids with no row are skipped.
     */
    void refreshList() {
        gameGroup.clearChildren();
        gameGroup.addActor(shutterImage);

        for (int i = 0; i < gameOrder.length(); i++) {
            TableSeat cp = (TableSeat) gameActors.get(gameOrder.optLong(i));
            // A row whose currentPlayers equals players is left out of the list but stays stored,
            // so a later update that changes the counts shows it again.
            if (cp != null && cp.currentPlayers != cp.players) {
                gameGroup.addActor(cp);
            }
        }
    }

    /**
     * Returns the stored row for id, or null when there is none.
     */
    TableSeat findGame(long id) {
        if (gameActors.containsKey(id))
            return (TableSeat) gameActors.get(id);
        return null;
    }

    /**
     * Handles gl, a full list: both collections are replaced and rebuilt from the "g" array, so
     * games missing from the new list vanish at the next refreshList.
     */
    JsonCallback gamesListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject params) {
            gameActors = new HashMap();
            gameOrder = new JSONArray();

            JSONArray content = params.optJSONArray("g");
            for (int i = 0; i < content.length(); i++) {
                final JSONObject game = content.optJSONObject(i);
                // Entries whose "pr" is true are skipped, and a repeated id keeps only its first
                // entry.
                if (game.optBoolean("pr")) continue;
                if (findGame(game.optLong("id")) != null) continue;
                final TableSeat seat =
                        new TableSeat(
                                LobbyScreen.this.game.getController().getWidth(),
                                rowSize,
                                rowSpacing,
                                game,
                                false,
                                nextDrawable,
                                nextPressedDrawable,
                                new ClickListener() {
                                    @Override
                                    public void clicked(InputEvent event, float x, float y) {
                                        // Joining replaces gameScreen with a fresh GameScreen for
                                        // this id and switches to it before the join request is
                                        // sent.
                                        try {
                                            JSONObject p = new JSONObject();
                                            p.put("id", game.optLong("id"));
                                            LobbyScreen.this.game.gameScreen = null;
                                            LobbyScreen.this.game.gameScreen = new GameScreen();
                                            LobbyScreen.this.game.gameScreen.gameId =
                                                    game.optLong("id");
                                            LobbyScreen.this.game.setScreen(LobbyScreen.this.game.gameScreen);
                                            LobbyScreen.this.game.getServerConnector().send("join", p);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                seat.addListener(
                        new InputListener() {
                            @Override
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                // Marks a press, so g and gd messages are queued until the finger
                                // lifts.
                                touching = true;
                                return true;
                            }

                            @Override
                            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                // The replay runs on every touch-up, whether or not the press
                                // became a click.
                                touching = false;
                                dispatchPending(pendingCommands);
                            }
                        });
                // The actor is named with the id as text, and the id is appended to gameOrder
                // before insertGame may move it forward.
                seat.setName("" + game.optLong("id"));
                gameActors.put(game.optLong("id"), seat);
                gameOrder.put(game.optLong("id"));

                // A game whose "pc" is above zero is moved into the crowned block; any exception
                // is ignored so one bad entry does not stop the rest.
                try {
                    if (game.optInt("pc") > 0)
                        insertGame(game.optLong("id"));
                } catch (Exception e) {

                }
            }
            // Rows are rebuilt once, after every entry has been read.
            refreshList();
        }
    };

    /**
     * Handles g for one game: a new id gets a row built as in gamesListener, a known id is updated
     * in place, and while a row is pressed the whole message is queued instead.
     */
    JsonCallback gameUpdateListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject game) {
            // Games with "pr" true are dropped before the touching check, so they are never queued
            // either.
            if (game.optBoolean("pr")) return;
            if (!touching) {
                if (findGame(game.optLong("id")) == null) {
                    final TableSeat seat = new TableSeat(LobbyScreen.this.game.getController().getWidth(),
                            rowSize,
                            rowSpacing,
                            game,
                            false,
                            nextDrawable,
                            nextPressedDrawable,
                            new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    try {
                                        JSONObject p = new JSONObject();
                                        p.put("id", game.optLong("id"));
                                        LobbyScreen.this.game.gameScreen = null;
                                        LobbyScreen.this.game.gameScreen = new GameScreen();
                                        LobbyScreen.this.game.gameScreen.gameId = game.optLong("id");
                                        LobbyScreen.this.game.setScreen(LobbyScreen.this.game.gameScreen);
                                        LobbyScreen.this.game.getServerConnector().send("join", p);
                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }
                                }
                            }
                    );
                    seat.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            touching = true;
                            return true;
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            touching = false;
                            dispatchPending(pendingCommands);

                        }
                    });
                    seat.setName("" + game.optLong("id"));
                    gameActors.put(game.optLong("id"), seat);
                    gameOrder.put(game.optLong("id"));
                    // A new game's row is shown at once unless its table is full. A game with "pc"
                    // above zero is then moved into place and all rows are rebuilt.
                    refreshList();
                    try {
                        if (game.optInt("pc") > 0) {
                            insertGame(game.optLong("id"));
                            refreshList();
                        }
                    } catch (Exception e) {

                    }
                } else {
                    long index = game.optLong("id");
                    TableSeat seat = findGame(index);
                    if (seat != null) {
                        int p = game.optInt("p");
                        // A missing "cp" counts as 0; the other fields fall back to the optInt and
                        // optString defaults of 0 and an empty string.
                        int cp = game.has("cp") ? game.optInt("cp") : 0;
                        int pc = game.optInt("pc");
                        String name = game.optString("name");
                        // The crown count before the update decides the move: going from 0 to more
                        // sends the row forward with insertGame, and dropping to 0 sends it to the
                        // end with moveGameToEnd. Example: a row at 0 crowns that gets 2 moves to
                        // the end of the crowned block.
                        int oldCp = seat.getCrownCount();
                        seat.update(cp, p, pc, name);
                        // The list is rebuilt even when no move follows, so a change in player
                        // counts can show or hide the row.
                        refreshList();
                        try {
                            if (oldCp == 0 && seat.getCrownCount() > 0) {
                                insertGame(game.optLong("id"));
                                refreshList();
                            }
                            if (oldCp > 0 && seat.getCrownCount() == 0) {
                                moveGameToEnd(game.optLong("id"));
                                refreshList();
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            } else {
                try {
                    // The held message uses the same cmd and params shape that dispatchPending
                    // reads back.
                    final JSONObject update = new JSONObject();
                    update.put("cmd", cmd);
                    update.put("params", game);
                    pendingCommands.offer(update);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Hands queued messages in arrival order to whichever handler is registered for each cmd at
     * this moment: each frame the connector's receiveQueue, and on touch-up the updates held while
     * a row was pressed (touching is already false then, so they are applied, not queued again). A
     * cmd with no handler is dropped.
     */
    void dispatchPending(Queue queue) {
        while (!queue.isEmpty()) {
            JSONObject c = (JSONObject)queue.poll();
            String cmd = c.optString("cmd");
            JSONObject params = c.optJSONObject("params");
            if (game.getServerConnector().getHandlers().get(cmd) != null) {
                ((JsonCallback)game.getServerConnector().getHandlers().get(cmd)).onResult(cmd, params);
            }
        }
    }

    /**
     * Handles gd: a stored game is removed and the list rebuilt, an unknown id is ignored, and the
     * message is queued while a row is pressed.
     */
    JsonCallback gameDeleteListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject game) {
            if (!touching) {

                if (gameActors.containsKey(game.optLong("id"))) {
                    removeGame(game.optLong("id"));
                    refreshList();
                }
            } else {
                try {
                    final JSONObject update = new JSONObject();
                    update.put("cmd", cmd);
                    update.put("params", game);
                    pendingCommands.offer(update);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Registers the three list handlers, then asks the server to send games matching the saved
     * filters. Each filter is an array of only the enabled options; with 2 and 4 players chosen,
     * "players" is [2,4].
     */
    public void startLookup() {
        game.getServerConnector().setHandler("gl", gamesListener);
        game.getServerConnector().setHandler("g", gameUpdateListener);
        game.getServerConnector().setHandler("gd", gameDeleteListener);
        JSONObject params = new JSONObject();
        try {
            JSONArray pr = new JSONArray();
            // "pr" is always sent as [false].
            pr.put(false);
            params.put("pr", pr);
            JSONArray pl = new JSONArray();
            if(game.getGameSettings().isPlayers2()) pl.put(2);
            if(game.getGameSettings().isPlayers3()) pl.put(3);
            if(game.getGameSettings().isPlayers4()) pl.put(4);
            if(game.getGameSettings().isPlayers5()) pl.put(5);
            if(game.getGameSettings().isPlayers6()) pl.put(6);
            params.put("players", pl);
            JSONArray deck = new JSONArray();
            if(game.getGameSettings().isDeck36()) deck.put(36);
            if(game.getGameSettings().isDeck52()) deck.put(52);
            params.put("deck", deck);
            JSONArray hands = new JSONArray();
            if(game.getGameSettings().isHand4()) hands.put(4);
            if(game.getGameSettings().isHand5()) hands.put(5);
            if(game.getGameSettings().isHand6()) hands.put(6);
            params.put("hand", hands);
            params.put("betMin", game.getGameSettings().getLeftBet());
            params.put("betMax", game.getGameSettings().getRightBet());
            JSONArray speed = new JSONArray();
            // Normal speed adds false and fast adds true to the "fast" array, so both on gives
            // [false,true].
            if(game.getGameSettings().isNormalSpeed()) speed.put(false);
            if(game.getGameSettings().isFastSpeed()) speed.put(true);
            params.put("fast", speed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.game.getServerConnector().send("lookup_start", params);
    }

    /**
     * Only shows the panel's spinner; setupHeader is what hides it again.
     */
    public void refresh() {
        gamesPanel.showSpinner();
    }

    /**
     * Handlers are cleared before lookup_stop is sent, so any gl, g or gd still waiting in
     * receiveQueue is dropped by dispatchPending.
     */
    public void stopLookup() {
        game.getServerConnector().setHandler("gl", null);
        game.getServerConnector().setHandler("g", null);
        game.getServerConnector().setHandler("gd", null);
        game.getServerConnector().sendText("lookup_stop");
    }

    @Override
    public void render(float delta) {
        // Queued server messages are handled here, before the stage acts and draws, so list
        // changes show in the same frame.
        dispatchPending(game.getServerConnector().receiveQueue);
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The viewport update recenters the camera; the rows, bottom bar, panel and top bars are
        // then fitted to the new size.
        this.game.stage.getViewport().update(width, height, true);
        resizeRows(width, height);
        this.game.getController().getBottomBar().resize(width, this.game.getController().getBottomBar().getHeight());
        gamesPanel.resizeRow(width, height);
        layoutBars(width, height);

    }

    /**
     * Keeps the filter bar at the top with a height of getOriginX()*0.2 and stretches its parts to
     * the full width.
     */
    void layoutBars(float width, float height) {
        filterBar.setY(height - this.game.getController().getOriginX() * 0.2f);
        filterBar.setWidth(width);
        filterBackground.setWidth(width);
        shutterOverlay.setWidth(width);
        filterLabel.setWidth(width);
        // Place stats bar content right end
        statsBar.setX(width - statsBar.getWidth());
    }

    /**
     * Builds the top bar. Filter icons are dimmed to alpha 0.2 when their option is off, and the
     * bar shows the chosen hand sizes, bet range and player counts, plus a next button. A tap
     * anywhere on the bar opens gameSettingsScreen.
     */
    private Group buildFilterBar() {
        // The bar's height is 20% of getOriginX(), placed against the top of the controller's
        // height.
        Group bar = new Group();
        bar.setBounds(0,
                this.game.getController().getHeight() - this.game.getController().getOriginX() * 0.2f,
                this.game.getController().getWidth(), this.game.getController().getOriginX() *
                        0.2f);
        filterBackground =
                new Image(this.game.getController().getDrawable());
        filterBackground.setColor(Color.BLACK);
        filterBackground.setSize(bar.getWidth(), bar.getHeight());
        bar.addActor(filterBackground);

        filterLabel = new ScaledLabel(
                this.game.getLocalization().get("Filters settings"),
                this.game.getController().getWhiteStyle(), 0.2f, Touchable.disabled, bar.getWidth(),
                this.game.getController().getOriginX()
                        * 0.03f,
                1,
                0,
                bar.getHeight() - this.game.getController().getBanner().getHeight() * 0.284f -
                        this.game.getController().getOriginX() * 0.03f);
        bar.addActor(filterLabel);
        // cs is the side of each small icon: half the label's y, capped at 0.09375 of
        // getOriginY(). Example: a label y of 100 gives 50, but an origin y of 400 caps it at
        // 37.5.
        float cs = filterLabel.getY() / 2;
        if (cs > this.game.getController().getOriginY() * 0.09375f)
            cs = this.game.getController().getOriginY() * 0.09375f;
        // The icons form a two-row grid, deck sizes below and speeds above, in columns at 2.5cs
        // and 3.5cs; an option that is off is drawn at alpha 0.2.
        Image c = new Image(this.game.getController().getAtlas4444().findRegion("game_icon_36_"));
        c.setSize(cs, cs);
        c.setPosition(cs * 2.5f, 0);
        bar.addActor(c);
        if (!this.game.getGameSettings().isDeck36())
            c.setColor(1, 1, 1, 0.2f);

        c = new Image(this.game.getController().getAtlas4444().findRegion("game_icon_52_"));
        c.setSize(cs, cs);
        c.setPosition(cs * 3.5f, 0);
        bar.addActor(c);
        if (!this.game.getGameSettings().isDeck52())
            c.setColor(1, 1, 1, 0.2f);

        c = new Image(this.game.getController().getAtlas4444().findRegion("game_icon_speed_normal"));
        c.setSize(cs, cs);
        c.setPosition(cs * 2.5f, cs);
        bar.addActor(c);
        if (!this.game.getGameSettings().isNormalSpeed())
            c.setColor(1, 1, 1, 0.2f);

        c = new Image(this.game.getController().getAtlas4444().findRegion("game_icon_speed_fast"));
        c.setSize(cs, cs);
        c.setPosition(cs * 3.5f, cs);
        bar.addActor(c);
        if (!this.game.getGameSettings().isFastSpeed())
            c.setColor(1, 1, 1, 0.2f);

        // placed left of the 36-card deck icon
        c = new Image(this.game.getController().getAtlas4444().findRegion("game_icon_hand"));
        c.setBounds(cs * 2.5f - cs, 0, cs, cs);
        bar.addActor(c);
        // Builds a comma list of the enabled hand sizes; iHand counts entries so commas go only
        // between them. Example: only 5 and 6 on gives "5,6", and none on gives an empty label.
        String hand = "";
        int iHand = 0;
        if(game.getGameSettings().isHand4()) {
            hand += "4";
            iHand++;
        }
        if(game.getGameSettings().isHand5()) {
            if(iHand > 0) hand += ",";
            hand += "5";
            iHand++;
        }
        if(game.getGameSettings().isHand6()) {
            if(iHand > 0) hand += ",";
            hand += "6";
        }
        // The label is 3cs wide and right-aligned, with its right edge at the hand icon's left
        // edge; the font scale 0.45cs/(getOriginX()*0.15) grows with the icon size.
        ScaledLabel b = new ScaledLabel(
                hand,
                game.getController().getWhiteSecondaryStyle(), 0.45f * cs / (game.getController().getOriginX() * 0.15f), Touchable.disabled, c.getWidth() * 3.0f, 0.6f * cs,
                Align.right, c.getX() - c.getWidth() * 3.0f, c.getY() + 0.18f * cs);
        bar.addActor(b);

        // statsBar is getOriginY()*0.5 wide at the bar's right end; layoutBars puts it back there
        // on each resize.
        statsBar = new Group();
        statsBar.setBounds(bar.getWidth() - this.game.getController().getOriginY() * 0.5f, 0,
                this.game.getController().getOriginY() * 0.5f,
                bar.getHeight() - filterLabel.getHeight() -
                        this.game.getController().getBanner().getHeight() * 0.284f);

        nextDrawable = new TextureRegionDrawable(this.game.getController().getAtlas4444().findRegion("button_next"));
        nextPressedDrawable =
                new TextureRegionDrawable(this.game.getController().getAtlas4444().findRegion("button_next_press"));

        // Next button
        Image nextImage = new Image(nextDrawable);
        // The next button sits 1.5 button sizes in from statsBar's right edge, centred on
        // statsBar's height plus the label's height.
        nextImage.setBounds(
                statsBar.getWidth() -
                        this.game.getController().getButtonSize() * 1.5f,
                (statsBar.getHeight() + filterLabel.getHeight() -
                        this.game.getController().getButtonSize()) * 0.5f
                , this.game.getController().getButtonSize(), this.game.getController().getButtonSize());
        statsBar.addActor(nextImage);


        // Bets icon
        c = new Image(this.game.getController().getAtlas4444().findRegion("game_icon_dollar"));
        // The dollar icon sits one icon size left of the next button on the upper row; the bet
        // range label is then shifted so it ends at the icon's left edge.
        c.setBounds(statsBar.getWidth() -
                this.game.getController().getButtonSize() * 1.5f - cs,
                cs, cs, cs);
        statsBar.addActor(c);
        b = new ScaledLabel(
                this.game.formatNumber(game.getGameSettings().getLeftBet()) + " - " + this.game.formatNumber(game.getGameSettings().getRightBet()),
                game.getController().getWhiteSecondaryStyle(), 0.45f * cs / (game.getController().getOriginX() * 0.15f), Touchable.disabled,
                statsBar.getWidth() -
                        this.game.getController().getButtonSize() * 1.5f - cs * 1.5f, 0.6f * cs,
                Align.right, 0, c.getY() + 0.18f * cs);
        b.setX(c.getX() - b.getWidth());
        statsBar.addActor(b);


        // Players icon
        c = new Image(this.game.getController().getAtlas4444().findRegion("game_icon_man"));
        // The players icon shares the dollar icon's column on the lower row, and the player counts
        // are listed the same way as the hand sizes.
        c.setBounds(statsBar.getWidth() -
                this.game.getController().getButtonSize() * 1.5f - cs,
                0, cs, cs);
        statsBar.addActor(c);
        hand = "";
        iHand = 0;
        if(game.getGameSettings().isPlayers2()) {
            hand += "2";
            iHand++;
        }
        if(game.getGameSettings().isPlayers3()) {
            if(iHand > 0) hand += ",";
            hand += "3";
            iHand++;
        }
        if(game.getGameSettings().isPlayers4()) {
            if(iHand > 0) hand += ",";
            hand += "4";
            iHand++;
        }
        if(game.getGameSettings().isPlayers5()) {
            if(iHand > 0) hand += ",";
            hand += "5";
            iHand++;
        }
        if(game.getGameSettings().isPlayers6()) {
            if(iHand > 0) hand += ",";
            hand += "6";
        }
        b = new ScaledLabel(
               hand,
                game.getController().getWhiteSecondaryStyle(), 0.45f * cs / (game.getController().getOriginX() * 0.15f), Touchable.disabled,
                statsBar.getWidth() -
                        this.game.getController().getButtonSize() * 1.5f - cs, 0.6f * cs,
                Align.right, 0, c.getY() + 0.18f * cs);
        statsBar.addActor(b);



        bar.addActor(statsBar);
        // A press anywhere on the bar shows the pressed next button until release.
        bar.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int
                    pointer, int
                                             button) {
                nextImage.setDrawable(nextPressedDrawable);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer,
                                int button) {
                nextImage.setDrawable(nextDrawable);
            }
        });
        bar.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (LobbyScreen.this.game.getSoundAssets().soundOn)
                    LobbyScreen.this.game.getSoundAssets().button.play();
                LobbyScreen.this.game.setScreen(LobbyScreen.this.game.gameSettingsScreen);
            }
        });

        shutterOverlay =
                new Image(this.game.getController().getAtlas8888().findRegion("shutter"));
        shutterOverlay.setWidth(this.game.getController().getWidth());
        // Its y is minus its own height, so the shutter hangs just below the bar's bottom edge.
        shutterOverlay.setY(-shutterOverlay.getHeight());
        bar.addActor(shutterOverlay);
        return bar;
    }

    /**
     * Builds the scrolling list between the bottom bar and the filter bar, with only vertical
     * scrolling on. The list starts with just the hidden shutter, named "additional".
     */
    void buildGameList() {
        gameGroup = new VerticalGroup();
        scrollPane = new ScrollPane(gameGroup);
        scrollPane.setSmoothScrolling(true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setBounds(
                0,
                this.game.getController().getBottomBar().getHeight(),
                this.game.getController().getWidth(),
                this.game.getController().getHeight() -
                        this.game.getController().getBottomBar().getHeight() -
                        filterBar.getHeight());

        gameGroup.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        gameGroup.top();

        shutterImage = new Image(this.game.getController().getAtlas8888().findRegion("shutter"));
        shutterImage.setSize(this.game.getController().getWidth(), shutterImage.getHeight() * 0.5f);
        shutterImage.setVisible(false);
        shutterImage.setName("additional");
        gameGroup.addActor(shutterImage);
    }

    /**
     * Fits the scroll pane to the new height minus both bars, resizes each TableSeat row to the
     * new width, and sets the shutter's width for any other child.
     */
    void resizeRows(float width, float height) {
        scrollPane.setSize(width, height - this.game.getController().getBottomBar().getHeight() - filterBar.getHeight());
        gameGroup.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        gameGroup.top();
        Array<Actor> actors = gameGroup.getChildren();
        actors.ordered = false;
        for (int i = 0; i < actors.size; i++) {
            if (actors.get(i).getClass().equals(TableSeat.class))
                ((TableSeat) actors.get(i)).resize(width);
            else
                shutterImage.setWidth(width);
        }
    }

    @Override
    public void pause() {
        // Pausing stops the lookup, and resume starts it again.
        stopLookup();
    }

    @Override
    public void resume() {
        // The shared background and overlay are re-added and set to z-index 0 and 1 so they stay
        // under the rest of the stage.
        this.game.getController().getBackgroundImage().remove();
        this.game.stage.addActor(this.game.getController().getBackgroundImage());
        this.game.getController().getBackgroundImage().setZIndex(0);
        this.game.getController().getOverlayImage().remove();
        this.game.stage.addActor(this.game.getController().getOverlayImage());
        this.game.getController().getOverlayImage().setZIndex(1);
        startLookup();
    }

    @Override
    public void hide() {
        // Stops the lookup and clears the stage and lists; gameOrder becomes null until show
        // creates a new one.
        stopLookup();
        game.stage.clear();
        scrollPane.clear();
        gameGroup.clear();
        touching = false;
        pendingCommands.clear();
        gameActors.clear();
        gameOrder = null;
    }

    /**
     * Clears the stage and lists like hide but leaves the handlers registered and gameOrder as an
     * empty array instead of null.
     */
    public void reset() {
        game.stage.clear();
        scrollPane.clear();
        gameGroup.clear();
        touching = false;
        pendingCommands.clear();
        gameActors.clear();
        gameOrder = new JSONArray();
    }

    /**
     * Empties the list actors and the held messages but keeps gameActors and gameOrder.
     */
    public void clearLists() {
        scrollPane.clear();
        gameGroup.clear();
        touching = false;
        pendingCommands.clear();
    }

    @Override
    public void dispose() {
    }

    /**
     * Called from show when not connecting; it hides the spinner that show or refresh put up.
     */
    public void setupHeader() {
        // The current server's image and the server list appear only when there is more than one
        // server. Otherwise the icon is blanked and loses its click.
        game.getServerManager().refresh();
        gamesPanel.hideSpinner();
        if (game.getServerManager().getServerCount() > 1) {
            final String nickName = game.getServerManager().getCurrentName();
            // An empty current name leaves the icon's image as it was and only rewires its click.
            if (!nickName.isEmpty()) {
                final AvatarLoader loader = new AvatarLoader(gamesPanel.icon,
                        false, false);
                gamesPanel.icon.setName(nickName);
                loader.load(nickName);
            }
            gamesPanel.icon.clearListeners();
            gamesPanel.icon.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Ignored while connecting.
                    if (game.connecting) return;
                    // Each click makes a new ServerListDialog sized from getOriginY() and fills it
                    // with the server manager's configured servers.
                    statsDialog =
                            new ServerListDialog(
                                    game.getController().getOriginY() * 0.75f,
                                    game.getController().getOriginY() * 0.9f);
                    LobbyScreen.this.game.stage.addActor(statsDialog);
                    statsDialog.populateServers(LobbyScreen.this.game.getServerManager().config.getServers());
                }
            });
        } else {
            gamesPanel.icon.clearListeners();
            gamesPanel.icon.setDrawable(null);
        }
    }
}
