package app.game.screen;

import app.games.BottomBar;
import app.network.JsonCallback;
import app.widgets.ConfirmListener;
import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.WindowedMean;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.game101.controllers.GameController;
import com.pelmelin.game101.utils.Card;
import com.pelmelin.game101.utils.RSTGamePlace;
import com.pelmelin.utils.LabelCompositeButton;
import java.util.Random;
import org.json.JSONException;
import org.json.JSONObject;

public class GameScreen implements Screen {

	public ScaledLabel scoreLabel;

    public ScaledLabel errorLabelTop;
    Image arrowImage;

    public Group dialogGroup;
    boolean cannotLeave;
    Group smileBoard;
    Group bannerGroup;
    LabelCompositeButton chipView;
    Group backGroup;
    ScaledLabel balanceLabel;
    ScaledLabel headerBar;
    ScaledLabel scoreLabel2;
    ScaledLabel bottomLabel;
    ScaledLabel coinIcon;

    public GameController controller;
    Timer delayTimer;
    Timer refreshTimer;
    Random random;
    Image avatarImage;
    public BottomBar actionPanel;
    RSTGamePlace[] places;
    ScaledLabel[] seatLabels;
    Card deckCard;
    ScaledLabel moneyLabel;

    ScaledLabel messageLabel;
    Timer.Task clearTask;
    Image iconImage;
    public long gameId = -1;

    boolean busy = false;
    boolean paused = false;
    boolean paused2 = false;
    String message = "";
    JSONObject pendingData = null;
    int turnCount = 1;
    float dealSpeed = 1.2f;
    boolean autoPlayPending = false;
    long lastWaitMessageTime = 0;
    protected WindowedMean deltaMean = new WindowedMean(5);
    JsonCallback disconnectListener = new JsonCallback() {
        @Override
        public void onResult(String tag, JSONObject
                response) {
            // busy is held for the whole update so the dispatch timer cannot start the next queued
            // message midway; optInt gives 0 when "dis" is absent.
            busy = true;
            actionPanel.chipPanel.countLabel.setText("" + response.optInt("dis"));
            reorderLayers();
            // Rendering is not continuous on this screen, so every visible change must request a
            // frame.
            Gdx.graphics.requestRendering();
            busy = false;
        }
    };

    JsonCallback tourGameStartListener = new JsonCallback() {
        @Override
        public void onResult(String tag, JSONObject
                response) {
            busy = true;
            // Set on tour_game_start and cleared by roundEndHandler on tour_game_stop; between the
            // two the back key refuses to leave.
            cannotLeave = true;
            footerLabel.setVisible(false);
            busy = false;

        }
    };

    JsonCallback roundEndHandler = new JsonCallback() {
        @Override
        public void onResult(String tag, JSONObject
                response) {
            busy = true;
            cannotLeave = false;
            busy = false;

        }
    };

    JsonCallback scoreListener = new JsonCallback() {
        @Override
        public void onResult(String tag, JSONObject
                response) {
            // The score count is shown unless the "Count my score" preference is off; it defaults
            // to on.
            if (game.getResources().getPreferences().getBoolean("Count my score", true))
                actionPanel.showCount(response.optInt("s"));
        }
    };

    JsonCallback playSoundHandler = new JsonCallback() {
        @Override
        public void onResult(String tag, JSONObject
                response) {
            // nextInt(3) + 1 picks sound 1, 2 or 3; the direction is shown whether or not sound is
            // on.
            if (game.getSounds().soundOn) game.getSounds().cardSounds.get(game.session.random.nextInt(3) + 1).play();
            showDirection(response.optBoolean("r"), 0.2f);
        }
    };
    JsonCallback handListener = new JsonCallback() {
        @Override
        public void onResult(String tag, JSONObject
                response) {
            busy = true;

            showHints(response);
            busy = false;

        }
    };
    JsonCallback playerHandHandler = new JsonCallback() {
        @Override
        public void onResult(String tag, JSONObject
                response) {
            busy = true;
            int placeIndex = getPlaceIndex(response.optInt("id"));
            places[placeIndex].playSurrender();
            reorderLayers();
            busy = false;
        }
    };
    JsonCallback gameStatusListener = new ResponseHandler(this);
    public JsonCallback gameListener = new JsonCallback() {
        @Override
        public void onResult(String tag, JSONObject
                response) {
            updateTimer();
        }
    };
    /**
     * Read when the screen is constructed; the application listener must be a MainGame or the cast
     * throws.
     */
    MainGame game = (MainGame) Gdx.app.getApplicationListener();

    void buildSmilePanel() {
        dialogGroup = new Group();
        // Covers the whole screen so taps outside the board reach the outside-tap listener.
        dialogGroup.setSize(game.getResources().getWidth(), game.getResources().getHeight());
        smileBoard = new Group();
        Image boardImage = new Image(game.getResources().getAtlas().findRegion("overlay_smilie"));
        // The board is 0.9 of the base size wide, with its height following the texture's aspect
        // ratio.
        boardImage.setSize(game.getResources().getBaseSize() * 0.9f, game.getResources().getBaseSize() * 0.9f * boardImage.getHeight() / boardImage.getWidth());
        float dj = 1;
        // If the board would be taller than 0.98 of the base size minus half the action panel,
        // both sides are scaled by dj; for example with a base of 1000 and a panel 200 high the
        // limit is 880, and a board 1100 high gets dj = 0.8.
        if (boardImage.getHeight() > game.getResources().getBaseSize() * 0.98f - actionPanel.getHeight() * 0.5f) {
            dj = (game.getResources().getBaseSize() * 0.98f - actionPanel.getHeight() * 0.5f) / boardImage.getHeight();
        }
        boardImage.setSize(boardImage.getWidth() * dj, boardImage.getHeight() * dj);
        // Centered horizontally and lifted by half the action panel's height.
        boardImage.setPosition((game.getResources().getWidth() - boardImage.getWidth()) * 0.5f, (actionPanel.getHeight()) * 0.5f);
        smileBoard.setBounds(boardImage.getX(), boardImage.getY(), boardImage.getWidth(), boardImage.getHeight());
        // The group has taken the board's screen bounds, so the image moves to 0,0 because
        // children are placed relative to their group.
        boardImage.setPosition(0, 0);
        smileBoard.addActor(boardImage);

        float x, y, w, h;
        Image tempImage = new Image(game.getResources().getSmileAtlas().findRegion("smilie_" + 0 + "_"));
        // Five equal cells fill 90% of the board width, leaving 5% on each side; cell height keeps
        // the aspect of the first smile texture.
        w = boardImage.getWidth() * 0.9f / 5;
        h = tempImage.getHeight() * w / tempImage.getWidth();
        x = boardImage.getWidth() * 0.05f;
        // Bottom margin is 6% of the board height.
        y = boardImage.getHeight() * 0.06f;
        int rows = 5;
        int columns = 5;
        int k;
        Image smileImage;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // The row-major slot number, 0 to 24, goes through mapSlotIndex.
                k = mapSlotIndex(i * columns + j);
                // A separate local is needed because k is reassigned on every pass and cannot be
                // captured by the listener.
                int smileIndex = k;
                smileImage = new Image(game.getResources().getSmileAtlas().findRegion("smilie_" + smileIndex + "_"));
                smileImage.setName("smile_" + smileIndex);
                // Rows count from the top: row 0 gets the highest y, since stage y grows upward.
                smileImage.setBounds(j * w + x, (rows - 1 - i) * h + y, w, h);
                smileBoard.addActor(smileImage);

                smileImage.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        if (game.getSounds().soundOn)
                            game.getSounds().clickSound.play();
                        {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("id", smileIndex);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Sends the chosen smile id and closes the panel; returning true
                            // claims the touch.
                            game.getConnection().send("smile", data);
                            dialogGroup.setVisible(false);
                        }
                        return true;
                    }
                });
            }
        }
        final Drawable cancelButtonDraw = new TextureRegionDrawable(game.getResources().getAtlas().findRegion("round_button_cancel"));
        final Drawable cancelButtonDraw2 = new TextureRegionDrawable(game.getResources().getAtlas().findRegion("red circle"));
        final Image cancelButton = new Image(cancelButtonDraw);
        cancelButton.setSize(smileBoard.getWidth() * 0.08169935f, smileBoard.getWidth() * 0.08196721f);
        cancelButton.setPosition(smileBoard.getWidth() * 0.07540984f, smileBoard.getHeight() - smileBoard.getHeight() * 0.042075735f
												   - cancelButton.getHeight());
		cancelButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the pressed look changes here; closing is left to the ClickListener below,
                // so releasing outside the button swaps the image back without closing.
                cancelButton.setDrawable(cancelButtonDraw2);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                cancelButton.setDrawable(cancelButtonDraw);
            }
        }
        );
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.getSounds().soundOn)
                    game.getSounds().clickSound.play();
                dialogGroup.setVisible(false);
            }
        });

        smileBoard.addActor(cancelButton);
        // A tap outside the board closes the panel
        dialogGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Input y runs downward from the top, so it is flipped against the screen height
                // before being compared with stage coordinates.
                if (Gdx.input.getX() < smileBoard.getX()
                        || Gdx.input.getX() > smileBoard.getRight()
                        || game.getResources().getHeight() - Gdx.input.getY() < smileBoard.getY()
                        || game.getResources().getHeight() - Gdx.input.getY() > smileBoard.getTop())
                    dialogGroup.setVisible(false);

            }
        });
        // Starts hidden; a smile tap, the cancel button or an outside tap hides it again.
        dialogGroup.setVisible(false);
        dialogGroup.addActor(smileBoard);

        game.stage.addActor(dialogGroup);
    }

    @Override
    public void render(float delta) {
        try {
            // The stage advances by the mean of the last five frame times to smooth out spikes;
            // until the window is full the mean reads 0 and the raw delta is used instead. The
            // current delta is added only after act, so it first counts on the next frame.
            game.stage.act(deltaMean.getMean() == 0 ? delta : deltaMean.getMean());
            deltaMean.addValue(delta);
            Gdx.gl.glClearColor(0f / 256f, 0f / 256f, 0f / 256f, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            game.stage.draw();
        } catch (Exception x) {
            // A failing frame is logged and skipped so the render loop keeps running.
            x.printStackTrace();
        }
    }

    @Override
    public void resize(int width, int height) {
        // The viewport is updated with the camera centered before layoutScreen, so layout works on
        // the new size.
        game.stage.getViewport().update(width, height, true);
        layoutScreen(width, height);
    }

    @Override
    public void resume() {
        // Background and overlay are re-added at indices 0 and 1, keeping both behind every other
        // actor after resume.
        game.getResources().getBackground().remove();
        game.stage.addActor(game.getResources().getBackground());
        game.getResources().getBackground().setZIndex(0);
        game.getResources().getBackgroundOverlay().remove();
        game.stage.addActor(game.getResources().getBackgroundOverlay());
        game.getResources().getBackgroundOverlay().setZIndex(1);
    }


    void buildScoreLabels() {
        headerBar = new ScaledLabel("", game.getResources().getFont(), 0.15f, Touchable.disabled, game.getResources().getBaseSize() * 0.3f, game.getResources().getBaseSize() * 0.04f,
                Align.bottom, (game.getResources().getWidth() - game.getResources().getBaseSize() * 0.3f) * 0.5f, game.getResources().getHeight() - game.getResources().getBaseSize() * 0.06f);
        // maxCards picks the round name: -2 is the third place game, 0 the final, 1 the semifinal,
        // and n above 1 gives 1/2^n, for example 3 gives "1/8". Any other negative leaves the
        // header empty.
        if (controller.maxCards == -2)
            headerBar.setText(game.getLocalization().get("3d place game"));
        else if (controller.maxCards == 0)
            headerBar.setText(game.getLocalization().get("Final"));
        else if (controller.maxCards == 1)
            headerBar.setText(game.getLocalization().get("Semifinal"));
        else if (controller.maxCards > 0)
            headerBar.setText("1/" + (int) Math.pow(2, controller.maxCards));
        else headerBar.setText("");

        // The target-wins suffix is added only to a non-empty header, singular when minCards is 1.
        if (!headerBar.getText().toString().isEmpty())
            headerBar.setText(headerBar.getText() + " (" + game.getLocalization().get("up to") + " " + controller.minCards + " " + (controller.minCards == 1 ? game.getLocalization().get("t_win") : game.getLocalization().get("t_wins")) + ")");
        game.stage.addActor(headerBar);
        scoreLabel2 = new ScaledLabel(" 0 : 0 ", game.getResources().getScoreFont(), 0.15f, Touchable.disabled, game.getResources().getBaseSize() * 0.3f, game.getResources().getBaseSize() * 0.04f,
                Align.bottom, (game.getResources().getWidth() - game.getResources().getBaseSize() * 0.3f) * 0.5f, game.getResources().getHeight() - game.getResources().getBaseSize() * 0.1f);
        game.stage.addActor(scoreLabel2);
        // The width shrinks to the text so the score can be centered exactly; the two side labels
        // are then placed against its left and right edges, so they must be built after it.
        scoreLabel2.setWidth(scoreLabel2.getPrefWidth());
        scoreLabel2.setX((game.getResources().getWidth() - scoreLabel2.getWidth()) * 0.5f);

        bottomLabel = new ScaledLabel("name1", game.getResources().getFont(), 0.15f, Touchable.disabled, game.getResources().getBaseSize() * 0.3f, game.getResources().getBaseSize() * 0.04f,
                Align.right, scoreLabel2.getX() - game.getResources().getBaseSize() * 0.3f, game.getResources().getHeight() - game.getResources().getBaseSize() * 0.1f);
        game.stage.addActor(bottomLabel);

        coinIcon = new ScaledLabel("name2", game.getResources().getFont(), 0.15f, Touchable.disabled, game.getResources().getBaseSize() * 0.3f, game.getResources().getBaseSize() * 0.04f,
                Align.left, scoreLabel2.getRight(), game.getResources().getHeight() - game.getResources().getBaseSize() * 0.1f);
        game.stage.addActor(coinIcon);
        // All three score labels start hidden.
        scoreLabel2.setVisible(false);
        bottomLabel.setVisible(false);
        coinIcon.setVisible(false);
    }

    @Override
    public void show() {
        // Frames are drawn only on input or on requestRendering, hence the explicit request right
        // after.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        game.getPlatform().setInGame(true);
        game.getPlatform().setKeepScreenOn(true);
        random = new Random();
        // A new stage is built on every show and replaces game.stage; the back key handling lives
        // in its keyDown override.
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                // Keycode 111 takes the same path as BACK. super.keyDown is still called
                // afterwards, so the stage's own listeners also see the key.
                if (keyCode == Input.Keys.BACK || keyCode == 111) {

                    game.onBackKey();
                    JSONObject data = new JSONObject();
                    try {
                        if (controller != null) {
                            if (controller.gameId >= 0) {
                                // While autoPlayPending is set, leaving is refused and the hint
                                // appears at most once every 3000 ms however often back is
                                // pressed.
                                if (autoPlayPending) {
                                    long currentTime = System.currentTimeMillis();
                                    if (currentTime - lastWaitMessageTime > 3000) {
                                        errorLabelTop.setText(game.getLocalization().get("Wait for the timer"));
                                        // An index above the child count puts the label in front
                                        // of all its siblings.
                                        errorLabelTop.setZIndex(1000);
                                        errorLabelTop.setVisible(true);
                                        // Clearing actions first restarts the fade: full opacity
                                        // at once, held for 3 seconds, then faded out over 0.2
                                        // seconds.
                                        errorLabelTop.clearActions();
                                        errorLabelTop.addAction(Actions.sequence(Actions.fadeIn(0), Actions.delay(3, Actions.fadeOut(0.2f))));
                                        scoreLabel.setText(game.getLocalization().get("Wait for the timer"));
                                        scoreLabel.setZIndex(1000);
                                        scoreLabel.setVisible(true);
                                        scoreLabel.clearActions();
                                        scoreLabel.addAction(Actions.sequence(Actions.fadeIn(0), Actions.delay(3, Actions.fadeOut(0.2f))));
                                        lastWaitMessageTime = currentTime;
                                    }
                                } else {
                                    data.put("id", controller.gameId);
                                    // A started game asks for confirmation before surrendering
                                    if (controller.state == GameController.GAME_STATE.START) {
                                        // Surrender is sent only after the dialog is confirmed;
                                        // cancelling leaves the game untouched.
                                        game.getPlatform().showConfirmDialog(new ConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                // User confirmed - send surrender request
                                                if (controller != null) {
                                                    // Checked again because the callback runs later than
                                                    // the key press.
                                                    game.getConnection().sendCommand("surrender");
                                                    // The state becomes END_ROUND locally right away,
                                                    // without waiting for a server reply.
                                                    controller.state = GameController.GAME_STATE.END_ROUND;
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                // User canceled - do nothing
                                            }
                                        }, game.getLocalization().get("Confirm text surrender"), game.getLocalization().get("Yes"), game.getLocalization().get("No"), true);
                                    }
                                    // Regular handling for other states
                                    else if (!cannotLeave) {
                                        game.getConnection().send("leave", data);
                                        // After this, a further back press skips the server and
                                        // calls leaveGame directly.
                                        controller.gameId = -1;
                                        leaveGame();
                                    } else {
                                        // Cannot leave at this time
                                        errorLabelTop.setText(game.getLocalization().get("You cannot leave"));
                                        errorLabelTop.setZIndex(1000);
                                        errorLabelTop.setVisible(true);
                                        errorLabelTop.clearActions();
                                        errorLabelTop.addAction(Actions.sequence(Actions.fadeIn(0), Actions.delay(3, Actions.fadeOut(0.2f))));
                                        scoreLabel.setText(game.getLocalization().get("You cannot leave"));
                                        scoreLabel.setZIndex(1000);
                                        scoreLabel.setVisible(true);
                                        scoreLabel.clearActions();
                                        scoreLabel.addAction(Actions.sequence(Actions.fadeIn(0), Actions.delay(3, Actions.fadeOut(0.2f))));
                                    }
                                }
                            } else {
                                leaveGame();
                            }
                        } else {
                            leaveGame();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        // Catching BACK keeps the platform from handling it, so the stage's keyDown decides what
        // happens.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        // Both flags start cleared on every show, whatever the previous game left behind.
        autoPlayPending = false;
        cannotLeave = false;
        controller = new GameController();
        // The id moves into the new controller and the field is reset to -1, so a later show
        // without a new id starts with no game.
        controller.gameId = gameId;
        gameId = -1;
        showLoading();
        buildStatusLabels();

        game.stage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only process a double tap when the action button is visible and the option is on
                if (getTapCount() == 2 &&
                        actionPanel != null &&
                        actionPanel.actionButton.isVisible() &&
                        game.getResources().getPreferences().getBoolean("Double tap action", false)) {
                    // Manually trigger the action panel's click handler
                    actionPanel.clickListener.clicked(event, x, y);
                }
                super.clicked(event, x, y);
            }
        });

        // Releases busy after a reorder and redraw; a handler that leaves busy set depends on this
        // task, or on an exception, to let the queue move again.
        clearTask = new Timer.Task() {
            @Override
            public void run() {
                reorderLayers();
                Gdx.graphics.requestRendering();

                busy = false;
            }
        };
        game.getConnection().addListener("game", gameStartListener);
        game.getConnection().addListener("features", disconnectListener);
        game.getConnection().addListener("cp", playerJoinListener);
        game.getConnection().addListener("player_pos", playerLeaveListener);
        game.getConnection().addListener("player_swap_request", swapRequestListener);
        game.getConnection().addListener("p", playerUpdateListener);
        game.getConnection().addListener("p_on", playerReadyOnListener);
        game.getConnection().addListener("p_off", playerReadyOffListener);
        game.getConnection().setListener("smile", smileHandler);
        game.getConnection().addListener("game_public", resultsHiddenHandler);
        game.getConnection().addListener("game_ready", turnStartHandler);
        game.getConnection().addListener("ready_timeout", leaveTableHandler);
        game.getConnection().addListener("btn_ready_on", readyPromptHandler);
        game.getConnection().addListener("btn_ready_off", waitStateHandler);
        game.getConnection().addListener("ready_on", playerReadyHandler);
        game.getConnection().addListener("ready_off", playerUnreadyHandler);
        game.getConnection().addListener("game_start", newGameHandler);
        game.getConnection().addListener("hand", deckStateHandler);
        game.getConnection().addListener("order", playerIdsHandler);
        game.getConnection().addListener("turn", tableStateHandler);
        game.getConnection().addListener("hs", scoreListener);
        game.getConnection().addListener("reverse", playSoundHandler);
        game.getConnection().addListener("shuffle", dealListener);
        game.getConnection().addListener("mode", turnListener);
        game.getConnection().addListener("t", playListener);
        game.getConnection().addListener("rt", cardPlayedHandler);
        game.getConnection().addListener("h", handListener);
        game.getConnection().addListener("discard", dealHandler);
        game.getConnection().addListener("surrender", playerHandHandler);
        game.getConnection().addListener("game_over", roundEndHandler2);
        game.getConnection().addListener("game_reset", onRoundStart);
        game.getConnection().addListener("game_status", gameStatusListener);
        game.getConnection().addListener("limit", onLimitChanged);
        game.getConnection().addListener("not_enough_coins", onInsufficientCoins);
        game.getConnection().addListener("uu", gameListener);
        game.getConnection().addListener("tour_game_start", tourGameStartListener);
        game.getConnection().addListener("tour_start_timer", turnTimeoutHandler);
        game.getConnection().addListener("tour_score", scoreUpdateHandler);
        game.getConnection().addListener("tour_game_stop", roundEndHandler);

        busy = false;

        // Dispatches queued server messages to their registered listeners
        delayTimer = new Timer();
        // The first run comes after 1 second and then every 0.1 seconds, which caps dispatch at
        // about ten messages per second.
        delayTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                // At most one queued message is handled per tick, and only while no handler holds
                // busy and neither pause flag is set, so handlers run strictly one after another
                // in arrival order.
                if (!game.getConnection().queue.isEmpty() && !busy && !paused && !paused2 && game.stage != null) {
                    JSONObject data = game.getConnection().queue.poll();
                    String cmd = data.optString("cmd");
                    message = cmd;
                    JSONObject params = data.optJSONObject("params");
                    // The last command name and its params stay in message and pendingData after
                    // the handler returns.
                    pendingData = params;
                    try {
                        // A command with no registered listener is taken off the queue and dropped
                        // without any handling.
                        if (game.getConnection().getListeners().get(cmd) != null)
                            game.getConnection().getListeners().get(cmd).onResult(cmd, params);
                    } catch (Exception x) {
                        // If a handler throws, busy is cleared here so the queue keeps draining
                        // instead of stalling for good.
                        x.printStackTrace();
                        reorderLayers();
                        busy = false;
                    }

                    // Handlers may add actors above topActor, so it is lifted back to the front
                    // after every dispatched message.
                    if (game.topActor != null)
                        game.topActor.setZIndex(1000);
                }
            }
        }, 1, 0.1f);

        // topActor is added last so it starts in front of everything built during show.
        game.stage.addActor(game.topActor);
    }


}
