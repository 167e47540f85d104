package app.game.screen;

import app.widgets.ConfirmListener;
import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.WindowedMean;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Timer;
import com.pelmelin.MainGame;
import com.pelmelin.game101.controllers.GameController;
import com.pelmelin.game101.utils.Card;
import com.pelmelin.game101.utils.RSTGamePlace;
import com.pelmelin.utils.LabelCompositeButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

import app.games.BottomBar;
import app.games.ChatPanel;
import app.games.CoinBar;
import app.network.JsonCallback;

/**
 * Screen for one table. Each JsonCallback below handles one server message and changes shared
 * state, so handlers are expected to run one at a time on the render thread.
 */
public class GameScreen implements Screen {

    public long gameId = -1L;

    /**
     * Set to true at the start of every handler and back to false at its end, so it is true while
     * a message is being applied.
     */
    boolean busy = false;
    boolean paused = false;
    boolean paused2 = false;
    boolean animating = false;
    int dealerPosition;
    public ScaledLabel scoreLabel;
    public ScaledLabel errorLabelTop;
    public ScaledLabel timerLabel;

    String message = "";
    JSONObject pendingMessage = null;
    int turnCount = 1;
    float animationDuration = 3.0F;
    float dealSpeed = 1.2F;
    float animDelay = 0.5F;
    float moveDuration = 0.3F;
    float animDuration = 0.6F;
    float moveDuration2 = 0.5F;
    float fastDuration = 0.3F;
    float delaySeconds = 1.5F;
    float bottomMargin = 0.14F;
    int selectedIndex = -1;
    Card selectedCard = null;
    int dealCount2 = 0;
    boolean cardMoved = false;
    boolean hasSelection = false;
    String selectedShirtId = "shirt_classic";
    public boolean cameFromLobby = false;
    boolean leaving = false;
    long lastWaitMessageTime = 0L;
    /**
     * Exponential easing with base 2 and power 5, used for card deal motion.
     */
    Interpolation dealInterpolation = new Interpolation.Exp(2.0F, 5.0F);
    /**
     * Averages the last 5 frame times. libGDX WindowedMean only reports a full mean once 5 values
     * have been added.
     */
    protected WindowedMean frameTimes = new WindowedMean(5);

    Image tableImage;
    Image[] badges;
    Group tableGroup;
    ScaledLabel titleLabel;
    Image deckImage;
    Image championBackground;
    Image deckTopImage;
    Group deckGroup;
    public ChatPanel chatPanel;
    ScaledLabel footerLabel;
    public Group profileGroup;
    boolean waitingForTurn;
    Group smileGroup;
    Group passwordGroup;
    ScaledLabel passwordLabel;
    LabelCompositeButton leaveButton;
    LabelCompositeButton readyButton;
    Group winPointsGroup;
    Group historyGroup;
    Table historyTable;
    ScrollPane historyScroll;
    Group infoGroup;
    ScaledLabel infoTitleLabel;
    ScaledLabel infoBetLabel;
    ScaledLabel infoDeckLabel;
    ScaledLabel infoPlayersLabel;
    ScaledLabel infoModeLabel;
    Group bonusGroup;
    ScaledLabel bonusLabel;
    Image bonusIcon;
    public GameController controller;
    public CoinBar coinBar;
    Timer turnTimer;
    Image timerImage;
    Timer dealTimer;
    ScaledLabel waitLabel;
    Random random;
    Image shadowImage;
    public BottomBar bottomBar;
    Card lastCard;
    Group handGroup;
    Image arrowImage;
    ScaledLabel deckCountLabel;
    ScaledLabel suitLabel;
    Group tableCardsGroup;
    Timer.Task turnTask;
    Image pointerImage;
    Image glowImage;

    // Listener: shows the received score if the player's setting allows it
    JsonCallback scoreListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            // Scores are shown unless the player turned the setting off. A missing key counts as
            // on.
            if (game.getSettings().getPrefs().getBoolean("Count my score", true)) {
                bottomBar.showCount(data.optInt("s"));
            }
        }
    };

    public JsonCallback gameListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            // Every message routed here restarts the turn timer display.
            updateTimer();
        }
    };
    RSTGamePlace[] places;
    float cardHeight;
    float cardWidth;
    public float bottomY;
    float handHeight;
    /**
     * Read when the field is initialised, so this screen must be built after the libGDX
     * application is running with MainGame as its listener.
     */
    com.pelmelin.MainGame game = (MainGame) Gdx.app.getApplicationListener();
    ScaledLabel[] seatLabels;
    ScaledLabel discardLabel;

    // Listener: sets up the table when a game is opened
    JsonCallback gameStartListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            busy = true;
            // Clears the previous game's widgets before the new game is set up. Otherwise actors
            // from an earlier table would stay on the stage.
            resetScreen();
            // Missing fields fall back to: deck 52, tour_is_tg false, t_tour_stage -1,
            // t_wins_count 1. A "password" key marks the room as passworded even when its value is
            // empty.
            controller.initGame(
                    data.optLong("id"),
                    data.optLong("timeout"),
                    data.optLong("bet"),
                    data.optInt("players"),
                    data.optInt("hand"),
                    data.optInt("deck", 52),
                    data.optBoolean("fast"),
                    data.has("password"),
                    data.optString("password"),
                    data.optBoolean("tour_is_tg", false),
                    data.optInt("t_tour_stage", -1),
                    data.optInt("t_wins_count", 1)
            );
            controller.currentPlayer = data.optInt("position");
            cameFromLobby = data.optBoolean("tour_is_tg", false);
            // The championship background is created only once per screen. The null check keeps a
            // second start message from stacking another copy. It replaces the default background
            // and overlay, which are removed.
            if (cameFromLobby && championBackground == null) {
                championBackground = new Image(game.atlas.findRegion("bg_champ"));
                // Made 10% larger than the screen in each direction so no edge shows.
                championBackground.setSize(game.getSettings().getScreenWidth() * 1.1f, game.getSettings().getScreenHeight() * 1.1f);
                game.stage.addActor(championBackground);
                // Z index 0 puts it behind every actor already on the stage.
                championBackground.setZIndex(0);
                game.getSettings().getBackground().remove();
                game.getSettings().getBackgroundOverlay().remove();
            }
            if (data.has("password")) {
                controller.isRanked = true;
                controller.roomName = data.optString("password");
            }
            // Private rooms run animations at 70% length. The field values themselves are scaled,
            // so each later start in the same screen scales them again, e.g. animDelay 0.5 -> 0.35
            // -> 0.245. animationDuration and delaySeconds are left unchanged.
            if (controller.isPrivate) {
                animDelay *= 0.7f;
                dealSpeed *= 0.7f;
                moveDuration *= 0.7f;
                moveDuration2 *= 0.7f;
                fastDuration *= 0.7f;
                animDuration *= 0.7f;
            }
            controller.loadAtlas("", true);
            // One entry per player, each starting at 3.
            controller.trickOrder = new int[controller.playerCount];
            for (int i = 0; i < controller.playerCount; i++) {
                controller.trickOrder[i] = 3;
            }
            // Place size is 17% of screen width, or 13% on tablets. A width/height ratio of 0.75
            // or more overrides both with 11%. For example, 1080 px wide gives 183.6, tablet
            // 140.4, wide 118.8.
            float placeSize = game.getSettings().getScreenWidth() * 0.17f;
            if (game.getPlatform().isTablet()) {
                placeSize = game.getSettings().getScreenWidth() * 0.13f;
            }
            if (game.getSettings().getScreenWidth() / game.getSettings().getScreenHeight() >= 0.75f) {
                placeSize = game.getSettings().getScreenWidth() * 0.11f;
            }
            // The bottom bar is 1.25 place sizes tall.
            bottomBar = new BottomBar(game.getSettings().getWorldWidth(), 1.25f * placeSize, game.getSettings().getPrefs().getBoolean("actionButton", false));
            bottomBar.reset();
            game.stage.addActor(bottomBar);
            buildCoinBar();
            if (controller.isSpectator) {
                buildStatusLabels();
            }
            // Places must exist before seats are assigned and before bottomY is computed, since
            // that reads places[1]. This needs at least two places.
            createPlaces(controller.playerCount, placeSize);
            assignSeats(controller.currentPlayer);
            buildSmilePanel();
            loadSmileTextures();
            buildPasswordGroup();
            if (!controller.isSpectator) buildInviteButton();
            // With a display cutout the hand sits 0.8 card heights higher instead of 0.4.
            // handHeight is whatever remains above bottomY minus two place heights.
            if (game.getPlatform().hasCutout()) {
                bottomY = game.getSettings().getWorldHeight() * 0.3f * controller.ratio - bottomMargin * game.getSettings().getScreenWidth() + controller.cardHeight * 0.8f;
                handHeight = game.getSettings().getWorldHeight() - bottomY - (places[1].getHeight() * 2.0f);
            } else {
                bottomY = game.getSettings().getWorldHeight() * 0.3f * controller.ratio - bottomMargin * game.getSettings().getScreenWidth() + controller.cardHeight * 0.4f;
                handHeight = game.getSettings().getWorldHeight() - bottomY - (places[1].getHeight() * 2.0f);
            }
            buildTable();
            buildProfileGroup();
            buildWinPoints();
            if (controller.isSpectator) footerLabel.setVisible(true);
            controller.sortByRank = game.getSettings().getPrefs().getBoolean("valueSort", false);
            controller.reversed = game.getSettings().getPrefs().getBoolean("turnSort", false);
            // Game id and own position are flushed right away, so they survive a restart of the
            // app.
            game.getSettings().getPrefs().putLong("currentGame", controller.gameId).putInteger("currentPosition", controller.currentPlayer).flush();
            game.logger.info("Set inGame true");
            game.getSettings().getPrefs().putBoolean("inGame", true);
            game.getSettings().getPrefs().flush();
            // Layout runs last, once every group above exists.
            layoutScreen(game.getSettings().getWorldWidth(), game.getSettings().getWorldHeight());
            busy = false;
        }
    };
    JsonCallback disconnectListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            busy = true;
            bottomBar.infoPanel.discardCount.setText("" + data.optInt("dis"));
            reorderLayers();
            // Asks libGDX for a frame so the change shows even when continuous rendering is off.
            Gdx.graphics.requestRendering();
            busy = false;
        }
    };
    JsonCallback playerJoinListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            busy = true;
            JSONObject user = data.optJSONObject("user");
            controller.seats.put(data.optInt("id"), user);
            JSONObject shirt = data.optJSONObject("shirt");
            controller.pendingCards.put(data.optInt("id"), shirt);
            if (places != null) {
                // Place 0 holds the local player. Only the first changed field among score,
                // achieve and pw is applied. When none of them matched, the player is filled in
                // again in full.
                if (user.optLong("id") == places[0].userId && user.optLong("score") != places[0].timestamp) {
                    places[0].updateBadge(user.optLong("score"));
                } else if (user.optLong("id") == places[0].userId && !user.optString("achieve").equals(places[0].frameName)) {
                    places[0].setFrame(user.optString("achieve"));
                } else if (user.optLong("id") == places[0].userId && user.optInt("pw", 0) != places[0].powerLevel) {
                    places[0].setPowerLevel(user.optInt("pw", 0));
                } else {
                    boolean fresh = false;
                    // Both times are parsed with the same pattern and default time zone, so the
                    // comparison is consistent. If either fails to parse, fresh stays false and
                    // the player is still shown.
                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    try {
                        fresh = sdf.parse(user.optString("dtp")).after(sdf.parse(game.getConnection().serverTime));
                        if (fresh) {
                            controller.atlas++;
                            // The local player joining as fresh gives +100%. Others give +50%. The
                            // bonus group stays hidden for championship tables.
                            bonusLabel.setText("+100%");
                            bonusGroup.setVisible(!cameFromLobby);
                            reconnectIfNeeded();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    places[0].setPlayer(
                            user.optString("name"),
                            user.optString("avatar"),
                            user.optString("frame"),
                            user.optString("achieve"),
                            game.getConnection().userId,
                            user.optLong("score"),
                            user.optInt("pw", 0),
                            fresh,
                            null, null
                    );
                }
            }
            updateShirtSlot(shirt, data.optInt("id"), user, data.has("swap"));
            reorderLayers();
            Gdx.graphics.requestRendering();
            busy = false;
        }
    };
    JsonCallback playerLeaveListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            busy = true;
            // The id becomes this client's new position and is saved. Every other seat is then
            // redrawn, since each place index is relative to that position.
            controller.currentPlayer = data.optInt("id");
            game.getSettings().getPrefs().putInteger("currentPosition", controller.currentPlayer);
            game.getSettings().getPrefs().flush();
            resetNames(data.optInt("id"));
            // The seat map is raw, so keys and values are cast here.
            for (int seatId : (Set<Integer>) controller.seats.keySet()) {
                JSONObject seat = (JSONObject) controller.seats.get(seatId);
                if (seatId != controller.currentPlayer) {
                    int placeIdx = getPlaceIndex(seatId);
                    if (seat != null) {
                        boolean fresh = false;
                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        try {
                            fresh = sdf.parse(seat.optString("dtp")).after(sdf.parse(game.getConnection().serverTime));
                            if (fresh) {
                                controller.atlas++;
                                if (!game.getConnection().bonusDisabled) {
                                    bonusLabel.setText("+50%");
                                    bonusGroup.setVisible(!cameFromLobby);
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (places != null) {
                            places[placeIdx].setPlayer(
                                    seat.optString("name"),
                                    seat.optString("avatar"),
                                    seat.optString("frame"),
                                    seat.optString("achieve"),
                                    seat.optLong("id"),
                                    seat.optLong("score"),
                                    seat.optInt("pw", 0),
                                    fresh,
                                    null, null
                            );
                            JSONObject shirt = (JSONObject) controller.pendingCards.get(seatId);
                            updateShirtSlot(shirt, seatId, seat, true);
                        }
                    } else if (placeIdx != 0 && places != null) {
                        // The bonus mark is read before the place is reset. controller.atlas is
                        // raised once per fresh player and lowered here, and below 1 the bonus
                        // group is hidden.
                        if (places[placeIdx].bonusMark.isVisible()) controller.atlas--;
                        if (controller.atlas < 1) {
                            bonusLabel.setText("+50%");
                            bonusGroup.setVisible(false);
                        }
                        places[placeIdx].reset();
                        badges[placeIdx].setVisible(false);
                        badges[placeIdx].setName("");
                        // With fewer than two leveled players, badges 1 to 5 and the glow are
                        // hidden. Place 0's badge is left as is.
                        if (countLeveledPlayers() < 2) {
                            for (int i = 1; i < 6; i++) badges[i].setVisible(false);
                            glowImage.setVisible(false);
                        }
                    }
                }
            }
            reorderLayers();
            Gdx.graphics.requestRendering();
            busy = false;
        }
    };
    JsonCallback swapRequestListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            busy = true;
            // Confirming sends player_swap with the same seat id. Cancelling sends nothing. busy
            // is cleared as soon as the dialog is shown, not when it is answered.
            game.getPlatform().showDialog(new ConfirmListener() {

                @Override
                public void onConfirm() {

                    try {
                        JSONObject confirm = new JSONObject();
                        confirm.put("id", data.optInt("id"));
                        game.getConnection().send("player_swap", confirm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {

                }
            }, game.getStrings().format("Player swap", ((JSONObject) controller.seats.get(data.optInt("id"))).optString("name")), game.getStrings().get("Yes"), game.getStrings().get("No"), true);
            reorderLayers();
            Gdx.graphics.requestRendering();
            busy = false;
        }
    };
    JsonCallback playerUpdateListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            busy = true;
            // The place index is taken before the seat map is updated, from the current own
            // position.
            int placeIdx = getPlaceIndex(data.optInt("id"));
            JSONObject user = data.optJSONObject("user");
            controller.seats.put(data.optInt("id"), user);
            JSONObject shirt = data.optJSONObject("shirt");
            controller.pendingCards.put(data.optInt("id"), shirt);
            if (user != null) {
                if (places != null) {
                    // Score and power changes return early and skip the shirt update. A frame
                    // change falls through to the shared redraw at the end.
                    if (user.optLong("id") == places[placeIdx].userId && user.optLong("score") != places[placeIdx].timestamp) {
                        places[placeIdx].updateBadge(user.optLong("score"));
                        reorderLayers();
                        Gdx.graphics.requestRendering();
                        busy = false;
                        return;
                    } else if (user.optLong("id") == places[placeIdx].userId && !user.optString("achieve").equals(places[placeIdx].frameName)) {
                        places[placeIdx].setFrame(user.optString("achieve"));
                    } else if (user.optLong("id") == places[placeIdx].userId && user.optInt("pw", 0) != places[placeIdx].powerLevel) {
                        places[placeIdx].setPowerLevel(user.optInt("pw", 0));
                        reorderLayers();
                        Gdx.graphics.requestRendering();
                        busy = false;
                        return;
                    } else {
                        boolean fresh = false;
                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        try {
                            fresh = sdf.parse(user.optString("dtp")).after(sdf.parse(game.getConnection().serverTime));
                            if (fresh) {
                                controller.atlas++;
                                if (!game.getConnection().bonusDisabled) {
                                    bonusLabel.setText("+50%");
                                    bonusGroup.setVisible(!cameFromLobby);
                                }
                                reconnectIfNeeded();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        places[placeIdx].setPlayer(
                                user.optString("name"),
                                user.optString("avatar"),
                                user.optString("frame"),
                                user.optString("achieve"),
                                user.optLong("id"),
                                user.optLong("score"),
                                user.optInt("pw", 0),
                                fresh,
                                null, null
                        );
                        updateShirtSlot(shirt, data.optInt("id"), user, data.has("swap"));
                    }
                }
            } else if (placeIdx != 0) {
                if (places != null) {
                    if (places[placeIdx].bonusMark.isVisible()) controller.atlas--;
                    if (controller.atlas < 1) {
                        bonusLabel.setText("+50%");
                        bonusGroup.setVisible(false);
                        hideInfoIfNeeded();
                    }
                    places[placeIdx].reset();
                    badges[placeIdx].setVisible(false);
                    badges[placeIdx].setName("");
                    // The glow's name holds a seat id as decimal text. Any other non-null name
                    // makes parseInt throw.
                    if (glowImage.getName() != null) {
                        if (Integer.parseInt(glowImage.getName()) == data.optInt("id")) {
                            glowImage.setVisible(false);
                        }
                    }
                    // On a swap, badges, glow and dealer state are kept, because the seat is
                    // refilled right away.
                    if (!data.has("swap")) {
                        if (countLeveledPlayers() < 2) {
                            for (int i = 0; i < 6; i++) badges[i].setVisible(false);
                            glowImage.setVisible(false);
                        }
                        // If the dealer left, the deal falls back to this client's position and
                        // default shirt. lastDealTime takes the connection's userId.
                        if (dealerPosition == data.optInt("id")) {
                            glowImage.setVisible(false);
                            hasSelection = false;
                            selectedShirtId = "shirt_classic";
                            dealerPosition = controller.currentPlayer;
                            lastDealTime = game.getConnection().userId;
                        }
                    }
                    updateShirt(data.has("swap"));
                }
            }
            reorderLayers();
            Gdx.graphics.requestRendering();
            busy = false;
        }
    };
    JsonCallback playerReadyOffListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            busy = true;
            if (places != null) {
                // A ready-off message hides the place's disconnect marker. Ready-on shows it.
                places[getPlaceIndex(data.optInt("id"))].setDisconnectVisible(false);
            }
            reorderLayers();
            Gdx.graphics.requestRendering();
            busy = false;
        }
    };
    long lastDealTime;
    JsonCallback playerReadyOnListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            busy = true;
            if (places != null) {
                places[getPlaceIndex(data.optInt("id"))].setDisconnectVisible(true);
            }
            reorderLayers();
            Gdx.graphics.requestRendering();
            busy = false;
        }
    };
}
