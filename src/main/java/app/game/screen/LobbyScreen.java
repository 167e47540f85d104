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

    float rowSize;
    float rowSpacing = 0.19f;

    TextureRegionDrawable nextDrawable;
    TextureRegionDrawable nextPressedDrawable;
    Image shutterImage;
    VerticalGroup gameGroup;
    ScrollPane scrollPane;
    public LoadingRow gamesPanel;
    boolean touching = false;
    public Queue pendingCommands = new LinkedBlockingQueue();

    Group filterBar;
    Image filterBackground;
    Image shutterOverlay;
    ScaledLabel filterLabel;
    Group statsBar;
    MainGame game;
    ServerListDialog statsDialog;

    HashMap gameActors;
    JSONArray gameOrder;

    public LobbyScreen() {
        super();
        this.game = (MainGame) Gdx.app.getApplicationListener();
    }

    @Override
    public void show() {
        // Rendering happens on demand, so one frame is requested to draw the screen at least once.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        this.game.lobbyScreen = this;
        // The stage is rebuilt on every show. BACK and ESCAPE leave the table and return to the
        // login screen, and the key is still passed on to the stage.
        this.game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    LobbyScreen.this.game.leaveTable();
                    LobbyScreen.this.game.setScreen(LobbyScreen.this.game.loginScreen);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(this.game.stage);
        // Without catching BACK, Android handles the key itself instead of delivering it to the
        // stage.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        this.game.stage.addActor(this.game.metrics().topBar());
        this.game.stage.addActor(this.game.metrics().menuBar());
        this.game.stage.addActor(this.game.metrics().bottomBar());

        // Compact settings give smaller rows and tighter spacing.
        rowSize = this.game.metrics().unit() * 0.1f;
        if (game.settings().isCompact()) {
            rowSize = this.game.metrics().unit() * 0.06f;
            rowSpacing = 0.1f;
        }
        nextDrawable = new TextureRegionDrawable(game.metrics().atlas().findRegion("button_next"));
        nextPressedDrawable =
                new TextureRegionDrawable(game.metrics().atlas().findRegion("button_next_press"));
        // The filter bar must exist before buildGameList, which sizes the scroll pane by the bar's
        // height.
        filterBar = buildFilterBar();

        gamesPanel = new LoadingRow(game.i18n().text("Opened games"), 1);
        // While a join is pending, the panel shows a spinner instead of the header.
        if (!game.pendingJoin) {
            setupHeader();
        } else {
            gamesPanel.showSpinner();
        }
        // Actors are drawn in the order they are added; the overlay goes last so it is drawn above
        // everything.
        buildGameList();
        game.stage.addActor(scrollPane);
        game.stage.addActor(filterBar);
        game.stage.addActor(gamesPanel);
        // Bets are requested and subscribed only while no bets handler is set.
        if (game.network().betsHandler == null) {
            game.network().sendCommand("gb");
            game.network().subscribe("bets", game.betsListener);
        }
        this.game.metrics().bottomBar().selectTab(Rst101BottomBar.Tab.SEARCH);
        // Both maps must exist before startLookup, whose handlers write to them.
        gameActors = new HashMap();
        gameOrder = new JSONArray();
        startLookup();
        game.stage.addActor(this.game.overlay);
    }


    /**
     * Moves id to the first slot that holds an uncrowned game and shifts the games between there
     * and id one slot back, so id ends up last among the crowned games. Example: order [A*, B, C,
     * D] with only A crowned, after D gains crowns, gives [A*, D, B, C]. Lists of zero or one
     * entry are left unchanged.
     */
    void insertGame(long id) throws JSONException {
        if (gameOrder.length() <= 1) return;
        int lowestIndex = -1;
        int index = -1;
        // find the first game without crowns; crowned games stay in front of it
        for (int i = 0; i < gameOrder.length(); i++) {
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
        while (i > lowestIndex) {
            gameOrder.put(i, gameOrder.opt(i - 1));
            i--;
        }
        gameOrder.put(lowestIndex, id);
    }

    /**
     * Moves id to the last slot and shifts the games after it one slot forward, keeping the
     * length. Example: [A, B, C, D] with moveGameToEnd(B) gives [A, C, D, B].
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
        // The loop's last step copies from past the end, and this put then overwrites that slot
        // with id.
        gameOrder.put(gameOrder.length() - 1, id);
    }

    /**
     * Drops every entry equal to id, not only the first, along with its row actor. The caller must
     * call refreshList for the rows to follow.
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
     * Rebuilds the rows from gameOrder, so gameOrder alone decides row order. The hidden
     * shutterImage is always child 0. Full tables (currentPlayers equal to players) stay in
     * gameActors and gameOrder but get no row.
     */
    void refreshList() {
        gameGroup.clearChildren();
        gameGroup.addActor(shutterImage);

        for (int i = 0; i < gameOrder.length(); i++) {
            TableSeat cp = (TableSeat) gameActors.get(gameOrder.optLong(i));
            if (cp != null && cp.currentPlayers != cp.players) {
                gameGroup.addActor(cp);
            }
        }
    }

    /**
     * Keys are the boxed long ids the listeners put.
     */
    TableSeat findGame(long id) {
        if (gameActors.containsKey(id))
            return (TableSeat) gameActors.get(id);
        return null;
    }

    /**
     * Handles "gl", the full list. It replaces both maps instead of merging, skips private games
     * and repeated ids, and moves games with "pc" above zero into the crowned block. Unlike "g"
     * and "gd", it is applied even while a row is pressed.
     */
    JsonCallback gamesListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject params) {
            gameActors = new HashMap();
            gameOrder = new JSONArray();

            JSONArray content = params.optJSONArray("g");
            for (int i = 0; i < content.length(); i++) {
                // This JSON entry shadows the MainGame field game, which is why the field is
                // reached through LobbyScreen.this inside the loop.
                final JSONObject game = content.optJSONObject(i);
                if (game.optBoolean("pr")) continue;
                if (findGame(game.optLong("id")) != null) continue;
                final TableSeat seat =
                        new TableSeat(
                                LobbyScreen.this.game.metrics().width(),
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
                                            // gameId is set before the new screen is shown and
                                            // before "join" is sent for the same id.
                                            LobbyScreen.this.game.gameScreen = null;
                                            LobbyScreen.this.game.gameScreen = new GameScreen();
                                            LobbyScreen.this.game.gameScreen.gameId =
                                                    game.optLong("id");
                                            LobbyScreen.this.game.showScreen(LobbyScreen.this.game.gameScreen);
                                            LobbyScreen.this.game.network().send("join", p);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                // While a row is pressed, "g" and "gd" updates are queued instead of applied, so
                // the rows don't move under the press. Releasing the row replays the queue.
                seat.addListener(
                        new InputListener() {
                            @Override
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                touching = true;
                                return true;
                            }

                            @Override
                            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                                touching = false;
                                dispatchPending();
                            }
                        });
                seat.setName("" + game.optLong("id"));
                gameActors.put(game.optLong("id"), seat);
                gameOrder.put(game.optLong("id"));

                // Any failure while reordering is swallowed, and the game stays appended at the
                // end.
                try {
                    if (game.optInt("pc") > 0)
                        insertGame(game.optLong("id"));
                } catch (Exception e) {

                }
            }
            refreshList();
        }
    };

    /**
     * Handles "g", one game added or changed. It is queued instead while a row is pressed.
     */
    JsonCallback gameUpdateListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject game) {
            if (game.optBoolean("pr")) return;
            if (!touching) {
                if (findGame(game.optLong("id")) == null) {
                    final TableSeat seat = new TableSeat(LobbyScreen.this.game.metrics().width(),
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
                                        LobbyScreen.this.game.showScreen(LobbyScreen.this.game.gameScreen);
                                        LobbyScreen.this.game.network().send("join", p);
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
                            dispatchPending();

                        }
                    });
                    seat.setName("" + game.optLong("id"));
                    gameActors.put(game.optLong("id"), seat);
                    gameOrder.put(game.optLong("id"));
                    // A new game's row is added at once. A game with "pc" above zero is then moved
                    // into place and all rows are rebuilt.
                    gameGroup.addActor(seat);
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
                        // A missing "cp" counts as zero.
                        int cp = game.has("cp") ? game.optInt("cp") : 0;
                        int pc = game.optInt("pc");
                        String name = game.optString("name");
                        // Crown count is read before and after update, so only a change between
                        // zero and nonzero moves the row. Gaining crowns moves it up behind the
                        // crowned games, and losing them sends it to the end.
                        int oldCp = seat.getCrownCount();
                        seat.update(cp, p, pc, name);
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
                // Stored as cmd plus params, so dispatchPending can hand it back to the handler
                // for the same cmd.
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
     * Replays queued updates in arrival order through whichever handler is registered for each cmd
     * at this moment. touching is already false here, so the handlers apply the updates instead of
     * queueing them again. A cmd with no handler is dropped.
     */
    void dispatchPending() {
        while (!pendingCommands.isEmpty()) {
            JSONObject c = (JSONObject)pendingCommands.poll();
            String cmd = c.optString("cmd");
            JSONObject params = c.optJSONObject("params");
            if (game.network().handlers().get(cmd) != null) {
                ((JsonCallback)game.network().handlers().get(cmd)).onResult(cmd, params);
            }
        }
    }

    /**
     * Handles "gd", a game removed. Ids not in the list are ignored, and the update is queued
     * while a row is pressed.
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
     * Handlers are registered before lookup_start is sent, so the first replies find them. Each
     * filter list holds only the options switched on, and it is sent empty when none are.
     */
    void startLookup() {
        game.network().register("gl", gamesListener);
        game.network().register("g", gameUpdateListener);
        game.network().register("gd", gameDeleteListener);
        JSONObject params = new JSONObject();
        try {
            // Asks only for non-private games.
            JSONArray pr = new JSONArray();
            pr.put(false);
            params.put("pr", pr);
            JSONArray pl = new JSONArray();
            if(game.metrics().filterPrefs().has2p()) pl.put(2);
            if(game.metrics().filterPrefs().has3p()) pl.put(3);
            if(game.metrics().filterPrefs().has4p()) pl.put(4);
            if(game.metrics().filterPrefs().has5p()) pl.put(5);
            if(game.metrics().filterPrefs().has6p()) pl.put(6);
            params.put("players", pl);
            JSONArray deck = new JSONArray();
            if(game.metrics().filterPrefs().hasDeck36()) deck.put(36);
            if(game.metrics().filterPrefs().hasDeck52()) deck.put(52);
            params.put("deck", deck);
            JSONArray hands = new JSONArray();
            if(game.metrics().filterPrefs().hasHand4()) hands.put(4);
            if(game.metrics().filterPrefs().hasHand5()) hands.put(5);
            if(game.metrics().filterPrefs().hasHand6()) hands.put(6);
            params.put("hand", hands);
            params.put("betMin", game.metrics().filterPrefs().betMin());
            params.put("betMax", game.metrics().filterPrefs().betMax());
            // false asks for normal-speed games and true for fast ones; both may be sent.
            JSONArray speed = new JSONArray();
            if(game.metrics().filterPrefs().isNormalSpeed()) speed.put(false);
            if(game.metrics().filterPrefs().isFast()) speed.put(true);
            params.put("fast", speed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.game.network().send("lookup_start", params);
    }

    public void refresh() {
        gamesPanel.showSpinner();
    }

    /**
     * Pairs with startLookup: pause and hide call this, while resume and show start the lookup
     * again.
     */
    public void stopLookup() {
        game.network().register("gl", null);
        game.network().register("g", null);
        game.network().register("gd", null);
        game.network().sendCommand("lookup_stop");
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // true recenters the camera on the new size.
        this.game.stage.getViewport().update(width, height, true);
        resizeRows(width, height);
        this.game.metrics().bottomBar().resize(width, this.game.metrics().bottomBar().getHeight());
        gamesPanel.resizeRow(width, height);
        layoutBars(width, height);

    }

    void layoutBars(float width, float height) {
        // Keeps the filter bar pinned to the top edge.
        filterBar.setY(height - this.game.metrics().unit() * 0.2f);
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
     * anywhere on the bar opens mainScreen.
     */
    private Group buildFilterBar() {
        Group bar = new Group();
        bar.setBounds(0,
                this.game.metrics().height() - this.game.metrics().unit() * 0.2f,
                this.game.metrics().width(), this.game.metrics().unit() *
                        0.2f);
        filterBackground =
                new Image(this.game.metrics().blackTexture());
        filterBackground.setColor(Color.BLACK);
        filterBackground.setSize(bar.getWidth(), bar.getHeight());
        bar.addActor(filterBackground);

        filterLabel = new ScaledLabel(
                this.game.i18n().text("Filters settings"),
                this.game.metrics().labelFont(), 0.2f, Touchable.disabled, bar.getWidth(),
                this.game.metrics().unit()
                        * 0.03f,
                1,
                0,
                bar.getHeight() - this.game.metrics().font().getHeight() * 0.284f -
                        this.game.metrics().unit() * 0.03f);
        bar.addActor(filterLabel);
        // Icon size is half the label's height above the bar bottom, capped at unitWidth *
        // 0.09375. Icons sit in two rows at y 0 and cs, in columns at 2.5cs and 3.5cs. Example: cs
        // 20 puts the 36 icon at x 50 and the 52 icon at x 70.
        float cs = filterLabel.getY() / 2;
        if (cs > this.game.metrics().unitWidth() * 0.09375f)
            cs = this.game.metrics().unitWidth() * 0.09375f;
        Image c = new Image(this.game.metrics().atlas().findRegion("game_icon_36_"));
        c.setSize(cs, cs);
        c.setPosition(cs * 2.5f, 0);
        bar.addActor(c);
        if (!this.game.metrics().filterPrefs().hasDeck36())
            c.setColor(1, 1, 1, 0.2f);

        c = new Image(this.game.metrics().atlas().findRegion("game_icon_52_"));
        c.setSize(cs, cs);
        c.setPosition(cs * 3.5f, 0);
        bar.addActor(c);
        if (!this.game.metrics().filterPrefs().hasDeck52())
            c.setColor(1, 1, 1, 0.2f);

        c = new Image(this.game.metrics().atlas().findRegion("game_icon_speed_normal"));
        c.setSize(cs, cs);
        c.setPosition(cs * 2.5f, cs);
        bar.addActor(c);
        if (!this.game.metrics().filterPrefs().isNormalSpeed())
            c.setColor(1, 1, 1, 0.2f);

        c = new Image(this.game.metrics().atlas().findRegion("game_icon_speed_fast"));
        c.setSize(cs, cs);
        c.setPosition(cs * 3.5f, cs);
        bar.addActor(c);
        if (!this.game.metrics().filterPrefs().isFast())
            c.setColor(1, 1, 1, 0.2f);

        // placed left of the 36-card deck icon
        c = new Image(this.game.metrics().atlas().findRegion("game_icon_hand"));
        // One icon width left of the 2.5cs column; with cs 20 this is x 30.
        c.setBounds(cs * 2.5f - cs, 0, cs, cs);
        bar.addActor(c);
        // Chosen hand sizes joined by commas; for example, only 4 and 6 give "4,6". The last
        // branch skips the counter because nothing follows it.
        String hand = "";
        int iHand = 0;
        if(game.metrics().filterPrefs().hasHand4()) {
            hand += "4";
            iHand++;
        }
        if(game.metrics().filterPrefs().hasHand5()) {
            if(iHand > 0) hand += ",";
            hand += "5";
            iHand++;
        }
        if(game.metrics().filterPrefs().hasHand6()) {
            if(iHand > 0) hand += ",";
            hand += "6";
        }
        // Right-aligned in a box three icons wide that ends at the hand icon's left edge. The font
        // scale grows with cs.
        ScaledLabel b = new ScaledLabel(
                hand,
                game.metrics().smallFont(), 0.45f * cs / (game.metrics().unit() * 0.15f), Touchable.disabled, c.getWidth() * 3.0f, 0.6f * cs,
                Align.right, c.getX() - c.getWidth() * 3.0f, c.getY() + 0.18f * cs);
        bar.addActor(b);

        // A block half a unitWidth wide at the bar's right end; layoutBars moves it on resize.
        statsBar = new Group();
        statsBar.setBounds(bar.getWidth() - this.game.metrics().unitWidth() * 0.5f, 0,
                this.game.metrics().unitWidth() * 0.5f,
                bar.getHeight() - filterLabel.getHeight() -
                        this.game.metrics().font().getHeight() * 0.284f);

        // These replace the drawables that show created before calling this method.
        nextDrawable = new TextureRegionDrawable(this.game.metrics().atlas().findRegion("button_next"));
        nextPressedDrawable =
                new TextureRegionDrawable(this.game.metrics().atlas().findRegion("button_next_press"));

        // Next button
        Image nextImage = new Image(nextDrawable);
        nextImage.setBounds(
                statsBar.getWidth() -
                        this.game.metrics().buttonSize() * 1.5f,
                (statsBar.getHeight() + filterLabel.getHeight() -
                        this.game.metrics().buttonSize()) * 0.5f
                , this.game.metrics().buttonSize(), this.game.metrics().buttonSize());
        statsBar.addActor(nextImage);


        // Bets icon
        c = new Image(this.game.metrics().atlas().findRegion("game_icon_dollar"));
        c.setBounds(statsBar.getWidth() -
                this.game.metrics().buttonSize() * 1.5f - cs,
                cs, cs, cs);
        statsBar.addActor(c);
        b = new ScaledLabel(
                this.game.money(game.metrics().filterPrefs().betMin()) + " - " + this.game.money(game.metrics().filterPrefs().betMax()),
                game.metrics().smallFont(), 0.45f * cs / (game.metrics().unit() * 0.15f), Touchable.disabled,
                statsBar.getWidth() -
                        this.game.metrics().buttonSize() * 1.5f - cs * 1.5f, 0.6f * cs,
                Align.right, 0, c.getY() + 0.18f * cs);
        // Puts the label's right edge at the dollar icon's left edge.
        b.setX(c.getX() - b.getWidth());
        statsBar.addActor(b);


        // Players icon
        c = new Image(this.game.metrics().atlas().findRegion("game_icon_man"));
        c.setBounds(statsBar.getWidth() -
                this.game.metrics().buttonSize() * 1.5f - cs,
                0, cs, cs);
        statsBar.addActor(c);
        // hand is reused for player counts; for example, 2, 3 and 5 give "2,3,5".
        hand = "";
        iHand = 0;
        if(game.metrics().filterPrefs().has2p()) {
            hand += "2";
            iHand++;
        }
        if(game.metrics().filterPrefs().has3p()) {
            if(iHand > 0) hand += ",";
            hand += "3";
            iHand++;
        }
        if(game.metrics().filterPrefs().has4p()) {
            if(iHand > 0) hand += ",";
            hand += "4";
            iHand++;
        }
        if(game.metrics().filterPrefs().has5p()) {
            if(iHand > 0) hand += ",";
            hand += "5";
            iHand++;
        }
        if(game.metrics().filterPrefs().has6p()) {
            if(iHand > 0) hand += ",";
            hand += "6";
        }
        b = new ScaledLabel(
               hand,
                game.metrics().smallFont(), 0.45f * cs / (game.metrics().unit() * 0.15f), Touchable.disabled,
                statsBar.getWidth() -
                        this.game.metrics().buttonSize() * 1.5f - cs, 0.6f * cs,
                Align.right, 0, c.getY() + 0.18f * cs);
        statsBar.addActor(b);



        bar.addActor(statsBar);
        // The pressed look follows any touch on the bar, not only on the button. nextImage is
        // captured here, so it must stay effectively final.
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
                if (LobbyScreen.this.game.soundManager().soundEnabled)
                    LobbyScreen.this.game.soundManager().clickSound.play();
                LobbyScreen.this.game.setScreen(LobbyScreen.this.game.mainScreen);
            }
        });

        shutterOverlay =
                new Image(this.game.metrics().atlas().findRegion("shutter"));
        shutterOverlay.setWidth(this.game.metrics().width());
        // Hangs just below the bar, outside its bounds.
        shutterOverlay.setY(-shutterOverlay.getHeight());
        bar.addActor(shutterOverlay);
        return bar;
    }

    void buildGameList() {
        gameGroup = new VerticalGroup();
        scrollPane = new ScrollPane(gameGroup);
        scrollPane.setSmoothScrolling(true);
        // Horizontal scrolling is off and vertical scrolling stays on.
        scrollPane.setScrollingDisabled(true, false);
        // Fills from topMargin up to the filter bar's bottom edge.
        scrollPane.setBounds(
                0,
                this.game.metrics().topMargin(),
                this.game.metrics().width(),
                this.game.metrics().height() -
                        this.game.metrics().topMargin() -
                        filterBar.getHeight());

        gameGroup.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        gameGroup.top();

        shutterImage = new Image(this.game.metrics().atlas().findRegion("shutter"));
        shutterImage.setSize(this.game.metrics().width(), shutterImage.getHeight() * 0.5f);
        shutterImage.setVisible(false);
        // This is the only child that is not a TableSeat, which resizeRows relies on.
        shutterImage.setName("additional");
        gameGroup.addActor(shutterImage);
    }

    void resizeRows(float width, float height) {
        scrollPane.setSize(width, height - this.game.metrics().topMargin() - filterBar.getHeight());
        gameGroup.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        gameGroup.top();
        Array<Actor> actors = gameGroup.getChildren();
        actors.ordered = false;
        // Needs an exact class match; any other child, here only shutterImage, is just widened.
        for (int i = 0; i < actors.size; i++) {
            if (actors.get(i).getClass().equals(TableSeat.class))
                ((TableSeat) actors.get(i)).resize(width);
            else
                shutterImage.setWidth(width);
        }
    }

    @Override
    public void pause() {
        stopLookup();
    }

    @Override
    public void resume() {
        // Re-adding puts the bars back on the stage at z-index 0 and 1, behind the other actors.
        this.game.metrics().topBar().remove();
        this.game.stage.addActor(this.game.metrics().topBar());
        this.game.metrics().topBar().setZIndex(0);
        this.game.metrics().menuBar().remove();
        this.game.stage.addActor(this.game.metrics().menuBar());
        this.game.metrics().menuBar().setZIndex(1);
        startLookup();
    }

    @Override
    public void hide() {
        // Leaves gameOrder null until show creates a new one.
        stopLookup();
        game.stage.clear();
        scrollPane.clear();
        gameGroup.clear();
        touching = false;
        pendingCommands.clear();
        gameActors.clear();
        gameOrder = null;
    }

    public void reset() {
        // Same teardown as hide, but the lookup keeps running.
        game.stage.clear();
        scrollPane.clear();
        gameGroup.clear();
        touching = false;
        pendingCommands.clear();
        gameActors.clear();
        gameOrder = null;
    }

    public void clearLists() {
        // Clears the rows and the queue but keeps gameActors and gameOrder.
        scrollPane.clear();
        gameGroup.clear();
        touching = false;
        pendingCommands.clear();
    }

    @Override
    public void dispose() {
    }

    public void setupHeader() {
        // The avatar and its dialog appear only when the session has more than one player.
        // Otherwise the icon is blanked and loses its click.
        game.session().reset();
        gamesPanel.reset();
        if (game.session().playerCount() > 1) {
            final String nickName = game.session().currentTableName();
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
                    // Ignored while a join is pending.
                    if (game.pendingJoin) return;
                    statsDialog =
                            new ServerListDialog(
                                    game.metrics().unitWidth() * 0.75f,
                                    game.metrics().unitWidth() * 0.9f);
                    LobbyScreen.this.game.stage.addActor(statsDialog);
                    statsDialog.populateServers(LobbyScreen.this.game.session().serverInfo.getServers());
                }
            });
        } else {
            gamesPanel.icon.clearListeners();
            gamesPanel.icon.setDrawable(null);
        }
    }
}
