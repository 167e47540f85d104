/*
 * Runs the card-table screen. It builds scene2d actors for the seats, deck, table centre, hand and
 * overlays, and replays server messages as animations. show() maps each server command to a
 * JsonCallback and starts delayTimer. Every 0.1 s, delayTimer passes at most one queued message to
 * its callback, but only while busy, paused and paused2 are all false. Callbacks change the shared
 * GameController and animate actors, then clear busy directly or through clearTask on scheduler
 * once the animation time is over, so messages play one after another. layoutScreen redoes the
 * layout on resize, and hide() unregisters the callbacks and clears the stage.
 */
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
import app.network.JsonCallback;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.pelmelin.game101.controllers.GameController.GAME_STATE;
import com.pelmelin.game101.utils.Card.CARD_VIEW_TYPE;
import org.json.JSONArray;
import app.games.MainMenu;
import app.games.ResultOverlay;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import java.util.HashMap;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import app.widgets.AvatarLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.pelmelin.net.JsonIpServerConnector;
import com.pelmelin.utils.RSTCompositeButton;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.utils.RSTUserGroup;
import app.models.FriendEntry;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;

/**
 * Keeps all table state in package fields, so the anonymous callbacks, the card input listener and
 * the helper classes HintTimerTask, PlayCardAction, DrawCardRunnable and ResponseHandler can read
 * and change it. Each helper class is given this screen when it is created.
 */
public class GameScreen implements Screen {

    /**
     * Set before the screen is shown. show() copies it into the new controller's gameId and then
     * resets it to -1, so each value is used by one showing only.
     */
    public long gameId = -1L;

    /**
     * Gate for the message dispatcher started in show(): while it is true, no queued server
     * message is handed out. Most callbacks set it first and clear it in one of three places: at
     * the end of the call, in a delayed runnable, or through clearTask after their animation time.
     */
    boolean busy = false;
    /**
     * Second dispatch gate. It is raised while a card flies onto the table (playCard,
     * playListener) or back into the hand (returnCard), and lowered by a timer or action about
     * 0.05 s after that move.
     */
    boolean paused = false;
    /**
     * Third dispatch gate. dealCards raises it for the whole deal, and the sort tap area also
     * checks it, so the hand is not re-sorted mid-deal.
     */
    boolean paused2 = false;
    boolean animating = false;
    /**
     * Seat number whose shirt is in use for the card backs. updateShirt and a badge click set it,
     * and it moves back to the local seat when that seat empties.
     */
    int dealerPosition;
    public ScaledLabel scoreLabel;
    public ScaledLabel errorLabelTop;
    public ScaledLabel timerLabel;

    String message = "";
    JSONObject pendingData = null;
    /**
     * Either 1 or -1. Each card that lands on the table multiplies its random tilt by this value
     * and then flips it, so successive cards lean opposite ways.
     */
    int turnCount = 1;
    /**
     * Seconds a received smile takes to grow and drift before it is removed.
     */
    float animationDuration = 3.0F;
    /**
     * Seconds the arrow hint above the action button takes to move down 20 px. Private games
     * shorten it by 30%, like the durations below.
     */
    float dealSpeed = 1.2F;
    /**
     * Base deal step. dealCards and tableStateHandler wait 0.1 s per dealt card after the first,
     * plus twice this value; e.g. 5 cards at 0.5 give 0.4 + 1.0 = 1.4 s.
     */
    float animDelay = 0.5F;
    /**
     * Seconds for a card to slide into its fan slot in the hand; re-fanning the other cards uses
     * half of it.
     */
    float moveDuration = 0.3F;
    /**
     * Seconds for cards to fly back to the deck on shuffle and reset; resetCallback's clearTask
     * fires at 1.5 times this value.
     */
    float animDuration = 0.6F;
    /**
     * Spacing in seconds between the payout coins, in rank order, at round end.
     */
    float moveDuration2 = 0.5F;
    /**
     * Seconds for a played card to fly from the hand or a seat to the table centre.
     */
    float fastDuration = 0.3F;
    /**
     * Delay in seconds before the HintTimerTask scheduled by showWait runs.
     */
    float delaySeconds = 1.5F;
    /**
     * Fraction of the screen width that pulls the hand and the table band down from their base
     * height (layoutScreen uses originY instead).
     */
    float bottomMargin = 0.14F;
    /**
     * Card id of the hand card under the finger, -1 when none. touchDown sets it; touchUp and
     * resetCallback clear it.
     */
    int selectedIndex = -1;
    /**
     * Card actor for selectedIndex. It can change during a touch when the finger slides to a
     * neighbouring card.
     */
    Card selectedCard = null;
    /**
     * Position of the selected card within controller.sortedHand, not a card id. touchDragged
     * steps it left or right as the finger slides.
     */
    int dealCount = 0;
    /**
     * True once the finger has pulled the selected card upward far enough. From then on the card
     * follows the finger, and touchUp may play it.
     */
    boolean dragging = false;
    /**
     * True after the user taps a shirt badge, so updateShirt leaves the chosen shirt alone.
     * Cleared when the chooser's seat empties.
     */
    boolean hasSelection = false;
    /**
     * Shirt id of the current card backs. newGameHandler loads a special atlas when it is
     * shirt_rstyle.
     */
    String selectedShirtId = "shirt_classic";
    /**
     * Set from the game's tour_is_tg flag. It selects the champion background and makes leaveGame
     * go to the tour screen.
     */
    public boolean cameFromLobby = false;
    boolean leaving = false;
    /**
     * Time in ms of the last 'Wait for the timer' notice, so the back key repeats it at most once
     * every 3000 ms.
     */
    long lastWaitMessageTime = 0L;
    /**
     * Exponential ease used when a card moves into a hand slot.
     */
    Interpolation easing = new Interpolation.Exp(2.0F, 5.0F);
    /**
     * Holds the last five frame deltas; render steps the stage by their mean to smooth uneven
     * frames.
     */
    protected WindowedMean deltaMean = new WindowedMean(5);

    Image tableImage;
    /**
     * One badge per place index, 0 for the local player. A badge's name holds its seat's shirt id,
     * or is empty when none is known.
     */
    Image[] badges;
    Group tableGroup;
    ScaledLabel titleLabel;
    Image deckImage;
    Image championBackground;
    Image deckTopImage;
    Group deckGroup;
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
    /**
     * Created fresh in show() and set to null in hide(). Holds the hand, table and seat state that
     * all callbacks share.
     */
    public GameController controller;
    Timer turnTimer;
    Image timerImage;
    Timer dealTimer;
    ScaledLabel waitLabel;
    Random random;
    Image shadowImage;
    public BottomBar actionPanel;
    Card lastCard;
    Group handGroup;
    Image arrowImage;
    ScaledLabel infoLabel;
    ScaledLabel suitLabel;
    Group tableCardsGroup;
    Timer.Task turnTask;
    Image pointerImage;
    Image glowImage;

    // Listener: shows the received score if the player's setting allows it
    JsonCallback scoreListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            // The 'Count my score' preference defaults to true. This callback leaves busy
            // untouched, so it does not hold the queue.
            if (game.getController().getPreferences().getBoolean("Count my score", true)) {
                actionPanel.showCount(data.optInt("s"));
            }
        }
    };

    public JsonCallback gameListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            // Refreshes the money readout in the action panel without touching busy.
            updateTimer();
        }
    };
    /**
     * The six seats, by place index. Index 0 is the local player and lives inside actionPanel; 1
     * to 5 run across the top. The array is null before the game message arrives and after
     * showLoading, which is why many callbacks test it.
     */
    RSTGamePlace[] places;
    float cardHeight;
    float cardWidth;
    /**
     * Bottom edge of the table band; the hand lies below it and the seats above.
     */
    public float bottomY;
    /**
     * Height of the table band between bottomY and the top seats.
     */
    float handHeight;
    /**
     * The application listener cast to MainGame, taken when the screen object is built.
     */
    com.pelmelin.MainGame game = (MainGame) Gdx.app.getApplicationListener();
    /**
     * Seat-number labels. Index 0 is left empty; 1 to 5 match places 1 to 5.
     */
    ScaledLabel[] seatLabels;
    ScaledLabel discardLabel;

    // Listener: sets up the table when a game is opened
    JsonCallback gameStartListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            // Set and cleared within this call, so the next message can follow as soon as this
            // setup finishes.
            busy = true;
            // Takes the loading spinner off before the new game is set up.
            hideOverlay();
            // The deck size defaults to 52 when absent. The password is passed both as a presence
            // flag and as its text.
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
            // The local player's seat. assignSeats and every hand lookup depend on it.
            controller.currentPlayer = data.optInt("position");
            cameFromLobby = data.optBoolean("tour_is_tg", false);
            // The champion background is built once, sent to the back, and replaces the normal
            // background and overlay images.
            if (cameFromLobby && championBackground == null) {
                championBackground = new Image(game.getController().getAtlas8888().findRegion("bg_champ"));
                championBackground.setSize(game.getController().getWidth() * 1.1f, game.getController().getHeight() * 1.1f);
                game.stage.addActor(championBackground);
                championBackground.setZIndex(0);
                game.getController().getBackgroundImage().remove();
                game.getController().getOverlayImage().remove();
            }
            // A password marks the game as ranked, which makes buildPasswordGroup show the
            // password banner.
            if (data.has("password")) {
                controller.isRanked = true;
                controller.roomName = data.optString("password");
            }
            // Private games shorten six durations by 30% in place; e.g. fastDuration 0.3 s becomes
            // 0.21 s and animDuration 0.6 s becomes 0.42 s.
            if (controller.isPrivate) {
                animDelay *= 0.7f;
                dealSpeed *= 0.7f;
                moveDuration *= 0.7f;
                moveDuration2 *= 0.7f;
                fastDuration *= 0.7f;
                animDuration *= 0.7f;
            }
            controller.loadAtlas("", true);
            // Every player starts with code 3. turnListener treats 3 as "both timers stopped", and
            // getCardY draws the hand lowered for it.
            controller.trickOrder = new int[controller.playerCount];
            for (int i = 0; i < controller.playerCount; i++) {
                controller.trickOrder[i] = 3;
            }
            // Seat size is 17% of the width on phones and 13% on tablets. It is 11% whenever
            // width/height is 0.75 or more, overriding the tablet value; e.g. a 720 px wide phone
            // gets 122.4 px.
            float placeSize = game.getController().getWidth() * 0.17f;
            if (game.getPlatformHost().isTablet()) {
                placeSize = game.getController().getWidth() * 0.13f;
            }
            if (game.getController().getWidth() / game.getController().getHeight() >= 0.75f) {
                placeSize = game.getController().getWidth() * 0.11f;
            }
            // The action panel is 1.25 seats tall. It must exist before createPlaces, which adds
            // place 0 to it, and before buildSmilePanel, which sizes from its height.
            actionPanel = new BottomBar(game.getController().getWidth(), 1.25f * placeSize, game.getController().getPreferences().getBoolean("actionButton", false));
            actionPanel.reset();
            game.stage.addActor(actionPanel);
            buildCoinBar();
            if (controller.isSpectator) {
                buildScoreLabels();
            }
            // Seats are created and mapped to players before the table is built, because the build
            // steps below read places, bottomY and handHeight.
            createPlaces(controller.playerCount, placeSize);
            assignSeats(controller.currentPlayer);
            buildSmilePanel();
            loadSmileTextures();
            buildPasswordGroup();
            if (!controller.isSpectator) buildInviteButton();
            // In landscape the hand sits 0.8 card heights higher instead of 0.4.
            // handHeight is whatever remains above bottomY minus two place heights.
            if (game.getPlatformHost().isLandscape()) {
                bottomY = game.getController().getHeight() * 0.3f * controller.cardScale - bottomMargin * game.getController().getWidth() + controller.cardHeight * 0.8f;
                handHeight = game.getController().getHeight() - bottomY - (places[1].getHeight() * 2.0f);
            } else {
                bottomY = game.getController().getHeight() * 0.3f * controller.cardScale - bottomMargin * game.getController().getWidth() + controller.cardHeight * 0.4f;
                handHeight = game.getController().getHeight() - bottomY - (places[1].getHeight() * 2.0f);
            }
            // buildProfileGroup reads centerGroup, deckCard and infoLabel from buildTable, and
            // buildWinPoints reads deckCard, so this order must hold.
            buildTable();
            buildProfileGroup();
            buildWinPoints();
            if (controller.isSpectator) footerLabel.setVisible(true);
            controller.sortByRank = game.getController().getPreferences().getBoolean("valueSort", false);
            controller.reversed = game.getController().getPreferences().getBoolean("turnSort", false);
            // Records the game and seat in preferences with inGame true. leaveGame and
            // leaveTableHandler set them back to -1, -1 and false.
            game.getController().getPreferences().putLong("currentGame", controller.gameId).putInteger("currentPosition", controller.currentPlayer).flush();
            game.logger.info("Set inGame true");
            game.getController().getPreferences().putBoolean("inGame", true);
            game.getController().getPreferences().flush();
            // layoutScreen recomputes bottomY and handHeight from originY with its own factors, so
            // the values above only serve the build steps.
            layoutScreen(game.getController().getWidth(), game.getController().getHeight());
            busy = false;
        }
    };
    JsonCallback disconnectListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            busy = true;
            // Shows the 'dis' count from the message on the trash button's label.
            actionPanel.chipPanel.trashCountLabel.setText("" + data.optInt("dis"));
            reorderLayers();
            Gdx.graphics.requestRendering();
            busy = false;
        }
    };
    JsonCallback playerJoinListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            busy = true;
            // The user JSON and shirt JSON are stored by seat id first. updateShirt,
            // countLeveledPlayers and playerLeaveListener can then read them even while places is
            // null.
            JSONObject user = data.optJSONObject("user");
            controller.seats.put(data.optInt("id"), user);
            JSONObject shirt = data.optJSONObject("shirt");
            controller.pendingCards.put(data.optInt("id"), shirt);
            if (places != null) {
                // Only one update applies per message, checked in this order: a new score for the
                // same user only updates the badge, then a new frame, then a new power level.
                // Anything else refills place 0 in full.
                if (user.optLong("id") == places[0].userId && user.optLong("score") != places[0].timestamp) {
                    places[0].updateBadge(user.optLong("score"));
                } else if (user.optLong("id") == places[0].userId && !user.optString("achieve").equals(places[0].frameName)) {
                    places[0].setFrame(user.optString("achieve"));
                } else if (user.optLong("id") == places[0].userId && user.optInt("pw", 0) != places[0].powerLevel) {
                    places[0].setPowerLevel(user.optInt("pw", 0));
                } else {
                    boolean fresh = false;
                    // A 'dtp' date later than the server's date marks the user fresh: the bonus
                    // counter in controller.atlas goes up, and outside tour games the bonus row
                    // shows +100%. An unparsable date, such as an empty string, throws
                    // ParseException and leaves fresh false.
                    DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    try {
                        fresh = sdf.parse(user.optString("dtp")).after(game.getServerConnector().serverDate);
                        if (fresh) {
                            controller.atlas++;
                            bonusLabel.setText("+100%");
                            bonusGroup.setVisible(!cameFromLobby);
                            reconnectIfNeeded();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Place 0 gets the connector's own user id rather than the one in the message.
                    places[0].setPlayer(
                            user.optString("name"),
                            user.optString("avatar"),
                            user.optString("frame"),
                            user.optString("achieve"),
                            game.getServerConnector().userId,
                            user.optLong("score"),
                            user.optInt("pw", 0),
                            fresh,
                            null, null
                    );
                }
            }
            // Applies the shirt to badges and card backs. The 'swap' flag is passed on, so
            // updateShirt only re-marks the best shirt.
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
            // The message carries the local player's new seat. The seat is saved, the seat labels
            // are rebuilt through assignSeats, and every other known seat is redrawn in its new
            // place.
            controller.currentPlayer = data.optInt("id");
            game.getController().getPreferences().putInteger("currentPosition", controller.currentPlayer);
            game.getController().getPreferences().flush();
            resetNames(data.optInt("id"));
            // Seats other than the local one are redrawn from controller.seats. A seat whose JSON
            // is null is treated as empty.
            for (int seatId : (Set<Integer>) controller.seats.keySet()) {
                JSONObject seat = (JSONObject) controller.seats.get(seatId);
                if (seatId != controller.currentPlayer) {
                    int placeIdx = getPlaceIndex(seatId);
                    if (seat != null) {
                        boolean fresh = false;
                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        try {
                            // A fresh user raises the bonus counter. The +50% row shows only when
                            // the connector is not flagged serverAhead and the game is not a tour
                            // game.
                            fresh = sdf.parse(seat.optString("dtp")).after(game.getServerConnector().serverDate);
                            if (fresh) {
                                controller.atlas++;
                                if (!game.getServerConnector().serverAhead) {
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
                            // The stored shirt is reapplied with visible true, so updateShirt only
                            // moves the highlight.
                            JSONObject shirt = (JSONObject) controller.pendingCards.get(seatId);
                            updateShirtSlot(shirt, seatId, seat, true);
                        }
                    } else if (placeIdx != 0 && places != null) {
                        if (places[placeIdx].crownIcon.isVisible()) controller.atlas--;
                        if (controller.atlas < 1) {
                            bonusLabel.setText("+50%");
                            bonusGroup.setVisible(false);
                        }
                        places[placeIdx].reset();
                        badges[placeIdx].setVisible(false);
                        badges[placeIdx].setName("");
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
            // The dialog does not block, and busy is cleared right after it opens, so later
            // messages keep flowing while the user decides. Only a confirm sends 'player_swap'
            // with the requesting seat id; cancel sends nothing.
            game.getPlatformHost().showConfirmDialog(new ConfirmListener() {

                @Override
                public void onConfirm() {

                    try {
                        JSONObject confirm = new JSONObject();
                        confirm.put("id", data.optInt("id"));
                        game.getServerConnector().send("player_swap", confirm);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {

                }
            }, game.getLocalization().getFormatted("Player swap", ((JSONObject) controller.seats.get(data.optInt("id"))).optString("name")), game.getLocalization().get("Yes"), game.getLocalization().get("No"), true);
            reorderLayers();
            Gdx.graphics.requestRendering();
            busy = false;
        }
    };
    JsonCallback playerUpdateListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            busy = true;
            // getPlaceIndex returns 0 for an unknown seat, so a message for an unseated id updates
            // the local place.
            int placeIdx = getPlaceIndex(data.optInt("id"));
            JSONObject user = data.optJSONObject("user");
            controller.seats.put(data.optInt("id"), user);
            JSONObject shirt = data.optJSONObject("shirt");
            controller.pendingCards.put(data.optInt("id"), shirt);
            if (user != null) {
                if (places != null) {
                    // Same order of checks as playerJoinListener, but the score-only and
                    // power-only branches return early. They restack and clear busy themselves
                    // because the common tail is skipped; a frame change falls through to the
                    // tail.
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
                        // Full refresh: the fresh check works as in playerLeaveListener, and
                        // reconnectIfNeeded runs when the user is fresh.
                        boolean fresh = false;
                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        try {
                            fresh = sdf.parse(user.optString("dtp")).after(game.getServerConnector().serverDate);
                            if (fresh) {
                                controller.atlas++;
                                if (!game.getServerConnector().serverAhead) {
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
                    if (places[placeIdx].crownIcon.isVisible()) controller.atlas--;
                    if (controller.atlas < 1) {
                        bonusLabel.setText("+50%");
                        bonusGroup.setVisible(false);
                        hideInfoIfNeeded();
                    }
                    places[placeIdx].reset();
                    badges[placeIdx].setVisible(false);
                    badges[placeIdx].setName("");
                    // The glow's name holds a place index as decimal text. Any other non-null name
                    // makes parseInt throw.
                    if (glowImage.getName() != null) {
                        if (Integer.parseInt(glowImage.getName()) == placeIdx) {
                            glowImage.setVisible(false);
                        }
                    }
                    // A swap keeps badges and the chosen shirt as they are. Otherwise badges hide
                    // when fewer than two shirt owners remain. If the leaving seat held the chosen
                    // shirt, the choice returns to the local player and lastDealTime becomes the
                    // local user id.
                    if (!data.has("swap")) {
                        if (countLeveledPlayers() < 2) {
                            for (int i = 0; i < 6; i++) badges[i].setVisible(false);
                            glowImage.setVisible(false);
                        }
                        if (dealerPosition == data.optInt("id")) {
                            glowImage.setVisible(false);
                            hasSelection = false;
                            selectedShirtId = "shirt_classic";
                            dealerPosition = controller.currentPlayer;
                            lastDealTime = game.getServerConnector().userId;
                        }
                    }
                    // With swap true only the highlight moves; otherwise the best remaining shirt
                    // is reloaded.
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
                // "p_off" (the player went off) shows the place's disconnect marker. "p_on" hides it.
                places[getPlaceIndex(data.optInt("id"))].setDisconnectVisible(true);
            }
            reorderLayers();
            Gdx.graphics.requestRendering();
            busy = false;
        }
    };
    /**
     * Holds the user id of the player whose shirt was chosen. updateShirtSlot compares it with
     * places[i].userId to pick which matching badge glows.
     */
    long lastDealTime;
    JsonCallback playerReadyOnListener = new JsonCallback() {
        @Override
        public void onResult(String cmd, JSONObject data) {
            busy = true;
            if (places != null) {
                // 'p_on' hides the disconnect marker again; an unknown id maps to place 0.
                places[getPlaceIndex(data.optInt("id"))].setDisconnectVisible(false);
            }
            reorderLayers();
            Gdx.graphics.requestRendering();
            busy = false;
        }
    };
	/**
	 * Full-screen layer holding the smile board. It stays hidden until opened and closes on a
	 * pick, the cancel button or a tap outside.
	 */
	public Group dialogGroup;
	/**
	 * True between tour_game_start and tour_game_stop. Outside the START state, the back key then
	 * shows 'You cannot leave' instead of leaving.
	 */
	boolean cannotLeave;

	ScaledLabel headerBar;
	public ScaledLabel messageLabel;
	ScaledLabel bottomLabel, scoreLabel2, balanceLabel, moneyLabel, hintLabel, coinIcon;
	Image bottomBar, frameImage, directionTop;

	Group avatarGroup, cardGroup, bannerGroup, centerGroup;
	Table mainTable;
	Image avatarFrame, avatarImage;
	Card deckCard;
	LabelCompositeButton chipView;
	Timer.Task clearTask;
	/**
	 * Set through setInteractive. While true, the back key only shows a wait notice, touchUp
	 * returns cards instead of playing them, and the half-time wait prompt is skipped.
	 */
	boolean autoPlayPending = false;
	/**
	 * Shared timer for clearTask. Each server callback that schedules clearTask clears it first,
	 * so only the latest clearTask is pending.
	 */
	Timer scheduler = new Timer();
	/**
	 * Runs one delayed check, either the wait prompt or the action hint. turnStartHandler,
	 * animateCardHighlight and turnListener clear it first.
	 */
	Timer refreshTimer;
	/**
	 * Drives the message dispatcher created in show(); hide() clears it.
	 */
	Timer delayTimer;

	/**
	 * Leaves busy untouched, so it does not hold the queue. Nothing happens when the 'Show smiles'
	 * preference (default true) is off.
	 */
	JsonCallback smileHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			if (game.getController().getPreferences().getBoolean("Show smiles", true)) {

				int rid = json.optInt("p");
				int smileId = json.optInt("id");
				String atlasName = json.optString("a");

				int placeIndex = getPlaceIndex(rid);
				if (places != null) {
					// An older smile from the same player is removed first, so one smile shows per
					// seat.
					if (places[placeIndex].findActor("smile" + rid) != null) {
						places[placeIndex].findActor("smile" + rid).remove();
					}
					// The atlas region is the fallback. A PNG from the set folder named in 'a'
					// replaces it when it loads; any failure keeps the region.
					TextureRegion tmpRegion = game.getController().getAtlas8888().findRegion("smilie_" + smileId + "_");

					String filePath = "smile_" + smileId;
					// Ids under 10 are zero-padded, e.g. 7 gives smile_07.
					if (smileId < 10) {
						filePath = "smile_0" + smileId;
					}
					try {
						Texture tmpTexture = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + atlasName + "/" + filePath + ".png"), true);
						tmpTexture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
						tmpRegion = new TextureRegion(tmpTexture);
					} catch (Exception e) {
					}
					if (places != null && tmpRegion != null && placeIndex > -1 && places[placeIndex].isVisible()) {
						Actor smileActor = new Image(tmpRegion);
						// Starts inset by 12.5% of the place width, at 75% of that width, with
						// height 1.1153846 times the width.
						smileActor.setBounds(places[placeIndex].getWidth() * .125f, places[placeIndex].getWidth() * .125f, places[placeIndex].getWidth() * .75f, places[placeIndex].getWidth() * .75f * 1.1153846f);
						smileActor.setName("smile" + rid);
						smileActor.setZIndex(3000);
						// Grows to 1.6× over animationDuration while moving so the grown image
						// stays centred in the place, then a custom action removes it.
						smileActor.addAction(sequence(parallel(
							scaleTo(1.6f, 1.6f, animationDuration),
							moveTo((places[placeIndex].getWidth() - smileActor.getWidth() * 1.6f) * .5f,
								(places[placeIndex].getWidth() - smileActor.getWidth() * 1.6f) * .5f, animationDuration)),
							new Action() {
								@Override
								public boolean act(float delta) {
									smileActor.remove();
									actor = null;
									return true;
								}
							}));
						smileActor.setTouchable(Touchable.disabled);
						places[placeIndex].addActor(smileActor);
					}
				}
			}
		}
	};
	/**
	 * 'game_public': hides the password banner and clears isRanked. layoutScreen then stops
	 * centring the banner, and resetCallback no longer shows it.
	 */
	JsonCallback resultsHiddenHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			bannerGroup.setVisible(false);
			controller.isRanked = false;
			reorderLayers();
			Gdx.graphics.requestRendering();
			busy = false;
		}
	};
	/**
	 * 'tour_game_stop': lets the back key leave again.
	 */
	JsonCallback roundEndHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			cannotLeave = false;
			busy = false;
		}
	};
	/**
	 * 'tour_start_timer': restarts every occupied seat's green timer for the whole timeout. The
	 * timeout comes in ms, e.g. 15000 gives 15 frames.
	 */
	JsonCallback turnTimeoutHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			int timeoutMs = json.optInt("timeout");
			if (places != null) {
				for (int i = 0; i < 6; i++) {
					RSTGamePlace place = places[i];
					if (place.playerId != -1) {
						place.greenTimer.stop(place.greenFrame, true);
						places[i].blueTimer.stop(places[i].redFrame, true);
						places[i].greenTimer.setFrameCount(timeoutMs / 1000);
						places[i].greenTimer.start(places[i].greenFrame);
					}
				}
			}
			// State returns to READY_GAME, and an alert plays at half volume when sound is on.
			controller.state = GAME_STATE.READY_GAME;
			if (game.getSoundAssets().soundOn) {
				game.getSoundAssets().timeToAct.play(.5f);
			}
			// busy is cleared only in this delayed runnable, so no queued message is dispatched
			// during the countdown. The delay uses whole seconds, e.g. 15500 ms waits 15 s. The
			// second alert vibrates only when musicOn is set.
			game.stage.addAction(Actions.delay(timeoutMs / 1000, Actions.run(new Runnable() {
				@Override
				public void run() {
					if (game.getSoundAssets().soundOn) {
						game.getSoundAssets().timeToAct.play(.5f);
					}
					if (game.getSoundAssets().musicOn) {
						Gdx.input.vibrate(500);
					}
					busy = false;
				}
			})));
			reorderLayers();
			Gdx.graphics.requestRendering();
		}
	};
	/**
	 * 'tour_score': shows the scores of seats 0 and 1 between their names. A name too wide for its
	 * label gets an ellipsis; otherwise the label shrinks to the text's width.
	 */
	JsonCallback scoreUpdateHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			scoreLabel2.setText(" " + json.optInt("0") +
				" : " + json.optInt("1") + " ");

			bottomLabel.setText(places[getPlaceIndex(0)].nameLabel.getText());
			if (bottomLabel.getPrefWidth() > bottomLabel.getWidth()) {
				bottomLabel.setEllipsis(true);
			} else {
				bottomLabel.setWidth(bottomLabel.getPrefWidth());
			}
			coinIcon.setText(places[getPlaceIndex(1)].nameLabel.getText());
			if (coinIcon.getPrefWidth() > coinIcon.getWidth()) {
				coinIcon.setEllipsis(true);
			} else {
				coinIcon.setWidth(coinIcon.getPrefWidth());
			}

			scoreLabel2.setAlignment(game.getPlatformHost().isLandscape() ? Align.right : Align.bottom);
			// In landscape the row is built leftward from the header's right edge:
			// coinIcon, then the score, then bottomLabel. Otherwise the score is centred, with
			// bottomLabel on its left and coinIcon on its right.
			if (game.getPlatformHost().isLandscape()) {
				coinIcon.setPosition(headerBar.getRight() - coinIcon.getWidth(), game.getController().getHeight() - game.getController().getOriginY() * .1f);
				scoreLabel2.setPosition(coinIcon.getX() - scoreLabel2.getWidth(), coinIcon.getY());
				bottomLabel.setPosition(scoreLabel2.getX() - bottomLabel.getWidth(), coinIcon.getY());
			} else {
				scoreLabel2.setPosition((game.getController().getWidth() - scoreLabel2.getWidth()) * .5f,
					game.getController().getHeight() - game.getController().getOriginY() * .1f);
				bottomLabel.setPosition(scoreLabel2.getX() - bottomLabel.getWidth(), scoreLabel2.getY());
				coinIcon.setPosition(scoreLabel2.getRight(), scoreLabel2.getY());
			}
			scoreLabel2.setVisible(true);
			bottomLabel.setVisible(true);
			coinIcon.setVisible(true);

			busy = false;
		}
	};
	/**
	 * 'game_ready': like the tour timer, but each seat's green timer runs two frames short of the
	 * timeout, e.g. 20000 ms gives 18.
	 */
	JsonCallback turnStartHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			int timeoutMs = json.optInt("timeout");
			if (places != null) {
				for (int i = 0; i < 6; i++) {
					RSTGamePlace place = places[i];
					if (place.playerId != -1) {
						place.greenTimer.stop(place.greenFrame, true);
						places[i].blueTimer.stop(places[i].redFrame, true);
						places[i].greenTimer.setFrameCount(timeoutMs / 1000 - 2);
						places[i].greenTimer.start(places[i].greenFrame);
					}
				}
			}
			controller.state = GAME_STATE.READY_GAME;

			// once half of the own turn time has run out, show the wait prompt
			if (refreshTimer == null) {
				refreshTimer = new Timer();
			}
			refreshTimer.clear();
			// The check fires after half of place 0's frame count, in seconds, read now. At that
			// point the wait prompt appears only if that timer is still running and past halfway.
			refreshTimer.scheduleTask(new Timer.Task() {
				@Override
				public void run() {
					try {
						if (places[0].greenTimer.isRunning()) {
							if (places[0].greenTimer.currentFrame + 1 >= places[0].greenTimer.frameCount * .5f && !autoPlayPending) {
								showWait(true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, places[0].greenTimer.frameCount * .5f);
			if (chipView != null) {
				chipView.setVisible(false);
			}
			reorderLayers();
			Gdx.graphics.requestRendering();
			busy = false;

		}
	};
	/**
	 * 'ready_timeout': clears the saved game, rebuilds the loading view and switches to the lobby
	 * screen.
	 */
	JsonCallback leaveTableHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			showLoading();
			game.getController().getPreferences().putLong("currentGame", -1);
			game.getController().getPreferences().putInteger("currentPosition", -1);
			game.getController().getPreferences().putBoolean("inGame", false);
			game.getController().getPreferences().flush();
			game.setScreen(game.lobbyScreen);
			Gdx.graphics.requestRendering();
			busy = false;
		}
	};
	/**
	 * 'btn_ready_on': hides the spectator footer and the invite button, then shows the Ready
	 * action and the ready prompt.
	 */
	JsonCallback readyPromptHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			footerLabel.setVisible(false);
			if (chipView != null) {
				chipView.setVisible(false);
			}
			actionPanel.showAction("Ready");
			showWait(false);
			reorderLayers();
			Gdx.graphics.requestRendering();
			busy = false;
		}
	};
	/**
	 * 'btn_ready_off': returns to waiting. The panel is reset and check marks and green timers go
	 * off. The invite button and spectator footer show only while a visible seat is empty.
	 */
	JsonCallback waitStateHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			autoPlayPending = false;
			if (actionPanel != null) {
				actionPanel.reset();
			}
			if (places != null) {
				for (int i = 0; i < 6; i++) {
					places[i].setCheckVisible(false);
				}
				for (int i = 0; i < 6; i++) {
					RSTGamePlace place = places[i];
					if (place.playerId != -1) {
						place.greenFrame.setVisible(false);
						places[i].greenTimer.stop(places[i].greenFrame, true);
					}
				}
			}

			if (chipView != null) {
				if (countEmptySeats() > 0) {
					chipView.setVisible(true);
				}
			}
			if (controller.isSpectator && countEmptySeats() > 0) {
				footerLabel.setVisible(true);
			}
			controller.state = GAME_STATE.WAIT;
			reorderLayers();
			Gdx.graphics.requestRendering();
			busy = false;

		}
	};
	/**
	 * 'ready_on': marks the seat ready and stops its timer. For the local seat the state becomes
	 * I_READY.
	 */
	JsonCallback playerReadyHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			if (places != null) {
				places[getPlaceIndex(json.optInt("id"))].setCheckVisible(true);
				places[getPlaceIndex(json.optInt("id"))].greenTimer.stop(places[getPlaceIndex(json.optInt("id"))].greenFrame, true);
				if (controller.currentPlayer == json.optInt("id")) {
					controller.state = GAME_STATE.I_READY;
				}
			}
			reorderLayers();
			Gdx.graphics.requestRendering();
			busy = false;

		}
	};
	/**
	 * 'ready_off': removes the ready mark and clears autoPlayPending.
	 */
	JsonCallback playerUnreadyHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			autoPlayPending = false;
			if (places != null) {
				places[getPlaceIndex(json.optInt("id"))].setCheckVisible(false);
			}

			reorderLayers();
			Gdx.graphics.requestRendering();
			busy = false;
		}
	};
	/**
	 * 'game_start': busy stays set until clearTask runs 2 s later, while the bet chips fly into
	 * the bank.
	 */
	JsonCallback newGameHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			autoPlayPending = false;
			setInteractive(false);

			for (int i = 0; i < 6; i++) {
				badges[i].setVisible(false);
			}
			// The shirt_rstyle back needs its own atlas, loaded with the suffix '_shirt_rstyle';
			// other shirts use the plain atlas.
			if (selectedShirtId.equals("shirt_rstyle")) {
				controller.loadAtlas("_" + selectedShirtId, true);
			} else {
				controller.loadAtlas("", false);
			}
			// checkOnly false: the best shirt among the players is chosen and its texture loaded,
			// unless the user picked one.
			updateShirt(false);
			deckCard.setViewType(CARD_VIEW_TYPE.BACKGROUND);
			glowImage.setVisible(false);
			for (int i = 0; i < 6; i++) {
				RSTGamePlace place = places[i];
				if (place.playerId != -1) {
					place.greenTimer.stop(place.greenFrame, true);
				}
			}
			if (controller.isRanked) {
				bannerGroup.setVisible(false);
			}

			if (chipView != null && chipView.isVisible()) {
				chipView.setVisible(false);
			}
			controller.sortByRank = game.getController().getPreferences().getBoolean("valueSort", false);
			controller.reversed = game.getController().getPreferences().getBoolean("turnSort", false);
			actionPanel.chipPanel.trashButton.setTouchable(Touchable.enabled);
			controller.state = GAME_STATE.START;
			// Sets the direction marker to its false look at once and sets controller.ready to
			// false.
			showDirection(false, 0);
			// Players see one bet chip per seat fly to the bank and their balance refreshed;
			// spectators skip both.
			if (!controller.isSpectator) {
				for (int i = 0; i < controller.playerCount; i++) {
					showDollarBonus(i);
				}
				updateTimer();
			}
			scheduler.clear();
			scheduler.scheduleTask(clearTask, 2f);
		}
	};
	/**
	 * 'hand': rebuilds slotIndex with the new card ids, last listed first, skipping ids already
	 * held. E.g. cards [5, 9, 12] with 9 held gives slotIndex [12, 5] and totalCards 2. slotIndex
	 * holds 52 entries, so at most 52 new ids fit.
	 */
	JsonCallback deckStateHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			for (int i = 0; i < 52; i++) {
				controller.slotIndex[i] = -1;
			}
			controller.totalCards = 0;
			JSONArray cardIds = json.optJSONArray("cards");
			for (int i = cardIds.length() - 1; i > -1; i--) {
				int cardId = cardIds.optInt(i);
				if (!controller.hasCard(cardId)) {
					controller.slotIndex[controller.totalCards++] = cardId;
				}
			}
			reorderLayers();
			Gdx.graphics.requestRendering();
			busy = false;
		}
	};
	/**
	 * 'order': the seat list for the coming deal. Its length is the number of cards dealCards will
	 * hand out.
	 */
	JsonCallback playerIdsHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;

			controller.historyJson = (json.optJSONArray("ids"));
			controller.trickCount = controller.historyJson.length();

			reorderLayers();
			Gdx.graphics.requestRendering();
			busy = false;

		}
	};
	/**
	 * 'turn': deals the pending cards, then lays out the table cards that are not already held.
	 */
	JsonCallback tableStateHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {
			busy = true;
			controller.roundIndex = json.optInt("deck");
			// dealCards runs only while an 'order' list is waiting.
			if (controller.trickCount > 0) {
				dealCards();
			}
			if (json.has("table")) {
				JSONArray tableCards = json.optJSONArray("table");
				for (int i = 0; i < tableCards.length(); i++) {
					int t = tableCards.optInt(i);
					if (!controller.hasCard(t)) {
						Card tmp = new Card(t, controller);
						tmp.setViewType(CARD_VIEW_TYPE.SIMPLE);
						controller.cardCache.put(t, tmp);
						tmp.state = 2;
						int index = controller.placeCard(t);
						// Random tilt of 0 to 29 degrees, signed by turnCount. Offsets run from
						// -12 to +11.9 units scaled by originY/480, e.g. about 12 px either way at
						// originY 480.
						int ang = turnCount * random.nextInt(30);
						float dx = (random.nextInt(240) / 10f - 12f) * (game.getController().getOriginY() / 480f);
						float dy = (random.nextInt(240) / 10f - 12f) * (game.getController().getOriginY() / 480f);
						turnCount *= -1;
						controller.placedPositions[index].x = dx;
						controller.placedPositions[index].y = dy;
						controller.placedPositions[index].angle = ang;

						// shift the scaled card so that the rotation turns it around its center
						dx += (float) (tmp.getWidth() * .5f * controller.sizeRatio * (1 - Math.cos(Math.toRadians(ang))) + tmp.getHeight() * .5f * controller.sizeRatio * Math.sin(Math.toRadians(ang)));
						// Both correction terms are the gap between turning the scaled card about
						// its bottom-left origin and about its centre; both are 0 at 0 degrees.
						dy += (float) (tmp.getHeight() * .5f * controller.sizeRatio * (1 - Math.cos(Math.toRadians(ang))) - tmp.getWidth() * .5f * controller.sizeRatio * Math.sin(Math.toRadians(ang)));
						tmp.setScale(controller.sizeRatio);
						tmp.setPosition((centerGroup.getWidth() - tmp.getWidth() * controller.sizeRatio) * .5f + dx,
							(centerGroup.getHeight() - tmp.getHeight() * controller.sizeRatio) * .5f + dy);
						tmp.setRotation(ang);
						centerGroup.addActor(tmp);
					}
				}
			}
			// Waits as long as dealCards does: 0.1 s per dealt card after the first plus twice
			// animDelay. trickCount still holds the old value here, because dealCards resets it
			// only in a delayed action.
			scheduler.clear();
			scheduler.scheduleTask(clearTask, .1f * (controller.trickCount - 1) + animDelay * 2);
		}
	};
	/**
	 * 'reverse': plays one of three sounds and flips the direction marker, 0.2 s per half.
	 */
	JsonCallback playSoundHandler = new JsonCallback() {
		@Override
		public void onResult(String l, JSONObject json) {

			if (game.getSoundAssets().soundOn) {
				((Sound) game.getSoundAssets().reverse.get(random.nextInt(3) + 1)).play();
			}
			showDirection(json.optBoolean("r"), .2f);

		}
	};

    // Background and UI elements
    Image background;
    Image netStatusIndicator;
    Group overlayGroup;
    public MainMenu chatWindow;
    LabelCompositeButton overlay;

    Group backGroup;
    Table friendsTable;
    public ResultOverlay achievementsButton;

    /**
     * 'shuffle': every table card except 'last' flies back to the deck and is removed, adding one
     * to the deck counter each. 'last' keeps its offset and becomes the only table card. busy
     * clears through clearTask just after animDuration.
     */
    JsonCallback dealListener = new JsonCallback() {
        @Override
        public void onResult(String route, JSONObject data) {
            busy = true;
            float x = 0, y = 0, angle = 0;
            int last = data.optInt("last");
            if (game.getSoundAssets().soundOn)
                ((Sound) game.getSoundAssets().discardToDeck.get(random.nextInt(3)+1)).play();
            for (int i = 0; i < controller.placedCount; i++) {
                if(controller.placedCards[i]!=last) {
                    // The cache entry for this id is set to null as the actor leaves the table.
                    com.pelmelin.game101.utils.Card deal= controller.getCard(controller.placedCards[i]);
                    controller.cardCache.put(controller.placedCards[i], null);
                    // Align value 12 is bottomLeft, the same corner that stage positions use.
                    deal.setOrigin(12);
                    // Converts from centerGroup to stage coordinates before reparenting, so the
                    // card does not jump.
                    deal.setPosition(centerGroup.getX() + deal.getX(), centerGroup.getY() + deal.getY());
                    game.stage.addActor(deal);
                    centerGroup.setZIndex(1000);
                    if (game.reconnectPanel.isVisible())
                        game.reconnectPanel.setZIndex(1000);
                    if (achievementsButton != null && actionPanel != null && actionPanel.chipPanel.discardRequested)
                        achievementsButton.setZIndex(1000);
                    if (dialogGroup.isVisible())
                        dialogGroup.setZIndex(1000);
                    if (game.stage.getRoot().findActor("achievements") != null)
                        game.stage.getRoot().findActor("achievements").setZIndex(1000);
                    deal.clearListeners();
                    deal.clearActions();
                    deal.addAction(sequence(parallel(rotateTo(deckCard.getRotation(), animDuration), moveTo(deckCard.getX(), deckCard.getY(), animDuration),
                            scaleTo(controller.handScale, controller.handScale, animDuration)), removeActor()));
                    // The counter text must stay a plain integer for this parse.
                    infoLabel.setText("" + (Integer.parseInt(infoLabel.getText().toString()) + 1));
                    infoLabel.setVisible(true);
                } else {
                    x=controller.placedPositions[i].x;
                    y=controller.placedPositions[i].y;
                    angle=controller.placedPositions[i].angle;
                }
            }
            // The deck image reappears 0.05 s before the cards arrive.
            game.stage.addAction(delay(animDuration-0.05f, run(new Runnable() {
                @Override
                public void run () {
                    deckCard.setVisible(true);
                }
            })));

            controller.placedCards = new int[52];
            controller.placedPositions = new GameController.CardPosition[52];
            controller.placedPositions = new GameController.CardPosition[52];
            for (int i = 0; i < 52; i++) {
                controller.placedPositions[i] = new GameController.CardPosition();
                controller.placedPositions[i].x = 0;
                controller.placedPositions[i].y = 0;
                controller.placedPositions[i].angle = 0;
            }
            controller.placedCount = 0;
            // The kept card is placed again in the fresh arrays with its old offset and angle.
            int choosen = controller.placeCard(last);
            controller.placedPositions[choosen].x = x;
            controller.placedPositions[choosen].y = y;
            controller.placedPositions[choosen].angle = angle;
            scheduler.clear();
            scheduler.scheduleTask(clearTask,animDuration+0.01f);
        }
    };

    /**
     * 'mode': sets each player's code from the keys '0', '1', and so on, and drives timers,
     * prompts and hints. Codes 2 and 3 stop both timers, and 2 also plays the skip icon. 6
     * restarts the green timer, turns the arrow and offers 'Take' to the local player. 7 starts
     * the blue timer and offers 'Pass'; 8 starts the blue timer and asks for a suit.
     */
    JsonCallback turnListener = new JsonCallback() {
        @Override
        public void onResult(String route, JSONObject data) {
            busy = true;
            // Cancels any wait prompt still pending from the previous turn.
            if(refreshTimer!=null) refreshTimer.clear();
            actionPanel.reset();
            for (int i = 0; i < controller.playerCount; i++) {
                controller.trickOrder[i] = data.optInt(String.valueOf(i));
                int place=getPlaceIndex(i);
                // Both timers are sized two frames short of startTime in seconds before either one
                // starts.
                places[place].greenTimer.setFrameCount(controller.startTime / 1000L - 2L);
                places[place].blueTimer.setFrameCount(controller.startTime / 1000L - 2L);
                if(place>-1) switch (controller.trickOrder[i]){
                    case 2:
                        places[place].blueTimer.stop(places[place].redFrame, true);
                        places[place].greenTimer.stop(places[place].greenFrame, true);
                        playSkipAnimation(place);
                        break;
                    case 3:
                        places[place].blueTimer.stop(places[place].redFrame, true);
                        places[place].greenTimer.stop(places[place].greenFrame, true);
                        break;
                    case 6:
                        rotateIndicator(place, 0.2f);
                        places[place].greenTimer.stop(places[place].greenFrame, true);
                        places[place].greenTimer.start(places[place].greenFrame);

                        places[place].blueTimer.stop(places[place].redFrame, true);
                        // The local seat gets the action, the action hint and full-opacity hint
                        // text. Other seats dim the text to 0.3 but keep the arrow and frame.
                        if(place==0) {
                            actionPanel.showAction("Take");
                            animateCardHighlight();
                            hintLabel.addAction(alpha(1));
                            arrowImage.addAction(alpha(1));
                            frameImage.addAction(alpha(1));
                        } else {
                            hintLabel.addAction(alpha(0.3f));
                            arrowImage.addAction(alpha(1));
                            frameImage.addAction(alpha(1));
                        }
                        break;
                    case 7:
                        places[place].blueTimer.stop(places[place].redFrame, true);
                        places[place].blueTimer.start(places[place].redFrame);
                        places[place].greenTimer.stop(places[place].greenFrame, true);
                        if(place==0) {
                            actionPanel.showAction("Pass");
                            animateCardHighlight();
                            hintLabel.addAction(alpha(1));
                            arrowImage.addAction(alpha(1));
                            frameImage.addAction(alpha(1));
                        } else {
                            hintLabel.addAction(alpha(0.3f));
                            arrowImage.addAction(alpha(1));
                            frameImage.addAction(alpha(1));
                        }
                        break;
                    case 8:
                        places[place].blueTimer.stop(places[place].redFrame, true);
                        places[place].blueTimer.start(places[place].redFrame);
                        places[place].greenTimer.stop(places[place].greenFrame, true);
                        if(place==0) {
                            // The suit window is built at most once per round; resetCallback
                            // removes it and sets it to null.
                            if (chatWindow == null) {
                                chatWindow = new MainMenu();
                                game.stage.addActor(chatWindow);
                            }
                            actionPanel.showSuitPrompt();
                            hintLabel.addAction(alpha(1));
                            arrowImage.addAction(alpha(1));
                            frameImage.addAction(alpha(1));
                        } else {
                            hintLabel.addAction(alpha(0.3f));
                            arrowImage.addAction(alpha(1));
                            frameImage.addAction(alpha(1));
                        }
                        break;
                }
            }
            // Re-fans the hand over 0.1 s, because getCardY lowers the hand unless the local code
            // is 6 or 7.
            if(controller!=null&&controller.handCounts!=null){
                for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++) {
                    com.pelmelin.game101.utils.Card c=controller.getCard(controller.sortedHand[i]);
                    c.addAction(moveTo(getCardX(i, controller.handCounts[controller.currentPlayer],game.getController().getWidth()),
                            getCardY(i, controller.handCounts[controller.currentPlayer],game.getController().getWidth(),game.getController().getHeight()),0.1f));
                }
            }
            scheduler.clear();
            scheduler.scheduleTask(clearTask,0.1f);
        }
    };

    /**
     * 't': seat 'id' played card 'c'.
     */
    JsonCallback playListener = new JsonCallback() {
        @Override
        public void onResult(String route, JSONObject data) {
            busy = true;
            int pl = data.optInt("id");
            int cardId = data.optInt("c");
            // For the local seat, only a card still in state 1 moves. A 't' for a card that
            // playCard already sent finds state 2 and changes nothing.
            if(pl==controller.currentPlayer){
                if(controller.hasCard(cardId)) {
                    com.pelmelin.game101.utils.Card card = controller.getCard(cardId);
                    if (card.state == 1) {
                        // paused holds the queue until 0.05 s after the card lands.
                        paused=true;
                        controller.removeFromHand(cardId);
                        for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++) {
                            com.pelmelin.game101.utils.Card c=controller.getCard(controller.sortedHand[i]);
                            c.addAction(parallel(rotateTo(getCardAngle(controller.handCounts[controller.currentPlayer] - i,controller.handCounts[controller.currentPlayer]),fastDuration),
                                    moveTo(getCardX(i, controller.handCounts[controller.currentPlayer],game.getController().getWidth()),
                                            getCardY(i, controller.handCounts[controller.currentPlayer],game.getController().getWidth(),game.getController().getHeight()),fastDuration)));
                        }
                        // Same random tilt and offset scheme as tableStateHandler, with the screen
                        // width as the scale base.
                        final int rotation = (int) (random.nextInt(30) * turnCount);
                        final float dx = (game.getController().getWidth() / 480f) * (-12f + random.nextInt(240) / 10f);
                        final float dy = (game.getController().getWidth() / 480f) * (-12f + random.nextInt(240) / 10f);
                        turnCount *= -1;
                        int choosen = controller.placeCard(cardId);
                        controller.placedPositions[choosen].x = dx;
                        controller.placedPositions[choosen].y = dy;
                        final float angle = controller.placedPositions[choosen].angle = rotation;
                        final float xOffset = dx + (float) (card.getWidth() * 0.5f * controller.sizeRatio * (1 - Math.cos(Math.toRadians(rotation))) + card.getHeight() * 0.5f * controller.sizeRatio * Math.sin(Math.toRadians(rotation)));
                        final float yOffset = dy + (float) (card.getHeight() * 0.5f * controller.sizeRatio * (1 - Math.cos(Math.toRadians(rotation))) - card.getWidth() * 0.5f * controller.sizeRatio * Math.sin(Math.toRadians(rotation)));
                        card.state = 2;
                        card.clearActions();
                        final com.pelmelin.game101.utils.Card card1 = card;
                        // The move target is in stage coordinates. After landing, the card is
                        // reparented into centerGroup and set again in that group's local
                        // coordinates.
                        card.addAction(sequence(parallel(scaleTo(controller.sizeRatio, controller.sizeRatio, fastDuration),
                                        moveTo(centerGroup.getX() + (centerGroup.getWidth() - card.getWidth() * controller.sizeRatio) * 0.5f + xOffset, centerGroup.getY() + (centerGroup.getHeight() - card.getHeight() * controller.sizeRatio) * 0.5f + yOffset,fastDuration),
                                        rotateTo(angle, fastDuration))
                        , run(new Runnable() {
                                    @Override
                                    public void run() {
                                        card1.setPosition((centerGroup.getWidth() - card1.getWidth() * controller.sizeRatio) * 0.5f + xOffset, (centerGroup.getHeight() - card1.getHeight() * controller.sizeRatio) * 0.5f + yOffset);
                                        card1.setViewType(com.pelmelin.game101.utils.Card.CARD_VIEW_TYPE.SIMPLE);
                                        card1.setRotation(rotation);
                                        centerGroup.addActor(card1);
                                        if(game.getSoundAssets().soundOn)
                                            ((Sound) game.getSoundAssets().trowBeat.get(random.nextInt(3) + 1)).play();
                                    }
                                }
                        ),delay(0.05f,run(new Runnable() {
                            @Override
                            public void run () {
                                paused=false;
                            }
                        }))));

                    }
                }
            } else {
                int place=getPlaceIndex(pl);
                // Another seat's cards are named by seat id followed by position. The last one,
                // e.g. '23' for seat 2 with 4 cards, is taken as the played card.
                com.pelmelin.game101.utils.Card card = (com.pelmelin.game101.utils.Card) places[place].findActor("" + pl + (controller.handCounts[pl] - 1));
                card.setCardId(cardId);
                card.clearActions();
                card.clearListeners();
                card.setViewType(com.pelmelin.game101.utils.Card.CARD_VIEW_TYPE.SIMPLE);
                card.setName("");
                controller.cardCache.put(cardId,card);
                card.state = 2;
                card.setOrigin(12);
                // The count drops after the lookup, so handCounts[pl] - 1 names the new top card
                // further down.
                controller.handCounts[pl]--;
                int choosen = controller.placeCard(cardId);
                final int rotation = (int) (random.nextInt(30) * turnCount);
                final float dx = (game.getController().getWidth() / 480f) * (-12f + random.nextInt(240) / 10f);
                final float dy = (game.getController().getWidth() / 480f) * (-12f + random.nextInt(240) / 10f);
                turnCount *= -1;
                controller.placedPositions[choosen].x = dx;
                controller.placedPositions[choosen].y = dy;
                final float angle = controller.placedPositions[choosen].angle = rotation;
                final float xOffset = dx + (float) (card.getWidth() * 0.5f * controller.sizeRatio * (1 - Math.cos(Math.toRadians(rotation))) + card.getHeight() * 0.5f * controller.sizeRatio * Math.sin(Math.toRadians(rotation)));
                final float yOffset = dy + (float) (card.getHeight() * 0.5f * controller.sizeRatio * (1 - Math.cos(Math.toRadians(rotation))) - card.getWidth() * 0.5f * controller.sizeRatio * Math.sin(Math.toRadians(rotation)));
                // Converts from the place's coordinates to centerGroup's, with a correction for
                // the card's dimScale size.
                card.setPosition(places[place].getX()+card.getX()-centerGroup.getX()+card.getWidth()*0.5f*(1-controller.dimScale), places[place].getY()+card.getY()-centerGroup.getY()+card.getHeight()*(1-controller.dimScale));
                centerGroup.addActor(card);
                if (game.reconnectPanel.isVisible())
                    game.reconnectPanel.setZIndex(1000);
                if (achievementsButton != null && actionPanel != null && actionPanel.chipPanel.discardRequested)
                    achievementsButton.setZIndex(1000);
                if (dialogGroup.isVisible())
                    dialogGroup.setZIndex(1000);
                if (game.stage.getRoot().findActor("achievements") != null)
                    game.stage.getRoot().findActor("achievements").setZIndex(1000);
                final com.pelmelin.game101.utils.Card card1 = card;
                card.addAction(sequence(parallel(scaleTo(controller.sizeRatio, controller.sizeRatio, fastDuration),
                                moveTo((centerGroup.getWidth() - card.getWidth() * controller.sizeRatio) * 0.5f + xOffset, (centerGroup.getHeight() - card.getHeight() * controller.sizeRatio) * 0.5f + yOffset,fastDuration),
                                rotateTo(angle, fastDuration))
                        , run(new Runnable() {
                            @Override
                            public void run() {
                                card1.setPosition((centerGroup.getWidth() - card1.getWidth() * controller.sizeRatio) * 0.5f + xOffset, (centerGroup.getHeight() - card1.getHeight() * controller.sizeRatio) * 0.5f + yOffset);
                                card1.setRotation(rotation);
                                if (game.getSoundAssets().soundOn)
                                    ((Sound) game.getSoundAssets().trowBeat.get(random.nextInt(3) + 1)).play();
                                card1.setScale(controller.sizeRatio);
                            }
                        }
                )));
                // The new top card moves to the middle of the place while arrangeFan rearranges
                // the rest of the fan at the same time.
                com.pelmelin.game101.utils.Card menu= (com.pelmelin.game101.utils.Card) places[place].findActor("" + pl + (controller.handCounts[pl] - 1));
                if (menu != null) {
                    final com.pelmelin.game101.utils.Card lastCard = menu;
                    final int player = pl;
                    menu.addAction(parallel(moveTo(places[place].getWidth() * 0.5f - menu.getWidth() * 0.5f, fanOffsetY(player,controller.handCounts[player],controller.handCounts[player]) - menu.getHeight(),fastDuration), run(new Runnable() {
                        @Override
                        public void run() {
                            arrangeFan(lastCard, player, controller.handCounts[player], 0, fastDuration);
                        }
                    })));

                }
            }
            scheduler.clear();
            scheduler.scheduleTask(clearTask,fastDuration+0.05f);
        }
    };

    Image arrowIcon;

    ScaledLabel betLabel;
    Group extraGroup;
    int lastSeat = -1;
    /**
     * Handles a card that comes into the player's hand.
     *
     * <p>Steps:
     * <ol>
     *   <li>Set {@code busy = true}</li>
     *   <li>Flip the turn counter ({@code turnCount *= -1})</li>
     *   <li>If {@code state == START}:
     *     <ol>
     *       <li>Switch the card to SIMPLE view</li>
     *       <li>If its state is 2: move it from centerGroup to the stage, raise overlays,
     *           remove it from the placed list, then animate it into the hand</li>
     *       <li>If its state is 0: raise the action panel and overlays,
     *           decrement the deck counter and hide the deck at 0, play a sound,
     *           then animate it from the deck into the hand</li>
     *       <li>Common steps:
     *           <ol>
     *             <li>Add the card to the hand and find its index</li>
     *             <li>Attach a capture listener</li>
     *             <li>Simultaneously: rotate to fan angle, move to fan slot x/y, scale</li>
     *             <li>Stack the hand cards in order, the action panel above them</li>
     *             <li>Re-arrange all hand cards to their fan positions</li>
     *           </ol>
     *       </li>
     *     </ol>
     *   </li>
     *   <li>If the response contains an error code ({@code e}) != 5, display it via showError()</li>
     *   <li>Re-raise overlays</li>
     *   <li>Schedule {@code clearTask}</li>
     * </ol>
     */
    JsonCallback cardPlayedHandler = new JsonCallback() {
        @Override
        public void onResult(String responseType, JSONObject root) {
            busy = true;
            int cardId = root.optInt("c");  // card id
            turnCount *= -1;

            // Cards move into the hand only in the START state; otherwise the message just
            // schedules clearTask.
            if (controller.state == GameController.GAME_STATE.START) {
                Card placedCard = controller.getCard(cardId);
                placedCard.setViewType(Card.CARD_VIEW_TYPE.SIMPLE);

                if (placedCard.state == 2) {
                    // Card lies in centerGroup → move it to the stage, keeping its place on screen
                    placedCard.setPosition(centerGroup.getX() + placedCard.getX(),
                            centerGroup.getY() + placedCard.getY());
                    game.stage.addActor(placedCard);

                    // Re-raise overlay widgets above the reparented card
                    if (game.reconnectPanel.isVisible()) {
                        game.reconnectPanel.setZIndex(1000);
                    }
                    if (achievementsButton != null && actionPanel != null && actionPanel.chipPanel.discardRequested) {
                        achievementsButton.setZIndex(1000);
                    }
                    if (dialogGroup.isVisible()) {dialogGroup.setZIndex(1000);}
                    if (game.stage.getRoot().findActor("achievements") != null) {
                        game.stage.getRoot().findActor("achievements").setZIndex(1000);
                    }

                    controller.removePlaced(cardId);               // remove from placed list
                    controller.addCard(cardId);                    // add to local hand
                    int index = controller.indexOfCard(cardId);    // find new index in hand

                    placedCard.clearActions();
                    placedCard.clearListeners();

                    // A new drag listener bound to this card id replaces any old one.
                    placedCard.addCaptureListener(createCardListener(cardId));

                    // Fan-spread animation: rotate, move, and scale simultaneously
                    placedCard.addAction(Actions.parallel(
                            Actions.rotateTo(getCardAngle(controller.handCounts[controller.currentPlayer] - index, controller.handCounts[controller.currentPlayer]), moveDuration),
                            Actions.moveTo(getCardX(index, controller.handCounts[controller.currentPlayer], game.getController().getWidth()), getCardY(index, controller.handCounts[controller.currentPlayer], game.getController().getWidth(), game.getController().getHeight()), moveDuration, easing),
                            Actions.scaleTo(controller.cardScale, controller.cardScale, moveDuration)
                    ));

                    placedCard.state = 1;

                    // Stack hand cards in order, action panel above them
                    int count = 0;
                    for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++) {
                        // Hand cards take z indexes from 27 upward in hand order, with the action
                        // panel just above them. returnCard and the sort tap use the same base.
                        controller.getCard(controller.sortedHand[i]).setZIndex(27 + count++);
                    }
                    actionPanel.setZIndex(27 + count++);

                    // Re-arrange all cards in hand to their new fan positions
                    for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++) {
                        controller.getCard(controller.sortedHand[i]).clearActions();
                        Actor card = controller.getCard(controller.sortedHand[i]);
                        card.addAction(Actions.parallel(
                                Actions.rotateTo(getCardAngle(controller.handCounts[controller.currentPlayer] - i, controller.handCounts[controller.currentPlayer]), moveDuration * 0.5f),
                                Actions.moveTo(getCardX(i, controller.handCounts[controller.currentPlayer], game.getController().getWidth()), getCardY(i, controller.handCounts[controller.currentPlayer], game.getController().getWidth(), game.getController().getHeight()), moveDuration * 0.5f),
                                Actions.scaleTo(controller.cardScale, controller.cardScale, moveDuration * 0.5f)
                        ));
                    }
                } else if (placedCard.state == 0) {
                    // Card comes from the deck → animate from deck to hand
                    placedCard.setScale(controller.handScale);
                    placedCard.setRotation(deckCard.getRotation());
                    placedCard.setPosition(deckCard.getX(), deckCard.getY());
                    game.stage.addActor(placedCard);

                    actionPanel.setZIndex(1000);

                    if (game.reconnectPanel.isVisible()) {
                        game.reconnectPanel.setZIndex(1000);
                    }

                    if (achievementsButton != null && actionPanel != null && actionPanel.chipPanel.discardRequested) {
                        achievementsButton.setZIndex(1000);
                    }

                    if (dialogGroup.isVisible()) {
                        dialogGroup.setZIndex(1000);
                    }

                    if (game.stage.getRoot().findActor("achievements") != null) {
                        game.stage.getRoot().findActor("achievements").setZIndex(1000);
                    }

                    // Decrement visible deck counter; hide deck if empty
                    infoLabel.setText((Integer.parseInt(infoLabel.getText().toString()) - 1) + "");
                    if (Integer.parseInt(infoLabel.getText().toString()) == 0) {
                        deckCard.setVisible(false);
                        infoLabel.setVisible(false);
                    }

                    if (game.getSoundAssets().soundOn) {
                        ((Sound) game.getSoundAssets().bubbleTake.get(random.nextInt(3) + 1)).play(); // one of three sounds at random
                    }

                    controller.addCard(cardId);
                    int index = controller.indexOfCard(cardId);

                    placedCard.clearActions();
                    placedCard.clearListeners();

                    placedCard.addCaptureListener(createCardListener(cardId));

                    placedCard.addAction(Actions.parallel(
                            Actions.rotateTo(getCardAngle(controller.handCounts[controller.currentPlayer] - index, controller.handCounts[controller.currentPlayer]), moveDuration),
                            Actions.moveTo(getCardX(index, controller.handCounts[controller.currentPlayer], game.getController().getWidth()), getCardY(index, controller.handCounts[controller.currentPlayer], game.getController().getWidth(), game.getController().getHeight()), moveDuration, easing),
                            Actions.scaleTo(controller.cardScale, controller.cardScale, moveDuration)
                    ));

                    placedCard.state = 1;

                    int count = 0;
                    for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++) {
                        controller.getCard(controller.sortedHand[i]).setZIndex(27 + count++);
                    }
                    actionPanel.setZIndex(27 + count++);

                    for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++) {
                        controller.getCard(controller.sortedHand[i]).clearActions();
                        Actor card = controller.getCard(controller.sortedHand[i]);
                        card.addAction(Actions.parallel(
                                Actions.rotateTo(getCardAngle(controller.handCounts[controller.currentPlayer] - i, controller.handCounts[controller.currentPlayer]), moveDuration * 0.5f),
                                Actions.moveTo(getCardX(i, controller.handCounts[controller.currentPlayer], game.getController().getWidth()), getCardY(i, controller.handCounts[controller.currentPlayer], game.getController().getWidth(), game.getController().getHeight()), moveDuration * 0.5f),
                                Actions.scaleTo(controller.cardScale, controller.cardScale, moveDuration * 0.5f)
                        ));
                    }
                }

                // Show any error reported for this turn
                if (root.has("e") && root.optInt("e") != 5) {
                    // Code 5 is skipped; showError gives codes 1 to 11 their own texts.
                    showError(root.optInt("e"));
                }

                if (achievementsButton != null && actionPanel != null && actionPanel.chipPanel.discardRequested) {
                    achievementsButton.setZIndex(1000);
                }

                if (dialogGroup.isVisible()) {
                    dialogGroup.setZIndex(1000);
                }
            }

            scheduler.clear();
            // busy clears once the move into the hand has had moveDuration.
            scheduler.scheduleTask(clearTask, moveDuration);
        }
    };
    /**
     * 'h': rebuilds the hint column from the message flags.
     */
    JsonCallback handListener = new JsonCallback() {
        @Override
        public void onResult(String responseType, JSONObject root) {
            busy = true;
            showHints(root);
            busy = false;
        }
    };
    /**
     * 'discard': hides the overlay's spinner and lays out the cards from 'c'. A null message
     * restacks and frees the queue at once.
     */
    JsonCallback dealHandler = new JsonCallback() {
        @Override
        public void onResult(String responseType, final JSONObject root) {
            busy = true;

            achievementsButton.spinnerImage.setVisible(false);

            if (root != null) {
                achievementsButton.layoutCards(root.optJSONArray("c"), controller.deckCount, controller);

                scheduler.clear();
                scheduler.scheduleTask(clearTask, 0.05f);
            } else {
                reorderLayers();
                busy = false;
            }
        }
    };
    /**
     * 'surrender': plays the surrender effect on that seat.
     */
    JsonCallback playerHandHandler = new JsonCallback() {
        @Override
        public void onResult(String responseType, final JSONObject root) {
            busy = true;

            int id = getPlaceIndex(root.optInt("id"));

            places[id].playSurrender();

            reorderLayers();
            busy = false;
        }
    };
    /**
     * Handles the end of a round.
     *
     * <p>Steps:
     * <ol>
     *   <li>Set the state to END_ROUND and queue two delayed stage actions:</li>
     *   <li>After 1 second:
     *     <ol>
     *       <li>Slide the deck card and its counter off-screen left</li>
     *       <li>Walk every table card in {@code tableCardIds}:
     *           <ol>
     *             <li>Switch card to BACKGROUND view</li>
     *             <li>Move it from centerGroup to the stage, keeping its place on screen</li>
     *             <li>Raise centerGroup and the overlays</li>
     *             <li>Clear listeners/actions, animate card to deck position then off-screen left</li>
     *           </ol>
     *       </li>
     *       <li>Hide the round's images and labels</li>
     *     </ol>
     *   </li>
     *   <li>0.4 seconds later, if the server sent a {@code win} node, process each player:
     *     <ol>
     *       <li>Add their points ({@code p}) to the sum</li>
     *       <li>Insert them into an order sorted by points, highest first</li>
     *       <li>If the 'showHands' preference is on, for other players:
     *           <ol>
     *             <li>Display the {@code s} value over their seat, with " (101)" if {@code s101} is set</li>
     *             <li>Turn their hand cards face up and lay them near the avatar, three to a row</li>
     *           </ol>
     *       </li>
     *       <li>For the current player, show the {@code s} value above the hand in the same way</li>
     *     </ol>
     *     Then store the sum, format it with {@code game.formatAmount} for the money and message
     *     labels and, unless spectating, show each positive win amount, delayed by rank.
     *   </li>
     *   <li>Disable the action panel button; start cleanup timer (fires after 5 s → {@code clearTask})</li>
     * </ol>
     */
    JsonCallback roundEndHandler2 = new JsonCallback() {
        @Override
        public void onResult(String responseType, final JSONObject root) {
            busy = true;
            controller.state = GameController.GAME_STATE.END_ROUND;

            // The second runnable starts 0.4 s after the first, 1.4 s after this message. Both run
            // after this method has returned and scheduled clearTask for 5 s.
            game.stage.addAction(Actions.sequence(
                    Actions.delay(1, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Slide deck and its counter off-screen
                            deckCard.addAction(Actions.delay(0.2f, Actions.moveTo(-2 * deckCard.getWidth(), deckCard.getY(), 0.2f)));
                            infoLabel.addAction(Actions.delay(0.2f, Actions.moveTo(-2 * deckCard.getWidth(), infoLabel.getY(), 0.2f)));

                            // Move each table card off-screen
                            for (int i = 0; i < controller.placedCount; i++) {
                                Card c = controller.getCard(controller.placedCards[i]);
                                c.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);  // flip to card-back graphic

                                c.setPosition(centerGroup.getX() + c.getX(), centerGroup.getY() + c.getY());
                                game.stage.addActor(c);
                                centerGroup.setZIndex(1000);

                                if (game.reconnectPanel.isVisible()) {
                                    game.reconnectPanel.setZIndex(1001);
                                }

                                if (achievementsButton != null && actionPanel != null && actionPanel.chipPanel.discardRequested) {
                                    achievementsButton.setZIndex(1002);
                                }

                                if (dialogGroup.isVisible()) {
                                    dialogGroup.setZIndex(1003);
                                }

                                if (game.stage.getRoot().findActor("achievements") != null) {
                                    game.stage.getRoot().findActor("achievements").setZIndex(1004);
                                }

                                c.clearListeners();
                                c.clearActions();

                                c.addAction(Actions.sequence(
                                        Actions.parallel(
                                                Actions.rotateTo(deckCard.getRotation(), 0.2f),
                                                Actions.moveTo(deckCard.getX(), deckCard.getY(), 0.2f),
                                                Actions.scaleTo(controller.handScale, controller.handScale, 0.2f)
                                        ),
                                        Actions.moveTo(-2 * deckCard.getWidth(), deckCard.getY(), 0.2f),
                                        Actions.removeActor()  // remove after sliding off-screen
                                ));
                            }

                            directionTop.setVisible(false);
                            background.setVisible(false);
                            lastSeat = -1;
                            arrowIcon.setVisible(false);
                            betLabel.setVisible(false);
                            hintLabel.setText("");
                            hintLabel.setVisible(false);
                            arrowImage.setVisible(false);
                            frameImage.setVisible(false);
                            actionPanel.countLabel.setVisible(false);
                        }
                    })),
                    Actions.delay(0.4f, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing further happens without a 'win' node.
                            if (root.has("win")) {
                                // c ends up as player indexes ordered by points, highest first.
                                // Ties keep the lower index first, because equal points skip
                                // ahead. E.g. points 10, 30, 20 give c = [1, 2, 0].
                                int c[] = new int[controller.playerCount];
                                JSONObject node = root.optJSONObject("win");
                                long sum = 0;
                                for (int i = 0; i < controller.playerCount; i++) {
                                    JSONObject playNode = node.optJSONObject(i + "");
                                    int id = getPlaceIndex(i);

                                    sum += playNode.optLong("p");

                                    c[i] = i;
                                    for (int j = 0; j < i; j++) {
                                        if (playNode.optLong("p") <= node.optJSONObject(c[j] + "").optLong("p")) {continue;}
                                        for (int k = i; k > j; k--) {
                                            c[k] = c[k - 1];
                                        }
                                        c[j] = i;
                                        break;
                                    }

                                    // With 'showHands' off, points are only summed and ranked; no
                                    // totals or cards are shown.
                                    if (!game.getController().getPreferences().getBoolean("showHands", true)) { // Skip if hands are not to be shown
                                        continue;
                                    }

                                    // Other seats show their total over the seat for 3.5 s, with '
                                    // (101)' added when 's101' is set, and reveal their cards.
                                    if (i != controller.currentPlayer) {
                                        if (playNode.has("s")) {
                                            ScaledLabel label = new ScaledLabel(playNode.optLong("s") + "",
                                                    game.getController().getWhiteStyle(),
                                                    0.25f, Touchable.disabled, places[id].getWidth(), places[id].getHeight() * 0.2f, 1,
                                                    0, -places[id].getHeight() * 0.2f
                                            );

                                            if (playNode.optBoolean("s101")) {
                                                label.setText(label.getText() + " (101)");
                                            }
                                            places[id].addActor(label);
                                            label.addAction(Actions.delay(3.5f, Actions.removeActor()));
                                        }

                                        JSONArray array = playNode.optJSONArray("c");
                                        // Row gap for revealed cards, three to a row. It defaults
                                        // to half a card height. In landscape above 6 cards, or
                                        // otherwise above 15, it shrinks to fit; e.g. 9 cards in
                                        // landscape give a quarter card height per row.
                                        float gap = -0.5f * controller.cardHeight * controller.dimScale;
                                        if (game.getPlatformHost().isLandscape() && array.length() > 6) {
                                            gap = 0.5f * controller.cardHeight * controller.dimScale / (array.length() / 3 - 1);
                                            gap *= -1;
                                        } else if (array.length() > 15) {
                                            gap = controller.cardHeight * controller.dimScale / (array.length() / 3 - 1);
                                            gap *= -1;
                                        }

                                        // Each revealed card is looked up by name (seat index,
                                        // then position); cards that are not found are skipped.
                                        for (int k = 0; k < array.length(); k++) {
                                            if (places[id].findActor(i + "" + k) != null) {
                                                Card c1 = (Card) places[id].findActor(i + "" + k);
                                                c1.setCardId(array.optInt(k));
                                                c1.clearActions();
                                                c1.clearListeners();

                                                c1.setViewType(Card.CARD_VIEW_TYPE.SIMPLE);
                                                c1.setZIndex(1000 + k);
                                                c1.setPosition(places[id].getWidth() * 0.5f - c1.getWidth() * 0.5f * controller.dimScale, 0);
                                                c1.setOrigin(12);
                                                // Cards sit in columns a quarter card width apart (k
                                                // % 3) and in rows one gap apart (k / 3), below the
                                                // avatar.
                                                c1.addAction(Actions.parallel(
                                                        Actions.moveTo(places[id].avatar.getX() + 0.25f * c1.getWidth() * controller.dimScale * (k % 3),
                                                                places[id].avatar.getY() - c1.getHeight() * controller.dimScale + (k / 3) * gap - places[id].getHeight() * 0.5f,
                                                                0.1f),
                                                        Actions.rotateTo(0, 0.1f)
                                                ));
                                            }
                                        }
                                    } else {
                                        if (playNode.has("s")) {
                                            // The local total appears above the hand, at the
                                            // height of a one-card hand's slot.
                                            float placeY = getCardY(0, 1, game.getController().getWidth(), game.getController().getHeight());
                                            actionPanel.titleLabel = new ScaledLabel(playNode.optLong("s") + "", game.getController().getWhiteStyle(),
                                                    0.25f, Touchable.disabled, game.getController().getWidth(), places[id].getHeight() * 0.2f, 4,
                                                    0, placeY + controller.cardHeight * 0.85f * controller.cardScale
                                            );

                                            if (playNode.optBoolean("s101")) {
                                                actionPanel.titleLabel.setText(actionPanel.titleLabel.getText() + " (101)");
                                            }
                                            game.stage.addActor(actionPanel.titleLabel);
                                            actionPanel.titleLabel.addAction(Actions.delay(3.5f, Actions.removeActor()));
                                        }
                                    }
                                }
                                // The bank total starts as the sum of all payouts; each
                                // animatePayout subtracts its amount as its coin leaves.
                                controller.lastUpdate = sum;
                                moneyLabel.setText(game.formatNumber(sum));
                                messageLabel.setText(game.formatNumber(controller.lastUpdate));

                                // Coins wait 1.5 s when hands are shown, then go out in rank order
                                // moveDuration2 apart, e.g. at 1.5, 2.0 and 2.5 s with 0.5.
                                float del = !game.getController().getPreferences().getBoolean("showHands", true) ? 0 : 1.5f;
                                // Spectators see no coins, so the bank keeps the full sum until
                                // reset.
                                if (!controller.isSpectator) {
                                    for (int i = 0; i < controller.playerCount; i++) {
                                        JSONObject winNode = node.optJSONObject(c[i] + "");
                                        if (winNode.optLong("p") > 0) {
                                            animatePayout(c[i], winNode.optLong("p"), i * moveDuration2 + del);
                                        }
                                    }
                                }
                            }
                        }
                    }))));

            // The trash button stays disabled until newGameHandler enables it.
            actionPanel.chipPanel.trashButton.setTouchable(Touchable.disabled);

            scheduler.clear();
            scheduler.scheduleTask(clearTask, 5.0f);
        }
    };
    Image directionImage;
    Image shirtsBackground;
    float coinFlyDuration = 0.5F;

    /* Clears the table: every card flies back to the deck and the round data is reset */
    JsonCallback resetCallback = new JsonCallback() {
        @Override
        public void onResult(String command, JSONObject object) {
            busy = true;
            scheduler.clear();
            // Any task still queued on this scheduler is dropped first, so only one clearTask
            // runs. It fires at 1.5 × animDuration (0.9 s at the default 0.6 s), after the cards
            // have flown back and the round arrays have been rebuilt.
            scheduler.scheduleTask(clearTask, animDuration * 1.5F);
            controller.state = GameController.GAME_STATE.RESET;
            // A discard overlay left open is removed and its request flag cleared.
            if (achievementsButton != null) {
                if (actionPanel != null && actionPanel.chipPanel.discardRequested) {
                    achievementsButton.remove();
                    actionPanel.chipPanel.discardRequested = false;
                }
            }
            // Stops both timers on every player's seat.
            for (int i = 0; i < controller.playerCount; i++) {
                int placeIndex = getPlaceIndex(i);
                RSTGamePlace place = places[placeIndex];
                place.greenTimer.stop(place.greenFrame, true);
                place.blueTimer.stop(place.redFrame, true);
            }
            // The deck and its counter slide back in from off-screen.
            deckCard.addAction(Actions.moveTo(deckCard.getWidth() * 0.2F, deckCard.getY(), animDuration * 0.5F));
            infoLabel.addAction(Actions.moveTo(deckCard.getWidth() * 0.2F, infoLabel.getY(), animDuration * 0.5F));
            // The bank empties and hides at once; newGameHandler's chips refill it.
            controller.lastUpdate = 0L;
            moneyLabel.setText(game.formatNumber(0L));
            messageLabel.setText(game.formatNumber(controller.lastUpdate));
            avatarGroup.setVisible(false);
            game.stage.addAction(Actions.delay(animDuration - 0.05F, Actions.run(new Runnable() {
                @Override
                public void run() {
                    infoLabel.setText("" + controller.deckCount);
                    infoLabel.setVisible(true);
                    deckCard.setVisible(true);
                }
            })));
            try {
                if (game.getSoundAssets().soundOn && game.getScreen().equals(game.gameScreen)) {
                    ((Sound) game.getSoundAssets().tableToDiscard.get(game.gameScreen.random.nextInt(3) + 1)).play();
                }
            } catch (Exception e) {
                // the sound is optional
            }
            // Each local hand card turns face down, flies to the deck and is removed.
            for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++) {
                Card card = controller.getCard(controller.sortedHand[i]);
                card.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);
                card.clearListeners();
                card.clearActions();
                RotateToAction rotate = Actions.rotateTo(deckCard.getRotation(), animDuration);
                MoveToAction move = Actions.moveTo(deckCard.getWidth() * 0.2F, deckCard.getY(), animDuration);
                float scale = controller.handScale;
                card.addAction(Actions.sequence(Actions.parallel(rotate, move, Actions.scaleTo(scale, scale, animDuration)),
                        Actions.removeActor()));
            }
            // A card held by the finger also flies back. Afterwards it returns to state 0 and the
            // selection state is cleared.
            if (selectedCard != null) {
                selectedCard.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);
                selectedCard.clearListeners();
                selectedCard.clearActions();
                RotateToAction rotate = Actions.rotateTo(deckCard.getRotation(), animDuration);
                MoveToAction move = Actions.moveTo(deckCard.getWidth() * 0.2F, deckCard.getY(), animDuration);
                float scale = controller.handScale;
                selectedCard.addAction(Actions.sequence(Actions.parallel(rotate, move, Actions.scaleTo(scale, scale, animDuration)),
                        Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedCard != null) {
                            selectedCard.state = 0;
                            selectedCard.resizeLayout();
                            selectedCard = null;
                            selectedIndex = -1;
                            dealCount = 0;
                            dragging = false;
                        }
                    }
                }), Actions.removeActor()));
            }
            // Runs just after the flights end. The round arrays are rebuilt with 52 entries of -1
            // or zeroed positions, every player code returns to 3, and the card cache is refilled
            // with 52 null entries.
            actionPanel.addAction(Actions.delay(animDuration + 0.01F, Actions.run(new Runnable() {
                @Override
                public void run() {
                    controller.handCounts[controller.currentPlayer] = 0;
                    controller.sortedHand = new int[52];
                    controller.slotIndex = new int[52];
                    controller.placedCards = new int[52];
                    controller.placedCount = 0;
                    controller.cardOrder = new int[52];
                    controller.placedPositions = new GameController.CardPosition[52];
                    for (int i = 0; i < 52; i++) {
                        controller.sortedHand[i] = -1;
                        controller.slotIndex[i] = -1;
                        controller.placedCards[i] = -1;
                        controller.cardOrder[i] = -1;
                        controller.placedPositions[i] = new GameController.CardPosition();
                        GameController.CardPosition transform = controller.placedPositions[i];
                        transform.x = 0.0F;
                        transform.y = 0.0F;
                        transform.angle = 0.0F;
                    }
                    for (int i = 0; i < controller.playerCount; i++) {
                        controller.trickOrder[i] = 3;
                    }
                    controller.trickCount = 0;
                    controller.historyJson = null;
                    controller.totalCards = 0;
                    controller.cardCache = new HashMap<>();
                    for (int i = 0; i < 52; i++) {
                        controller.cardCache.put(i, null);
                    }
                    controller.updateState();
                }
            })));
            // Opponent cards, found by their seat-and-position names, are moved to stage
            // coordinates and sent to the deck. After animDuration, the seat's count is zeroed and
            // the badges are shown again.
            for (int placeIndex = 1; placeIndex < 6; placeIndex++) {
                final int player = getPlayerId(placeIndex);
                if (player != -1) {
                    for (int i = 0; i < controller.handCounts[player]; i++) {
                        Card card = places[placeIndex].findActor("" + player + i);
                        if (card != null) {
                            card.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);
                            card.setOrigin(12);
                            card.setPosition(places[placeIndex].getX() + card.getX(), places[placeIndex].getY() + card.getY());
                            game.stage.addActor(card);
                            card.clearListeners();
                            card.clearActions();
                            RotateToAction rotate = Actions.rotateTo(deckCard.getRotation(), animDuration);
                            MoveToAction move = Actions.moveTo(deckCard.getWidth() * 0.2F, deckCard.getY(), animDuration);
                            float scale = controller.handScale;
                            card.addAction(Actions.sequence(Actions.parallel(rotate, move,
                                    Actions.scaleTo(scale, scale, animDuration)), Actions.removeActor()));
                            card.state = 0;
                        }
                    }
                    places[placeIndex].addAction(Actions.delay(animDuration, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            controller.handCounts[player] = 0;
                            // Needs two or more shirt owners. Badge 0 appears in place, and each
                            // hidden named badge of places 1 to 5 whose shirt is not classic drops
                            // in from below its place over 0.2 s. The badge background shows if
                            // any badge appeared.
                            if (countLeveledPlayers() > 1) {
                                int shown;
                                if (!badges[0].getName().isEmpty()
                                        && !"shirt_classic".equals(badges[0].getName())) {
                                    badges[0].setVisible(true);
                                    shown = 1;
                                } else {
                                    shown = 0;
                                }
                                for (int i = 1; i < 6; i++) {
                                    if (!badges[i].getName().isEmpty() && !badges[i].isVisible()
                                            && !"shirt_classic".equals(badges[i].getName())) {
                                        Image shirt = badges[i];
                                        // drops in from below the place
                                        shirt.addAction(Actions.sequence(Actions.moveTo(shirt.getX(),
                                                places[i].getY() - badges[i].getHeight()),
                                                Actions.moveTo(badges[i].getX(), badges[i].getY(), 0.2F)));
                                        badges[i].setVisible(true);
                                        shown++;
                                    }
                                }
                                if (shown > 0) {
                                    shirtsBackground.setVisible(true);
                                }
                            }
                            updateShirt(false);
                        }
                    })));
                }
            }
            messageLabel.setText("");
            messageLabel.setVisible(false);
            arrowImage.setVisible(false);
            glowImage.setVisible(false);
            if (chatWindow != null) {
                chatWindow.remove();
                chatWindow = null;
            }
            // Ranked games show the password banner again between rounds.
            if (controller.isRanked) {
                bannerGroup.setVisible(true);
            }
            if (chipView != null && countEmptySeats() > 0) {
                chipView.setVisible(true);
            }
        }
    };

    /* Shows the remaining seconds; the last ten pulse in the alert style */
    JsonCallback countdownCallback = new JsonCallback() {
        @Override
        public void onResult(String command, JSONObject object) {
            // Above 10 the value shows in dark gray; at 10 or below it shows in red with a pulse.
            if (object.optInt("l") > 10) {
                betLabel.setText("" + object.optInt("l"));
                betLabel.setStyle(game.getController().getDarkGrayStyle());
                betLabel.setVisible(true);
            } else {
                betLabel.setText("" + object.optInt("l"));
                betLabel.setStyle(game.getController().getRedStyle());
                betLabel.setVisible(true);
                final float x = betLabel.getX();
                final float y = betLabel.getY();
                // Labels are widgets and do not draw their own scale. So the label moves into a
                // Group at its position, the group pulses to 1.3× and back over 0.2 s, and the
                // label then returns to the stage at its old position.
                Group group = new Group();
                group.setBounds(x, y, betLabel.getWidth(), betLabel.getHeight());
                betLabel.setPosition(0.0F, 0.0F);
                group.addActor(betLabel);
                game.stage.addActor(group);
                group.addAction(Actions.sequence(Actions.scaleTo(1.3F, 1.3F, 0.1F), Actions.scaleTo(1.0F, 1.0F, 0.1F),
                        Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        betLabel.setPosition(x, y);
                        game.stage.addActor(betLabel);
                    }
                })));
            }
        }
    };

    /**
     * 'not_enough_coins': only messages with 'feature' react. They show a two-second notice, and
     * for feature 'dis' the discard overlay is removed.
     */
    JsonCallback errorCallback = new JsonCallback() {
        @Override
        public void onResult(String command, JSONObject object) {
            if (object.has("feature")) {
                scoreLabel.setText(game.getLocalization().get("Not enough coins!"));
                errorLabelTop.setText(game.getLocalization().get("Not enough coins!"));
                errorLabelTop.setVisible(true);
                scoreLabel.setVisible(true);
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        errorLabelTop.setVisible(false);
                        scoreLabel.setVisible(false);
                    }
                }, 2.0F);
                if (object.optString("feature").equals("dis")) {
                    if (achievementsButton != null) {
                        achievementsButton.remove();
                    }
                }
            }
        }
    };

    /**
     * Place 0 is centred in actionPanel's coordinates; places 1 to 5 are spread over five equal
     * columns across the top.
     */
    private void layoutPlaces(boolean headsUp, float width, float height) {
        if (places != null) {
            Actor a = places[0];
            a.setPosition((width - a.getWidth()) * 0.5F, places[0].getHeight() * 0.05F);
            if (!headsUp) {
                // Portrait: columns of width/5 span the whole width, each place centred in its
                // column. Place 3 sits highest, places 2 and 4 drop an eighth of a place height,
                // and 1 and 5 drop a quarter. E.g. width 720 gives centres 72, 216, 360, 504 and
                // 648.
                float dim = width / 5.0F;
                for (int i = 1; i < 6; i++) {
                    float x = (i - 1) * dim + dim / 2.0F - places[i].getWidth() / 2.0F;
                    // the outer places sit lower than the middle one
                    float y = height - places[i].getHeight() - game.getController().getWidth() * 0.1F
                            - (float) (Math.abs(3.0 - i) * 0.5 * places[i].getHeight() / 4.0);
                    places[i].setPosition(x, y);
                }
            } else {
                // Landscape: the five columns fill the middle 40% of the width, from 30% to 70%,
                // all at the same height.
                float dim = (width - game.getController().getWidth() * 0.6F) / 5.0F;
                for (int i = 1; i < 6; i++) {
                    float x = game.getController().getWidth() * 0.3F + (i - 1) * dim + dim / 2.0F - places[i].getWidth() / 2.0F;
                    float y = height - places[i].getHeight() * 1.1F - game.getController().getHeight() * 0.01F;
                    places[i].setPosition(x, y);
                }
            }
        }
    }

    /**
     * Creates all six places whatever the player count, then hides unused positions so the seats
     * spread evenly. 2 players use place 3; 3 use 2 and 4; 4 use 1, 3 and 5; 5 use all but 3; 6
     * use all.
     */
    private void createPlaces(int placesCount, float size) {
        places = new RSTGamePlace[6];
        places[0] = new RSTGamePlace(size, size);
        actionPanel.addActor(places[0]);
        for (int i = 1; i < 6; i++) {
            places[i] = new RSTGamePlace(size, size);
            game.stage.addActor(places[i]);
        }
        for (int i = 1; i < 6; i++) {
            places[i].reset();
        }
        places[0].setMyPlace();
        switch (placesCount) {
            case 2: {
                places[1].setVisible(false); places[2].setVisible(false); places[4].setVisible(false); places[5].setVisible(false);
            } break;
            case 3: {
                places[1].setVisible(false); places[3].setVisible(false); places[5].setVisible(false);
            } break;
            case 4: {
                places[2].setVisible(false); places[4].setVisible(false);
            } break;
            case 5: {
                places[3].setVisible(false);
            } break;
        }

        // Timers are sized from the controller's startTime for all six places, hidden ones
        // included.
        for (int i = 0; i < 6; i++) places[i].initTimers(controller.startTime);
    }

    /* Flies a coin badge from the bank to the player's avatar */
    void animatePayout(final int player, final long amount, float delay) {
        // The coin waits hidden at the bank for the given delay and flies for coinFlyDuration. It
        // then stays on the avatar until 5 s from the start and fades; e.g. delay 1.5 with a 0.5 s
        // flight waits 3 s.
        final int placeIndex = getPlaceIndex(player);
        final Group coin = new Group();
        Actor dollar = new Image(game.getController().getAtlas4444().findRegion("dollar_above_the_avatar"));
        dollar.setSize(avatarGroup.getWidth(), dollar.getHeight() * avatarGroup.getWidth() / dollar.getWidth());
        dollar.setPosition(0.0F, 0.0F);
        Touchable disabled = Touchable.disabled;
        ScaledLabel amountLabel = new ScaledLabel(game.formatNumber(amount), game.getController().getWhiteStyle(), 0.22F, disabled,
                dollar.getWidth(), dollar.getHeight(), 1, 0.0F, dollar.getY());
        ScaledLabel shadowLabel = new ScaledLabel(game.formatNumber(amount), game.getController().getDarkGrayStyle(), 0.22F, disabled,
                dollar.getWidth(), dollar.getHeight(), 1, -2.0F, dollar.getY() + 2.0F);
        coin.setSize(dollar.getWidth(), dollar.getHeight());
        coin.addActor(dollar);
        coin.addActor(shadowLabel);
        coin.addActor(amountLabel);
        coin.setPosition(avatarGroup.getX(), avatarGroup.getY(), 12);
        coin.setVisible(false);
        game.stage.addActor(coin);
        if (game.reconnectPanel.isVisible()) {
            game.reconnectPanel.setZIndex(1000);
        }
        if (achievementsButton != null) {
            if (actionPanel != null && actionPanel.chipPanel.discardRequested) {
                achievementsButton.setZIndex(1000);
            }
        }
        if (dialogGroup.isVisible()) {
            dialogGroup.setZIndex(1000);
        }
        if (game.stage.getRoot().findActor("achievements") != null) {
            game.stage.getRoot().findActor("achievements").setZIndex(1000);
        }
        final RSTGamePlace place = places[placeIndex];
        coin.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
            @Override
            public void run() {
                // The bank total drops by this amount as the coin leaves, and the bank hides when
                // the total reaches 0.
                controller.lastUpdate -= amount;
                moneyLabel.setText(game.formatNumber(controller.lastUpdate));
                messageLabel.setText(game.formatNumber(controller.lastUpdate));
                if (controller.lastUpdate == 0L) {
                    avatarGroup.setVisible(false);
                }
                coin.setPosition(avatarGroup.getX(), avatarGroup.getY(), 12);
                coin.setVisible(true);
                // The coin sound plays only for the local player's payout.
                if (player == controller.currentPlayer && game.getSoundAssets().soundOn) {
                    game.getSoundAssets().coinsClang.play(0.3F);
                }
            }
        }), Actions.parallel(Actions.moveTo(place.getX() + place.avatar.getX(),
                place.getY() + place.avatar.getY() + place.avatar.getHeight() * 0.5F, coinFlyDuration,
                new Interpolation.Exp(2.0F, 2.0F)),
                Actions.scaleTo(place.avatar.getWidth() / coin.getWidth(), place.avatar.getWidth() / coin.getWidth(), coinFlyDuration)),
                Actions.run(new Runnable() {
            @Override
            public void run() {
                coin.setPosition(places[placeIndex].avatar.getX(),
                        places[placeIndex].avatar.getY() + places[placeIndex].avatar.getHeight() * 0.5F, 12);
                // Reparented into the place, in its local coordinates, so it moves with the seat;
                // it is kept as the place's overlay.
                places[placeIndex].addActor(coin);
                places[placeIndex].overlay = coin;
            }
        }), Actions.delay(5.0F - delay - coinFlyDuration), Actions.fadeOut(0.1F), Actions.removeActor()));
    }

    /* Fan angle from -6 to 6 degrees across the hand */
    float getCardAngle(int cardNumber, int numInHand) {
        // cardNumber runs from 1 to numInHand, and callers pass count minus index, so the leftmost
        // card gets +6. E.g. 5 cards with cardNumber 3 gives 12·2/4 − 6 = 0.
        if (numInHand == 1) {
            return -6.0F;
        }
        return 12.0F * (cardNumber - 1) / ((numInHand - 1) * 1.0F) + -6.0F;
    }

    /**
     * Horizontal hand slot. When 90% of the width per card exceeds 0.8 card widths, cards sit 0.8
     * widths apart, centred; e.g. width 720 and 100 px cards with 4 cards give 200, 280, 360 and
     * 440. Otherwise they squeeze leftward from near the right edge in equal steps. A NaN result
     * becomes 0.
     */
    float getCardX(int cardNumber, int numInHand, float width) {

        float r = 0.9f * width / numInHand;
        if (r > 0.8 * controller.cardWidth || numInHand == 1) {
            float temp = 0.5f * width - (0.5f * numInHand - cardNumber) * (0.8f * controller.cardWidth);
            if (Float.isNaN(temp)) return 0;
            return temp;
        }

        float temp = width - 0.4f * controller.cardWidth * controller.handScale - (numInHand - cardNumber) * ((width - game.getController().getWidth() * 0.1f - 0.3f * controller.cardWidth * controller.handScale) / numInHand);
        if (Float.isNaN(temp)) return 0;
        return temp;
    }

    /**
     * Vertical hand slot. Callers pass the width as height and the screen height as bottomLine. A
     * centred x-like value is computed first, then turned into an arch: y grows with the square
     * root of half that value, starting below zero by bottomMargin times 0.55 or 0.6 of the width.
     * E.g. width 720, value 360, factor 0.6 and bottomMargin 0.14 give about 90 − 60.5 = 29.5 px.
     */
    float getCardY(int cardNumber, int numInHand, float height, float bottomLine) {
        float temp = 0;

        if (0.9f * height / numInHand > 0.8 * controller.cardWidth || numInHand == 1) {
            temp = 0.5f * height - (0.5f * (numInHand - 1) - cardNumber) * (0.8f * controller.cardWidth);
        } else {
            temp = height - 0.4f * controller.cardWidth - (numInHand - cardNumber) * ((0.9f * height - 0.5f * controller.cardWidth) / numInHand);
        }
        if (Float.isNaN(temp)) return 0;
        // Hands whose code is not 6 or 7 sit 7% of a scaled card height lower.
        int order = controller.trickOrder[controller.currentPlayer];
        float t = order != 6 && order != 7 ? controller.cardHeight * -0.07f * controller.handScale : 0f;
        try {
            float half = 0.5f * temp;
            if(game.getPlatformHost().isTablet())
                temp = (float) (bottomMargin * -0.55f * game.getController().getWidth() + Math.sqrt(Math.abs(half)) * (0.25f * game.getController().getWidth()/Math.sqrt(height)));
            else {
                temp = (float) (bottomMargin * -0.6f * game.getController().getWidth() + Math.sqrt(Math.abs(half)) * (0.25f * game.getController().getWidth()/Math.sqrt(height)));
                if(game.getController().getWidth()/game.getController().getHeight() >= 0.75f)
                    temp = (float) (bottomMargin * -0.55f * game.getController().getWidth() + Math.sqrt(Math.abs(half)) * (0.25f * game.getController().getWidth()/Math.sqrt(height)));
            }

        } catch (Exception e){
            return 0;
        }

        if (Float.isNaN(temp)) return 0;
        return temp + t;
    }

    /**
     * Linear search over the six places. An unknown id, or no places yet, gives 0, the local
     * place, rather than -1.
     */
    int getPlaceIndex(int playerId) {
        if (places != null) {
            for (int i = 0; i < 6; i++) {
                if (places[i].playerId == playerId) {
                    return i;
                }
            }
        }
        return 0;
    }
    Group coinGroup;
    Group smileBoard;
    Group inviteGroup;

    /**
     * Returns -1 before places exist.
     */
    int getPlayerId(int placeIndex) {
        return places!=null ? places[placeIndex].playerId : -1;
    }

    /**
     * Turns keep-screen-on off and goes to the tour screen for tour games when that screen exists,
     * otherwise to the lobby. Then it clears the saved game.
     */
    void leaveGame() {
        game.getPlatformHost().setKeepScreenOn(false);
        if (cameFromLobby && game.tourScreen != null) {
            game.setScreen(game.tourScreen);
        } else {
            game.setScreen(game.lobbyScreen);
        }
        game.getController().getPreferences().putLong("currentGame", -1L);
        game.getController().getPreferences().putInteger("currentPosition", -1);
        game.getController().getPreferences().putBoolean("inGame", false);
        game.getController().getPreferences().flush();
        game.logger.info("Set inGame false in leavefromGameScreen cmd");
    }

    /**
     * Removes seat labels 1 to 5 from the stage and rebuilds them through assignSeats, which takes
     * the argument as the local seat.
     */
    void resetNames(int playerCount){
        if (seatLabels != null) {

            for (int i = 1; i < 6; i++) {
                seatLabels[i].remove();
                seatLabels[i] = null;
            }
        }
                seatLabels=null;
                assignSeats(playerCount);
    }

    /**
     * Labels sit 30% of a place height below each place.
     */
    void positionPlayerNames(float screenWidth, float screenHeight){
        for (int i = 1; i < 6; i++) {
            seatLabels[i].setPosition(places[i].getX(),places[i].getY() - places[i].getHeight() * 0.3f);
        }
    }

    /**
     * Badge 0 sits right of the deck, vertically centred on it. Badges 1 and 2 align to their
     * place's right edge, 3 is centred and 4 and 5 align left, each one badge width plus 10% below
     * its place. The glow, twice a badge's size, is centred on the badge whose index its name
     * holds.
     */
    public void positionBadges() {
        if (badges != null && places!=null) {
            badges[0].setPosition(deckCard.getRight(), deckCard.getY() + (deckCard.getHeight() - badges[0].getHeight()) * 0.5f);
            badges[1].setPosition(places[1].getRight() - badges[1].getWidth(), places[1].getY() - badges[1].getWidth() * 1.1f);
            badges[2].setPosition(places[2].getRight() - badges[2].getWidth(), places[2].getY() - badges[2].getWidth() * 1.1f);
            badges[3].setPosition(places[3].getX() + places[3].getWidth() * 0.5f - badges[3].getWidth() * 0.5f, places[3].getY() - badges[3].getWidth() * 1.1f);
            badges[4].setPosition(places[4].getX(), places[4].getY() - badges[4].getWidth() * 1.1f);
            badges[5].setPosition(places[5].getX(), places[5].getY() - badges[4].getWidth() * 1.1f);
            if (glowImage.getName() != null) {
                int index = Integer.parseInt(glowImage.getName());
                glowImage.setPosition(badges[index].getX() - badges[index].getWidth() * 0.5f,
                        badges[index].getY() - badges[index].getHeight() * 0.5f
                );
            }
        }
    }

    /**
     * The smile board sits centred at half the action panel's height; in landscape it is centred
     * vertically instead.
     */
    void layoutOverlay(float screenWidth, float screenHeight) {
        dialogGroup.setSize(screenWidth, screenHeight);

        smileBoard.setPosition((screenWidth - smileBoard.getWidth()) * 0.5f,
                actionPanel.getHeight()*0.5f);
        if (screenWidth > screenHeight) {
            smileBoard.setY((screenHeight - smileBoard.getHeight()) * 0.5f);
        }
    }

    /**
     * Re-lays out the table for the given size, in order: places, labels, size factors, deck,
     * bank, table band, hint column, hand and table cards, then the stacking.
     */
    void layoutScreen(float screenWidth, float screenHeight) {
        if (cameFromLobby && championBackground != null) {
            // Rotating by -90 about its bottom-left corner swings the image below y = 0, so
            // raising it by its width brings it back on screen.
            if (screenWidth > screenHeight) {
                championBackground.setRotation(-90);
                championBackground.setY(championBackground.getWidth());
            } else {
                championBackground.setRotation(0);

                championBackground.setPosition(0, 0);
            }
        }
        // Re-centres the spinner image for a size of 0.1 originY.
        avatarImage.setPosition((screenWidth-game.getController().getOriginY() * 0.1f)*0.5f,
                (screenHeight-game.getController().getOriginY() * 0.1f)*0.5f
        );

        if (actionPanel != null)
            actionPanel.resize(screenWidth);

        layoutPlaces(game.getPlatformHost().isLandscape(), screenWidth, screenHeight);
        if (seatLabels != null)
         positionPlayerNames(screenWidth,screenHeight);
        scoreLabel.setPosition((screenWidth - scoreLabel.getWidth()) * 0.5f, screenHeight * 0.5f - scoreLabel.getHeight());
        timerLabel.setPosition((screenWidth - timerLabel.getWidth()) * 0.5f, screenHeight * 0.5f - timerLabel.getHeight());
        errorLabelTop.setPosition((screenWidth - scoreLabel.getWidth()) * 0.5f + 3, screenHeight * 0.5f - scoreLabel.getHeight() - 3);
        footerLabel.setPosition((screenWidth - footerLabel.getWidth()) * 0.5f, screenHeight * 0.5f - footerLabel.getHeight());
        if (coinGroup != null)
            coinGroup.setPosition(screenWidth - coinGroup.getWidth(), screenHeight - coinGroup.getHeight() * 1.1f);
        if (bonusGroup != null)
            bonusGroup.setPosition(screenWidth - bonusGroup.getWidth(), coinGroup.getY() - bonusGroup.getHeight() * 1.1f);
        if (headerBar != null) {
            headerBar.setAlignment(game.getPlatformHost().isLandscape() ? Align.right : Align.bottom);
            headerBar.setPosition(game.getPlatformHost().isLandscape() ? screenWidth - headerBar.getWidth() * 1.1f : (screenWidth - headerBar.getWidth()) * 0.5f, screenHeight - game.getController().getOriginY() * 0.06f);
        }
        if (scoreLabel2 != null) {
            scoreLabel2.setAlignment(game.getPlatformHost().isLandscape() ? Align.right : Align.bottom);
            if (game.getPlatformHost().isLandscape()) {
                coinIcon.setPosition(headerBar.getRight() - coinIcon.getWidth(), game.getController().getHeight() - game.getController().getOriginY() * 0.1f);
                scoreLabel2.setPosition(coinIcon.getX() - scoreLabel2.getWidth(), coinIcon.getY());
                bottomLabel.setPosition(scoreLabel2.getX() - bottomLabel.getWidth(), coinIcon.getY());
            } else {

                scoreLabel2.setPosition((screenWidth - scoreLabel2.getWidth()) * 0.5f, game.getController().getHeight() - game.getController().getOriginY() * 0.1f);
                bottomLabel.setPosition(scoreLabel2.getX() - bottomLabel.getWidth(), scoreLabel2.getY());
                coinIcon.setPosition(scoreLabel2.getRight(), scoreLabel2.getY());
            }
        }
        if (bottomBar != null) {
            if (game.getPlatformHost().isLandscape()) {
                bottomBar.setPosition(coinGroup.getX() + balanceLabel.getRight() - balanceLabel.getMinWidth(), bonusGroup.getY() - bottomBar.getHeight());
            } else {
                bottomBar.setPosition(coinGroup.getX() + balanceLabel.getRight() - balanceLabel.getMinWidth() - bottomBar.getWidth() * 1.1f, coinGroup.getY());
            }
        }


        // Size factors must be set before the deck and cards below are sized. Landscape uses
        // cardScale 1, sizeRatio 0.5 and handScale 0.5; portrait uses 1.1, 0.8 and 0.65.
        if (controller != null) {
            if (game.getPlatformHost().isLandscape()) {
                controller.cardScale = 1f;
                controller.sizeRatio = 0.5f;
                controller.handScale = 0.5f;
            } else {
                controller.cardScale = 1.1f;
                controller.sizeRatio = 0.80f;
                controller.handScale = 0.65f;
            }
        }
        // Landscape lifts the band by 0.65 card heights and keeps 1.5 place heights above it;
        // portrait uses 0.4 and 2.
        if (places != null) {
            if (game.getPlatformHost().isLandscape()) {
                bottomY = screenHeight * 0.3f * controller.cardScale - bottomMargin * game.getController().getOriginY() + controller.cardHeight*0.65f;
                handHeight = screenHeight - bottomY - places[1].getHeight() * 1.5f;


            } else {
                bottomY = screenHeight * 0.3f * controller.cardScale - bottomMargin * game.getController().getOriginY() + controller.cardHeight*.4f;

                handHeight = screenHeight - bottomY - places[1].getHeight() * 2.0f;

            }
        }
        if (deckCard != null) {
            // The deck is resized to its scaled size, so the placements below can use its width
            // and height directly.
            deckCard.resizeLayout();
            deckCard.setScale(controller.handScale);
            deckCard.setSize(deckCard.getWidth() * controller.handScale, deckCard.getHeight() * controller.handScale);
            // The deck sits 20% of its width from the left, centred in the band; in landscape its
            // bottom is at the band's middle.
            deckCard.setPosition(deckCard.getWidth() * 0.2f, bottomY + (handHeight - deckCard.getHeight()) * 0.5f);

            if (game.getPlatformHost().isLandscape()) {
                deckCard.setY(bottomY + handHeight * 0.5f);
            }
            infoLabel.setWidth(deckCard.getWidth());
            infoLabel.setPosition(deckCard.getX(), deckCard.getTop() + deckCard.getHeight() * 0.05f);

            infoLabel.setAlignment(Align.bottom);
            avatarFrame.setSize(deckCard.getWidth(), avatarFrame.getHeight() * deckCard.getWidth() / avatarFrame.getWidth());
            avatarFrame.setPosition(0, 0);

            moneyLabel.setSize(avatarFrame.getWidth(), avatarFrame.getHeight());
            moneyLabel.setPosition(0, 0);
            moneyLabel.setAlignment(Align.center);
            messageLabel.setSize(avatarFrame.getWidth(), avatarFrame.getHeight());
            messageLabel.setPosition(-2,2);
            messageLabel.setAlignment(Align.center);
            // The bank group sits just below the deck, with a gap of 15% of the deck width.
            avatarGroup.setSize(avatarFrame.getWidth(), avatarFrame.getHeight());
            avatarGroup.setPosition(deckCard.getX(), deckCard.getY() - avatarGroup.getHeight() - deckCard.getWidth() * 0.15f);
            // At round end the deck stays off-screen to the left.
            if (controller.state == GameController.GAME_STATE.END_ROUND) {
                deckCard.addAction(Actions.moveTo(deckCard.getWidth() * -2, deckCard.getY()));
                infoLabel.addAction(Actions.moveTo(deckCard.getWidth() * -2, infoLabel.getY()));
            }
            if (game.getPlatformHost().isLandscape()) {
                overlayGroup.setPosition(0, deckCard.getY() - overlayGroup.getHeight());
            } else {
                overlayGroup.setPosition(0, deckCard.getY() - overlayGroup.getHeight() * 1.2f);
            }
            // Landscape: the table band spans from place 2's left edge to place 4's right edge,
            // and the hint column fills the space to its right. Portrait: the hint column sits at
            // the right edge, and the band leaves three deck widths of margin in total.
            if (game.getPlatformHost().isLandscape()) {
                centerGroup.setSize(places[4].getRight() - places[2].getX(), handHeight);
                centerGroup.setPosition(places[2].getX(), bottomY);
                cardGroup.setBounds(places[4].getRight() + places[4].getWidth()*0.2f,centerGroup.getY(), screenWidth - places[4].getRight() - places[4].getWidth()*0.2f, handHeight);
                hintLabel.setSize(cardGroup.getWidth(), cardGroup.getHeight());
                arrowImage.setBounds(cardGroup.getWidth() * 0.4f, 0, cardGroup.getWidth() * 0.18f, cardGroup.getWidth() * 0.18f);
                frameImage.setBounds(cardGroup.getWidth() * 0.42f, cardGroup.getWidth() * 0.02f, cardGroup.getWidth() * 0.14f, cardGroup.getWidth() * 0.14f);

            } else {


                cardGroup.setBounds(screenWidth - deckCard.getWidth() * 1.5f, infoLabel.getTop() - handHeight, deckCard.getWidth() * 1.4f, handHeight);
                hintLabel.setSize(cardGroup.getWidth(), cardGroup.getHeight());
                arrowImage.setBounds(cardGroup.getWidth() * 0.2f, (cardGroup.getHeight() - cardGroup.getWidth() * 0.6f) * 0.5f, cardGroup.getWidth() * 0.6f, cardGroup.getWidth() * 0.6f);
                frameImage.setBounds(cardGroup.getWidth() * 0.3f, (cardGroup.getHeight() - cardGroup.getWidth() * 0.4f) * 0.5f, cardGroup.getWidth() * 0.4f, cardGroup.getWidth() * 0.4f);
                centerGroup.setSize(screenWidth - deckCard.getWidth() * 3.0f, handHeight);
                centerGroup.setPosition((screenWidth - centerGroup.getWidth()) * 0.5f, bottomY);
            }

            // The direction marker is re-laid out for the new size only while it is showing.
            if (directionTop.isVisible() == true) {
                showDirection(controller.ready, 0);
            }


            if (game.getPlatformHost().isLandscape()) {
                arrowIcon.setSize(handHeight * 1.4f, handHeight * 1.4f);
                arrowIcon.setOrigin(Align.center);
                arrowIcon.setPosition(centerGroup.getWidth() * 0.5f, handHeight * -0.2f, Align.bottom);
            } else {
                arrowIcon.setSize(handHeight * 0.9f, handHeight * 0.9f);
                arrowIcon.setOrigin(Align.center);
                arrowIcon.setPosition(centerGroup.getWidth() * 0.5f, handHeight * 0.05f, Align.bottom);
            }
            betLabel.setPosition(10,screenHeight - game.getController().getOriginY() * 0.077f);
        }

        if (dialogGroup != null && smileBoard != null) {
            layoutOverlay(screenWidth, screenHeight);

        }

        if (controller.isRanked)
            bannerGroup.setX((screenWidth - bannerGroup.getWidth()) * 0.5f);
        if (chipView != null)
            chipView.setX((screenWidth - chipView.getWidth()) * 0.5f);

        if (backGroup != null) {
            backGroup.setSize(screenWidth, screenHeight);
            inviteGroup.setPosition((screenWidth - inviteGroup.getWidth()) * 0.5f, (screenHeight - inviteGroup.getHeight()) * 0.5f);
        }
        if (controller != null) {
            if (controller.handCounts != null) {
                // Hand cards jump to their new slots without animation.
                for (int player = 0; player < controller.handCounts[controller.currentPlayer]; player++) {
                    controller.getCard(controller.sortedHand[player]).setScale(controller.cardScale);
                    controller.getCard(controller.sortedHand[player]).setPosition(getCardX(player, controller.handCounts[controller.currentPlayer], screenWidth), getCardY(player, controller.handCounts[controller.currentPlayer], screenWidth, screenHeight));
                }
            }
            // Table cards are re-centred with the same rotation correction used when they were
            // placed.
            if (controller.placedCards != null)
                for (int player = 0; player < controller.placedCount
                        ; player++) {
                    Actor card = controller.getCard(controller.placedCards[player]);
                    // shift so that the rotated card stays centred on its slot
                    float x_centering_offset = (float) (card.getWidth() * 0.5f * controller.sizeRatio * (1d - Math.cos(Math.toRadians(controller.placedPositions[player].angle))) + card.getHeight() * 0.5f * controller.sizeRatio * Math.sin(Math.toRadians(controller.placedPositions[player].angle)));
                    float y_centering_offset = (float) (card.getHeight() * 0.5f * controller.sizeRatio * (1d - Math.cos(Math.toRadians(controller.placedPositions[player].angle))) - card.getWidth() * 0.5f * controller.sizeRatio * Math.sin(Math.toRadians(controller.placedPositions[player].angle)));

                    card.setScale(controller.sizeRatio);
                    card.setPosition((centerGroup.getWidth() - card.getWidth() * controller.sizeRatio) * 0.5f + controller.placedPositions[player].x + x_centering_offset,
                            (centerGroup.getHeight() - card.getHeight() * controller.sizeRatio) * 0.5f + controller.placedPositions[player].y + y_centering_offset);
                }
            // Revealed opponent cards at round end are laid out again with the same grid and gaps
            // as roundEndHandler2.
            if (controller.state == GameController.GAME_STATE.END_ROUND) {
                for (int player = 0; player < controller.playerCount; player++) {
                    if (controller.handCounts[player] > 0 && player != controller.currentPlayer) {
                        float offset;
                        if (game.getPlatformHost().isLandscape()) {
                            offset = controller.handCounts[player] > 6 ? -(controller.cardHeight * 0.5f * controller.dimScale) / (controller.handCounts[player] / 3 - 1) : -controller.cardHeight * 0.5f * controller.dimScale;
                        } else {
                            offset = controller.handCounts[player] > 15 ? -(controller.cardHeight * controller.dimScale) / (controller.handCounts[player] / 3 - 1) : -controller.cardHeight * 0.5f * controller.dimScale * 1;
                        }
                        for (int j = 0; j < controller.handCounts[player]; j++) {
                            int place = getPlaceIndex(player);
                            if (places[place].findActor("" + player + j) != null) {
                                Actor card = ((Card) places[place].findActor("" + player + j));
                                card.setPosition(
                                        places[place].avatar.getX() + card.getWidth() * 0.25f * controller.dimScale * (j % 3),
                                        places[place].avatar.getY() - card.getHeight() * controller.dimScale
                                                + offset * (j / 3) - (float) (1 * places[place].getHeight() * 0.5f));
                            }
                        }
                    }
                }
            }
        }
        if (actionPanel != null && actionPanel.titleLabel != null) {
            // The round total above the hand follows the slot of a one-card hand.
            float p0y = getCardY(0, 1, screenWidth, screenHeight);
            float y = p0y + controller.cardHeight * 0.85f * controller.cardScale;
            actionPanel.titleLabel.setWidth(screenWidth);
            actionPanel.titleLabel.setY(y);
        }
        if (chatWindow != null) {
            chatWindow.resize(screenWidth, screenHeight);
        }
        if (achievementsButton != null && actionPanel != null && actionPanel.chipPanel.discardRequested) {
            achievementsButton.resizeOverlay(screenWidth, screenHeight);
        }
        // Badges follow the places and the deck, so they are placed after them.
        if (badges != null)
            positionBadges();
        reorderLayers();
    }

    /**
     * Stores the direction in controller.ready, which rotateIndicator reads to choose the arrow's
     * turning direction. Both halves of the marker flip: each squeezes to zero width over delay,
     * swaps its image and widens again. true shows the _bl/_tl images, false the _br/_tr ones.
     */
    void showDirection(boolean show, float delay) {
        controller.ready = show;
        directionTop.setRotation(0);
        background.setRotation(0);
        directionTop.setPosition(0, 0);
        background.setPosition(0, 0);

        // Landscape rotates both halves by -90 degrees to stand at the band's sides; portrait
        // spreads them 1.2 times the band's width along its top and bottom.
        if (game.getPlatformHost().isLandscape()) {
            directionTop.setSize(centerGroup.getHeight(), directionTop.getHeight() * centerGroup.getHeight() / directionTop.getWidth());
            directionTop.setRotation(-90);
            directionTop.setOrigin(Align.center);
            directionTop.setPosition(centerGroup.getWidth() - directionTop.getWidth() * 0.5f, directionTop.getWidth() * 0.5f - directionTop.getHeight() * 0.5f);


            background.setSize(directionTop.getWidth(), directionTop.getHeight());
            background.setRotation(-90);
            background.setOrigin(Align.center);
            background.setPosition(background.getWidth() * -0.5f, background.getWidth() * 0.5f - background.getHeight() * 0.5f);


        } else {
            directionTop.setSize(centerGroup.getWidth() * 1.2f, 1.2f * directionTop.getHeight() * centerGroup.getWidth() / directionTop.getWidth());
            directionTop.setOrigin(Align.center);
            directionTop.setPosition((centerGroup.getWidth() - directionTop.getWidth()) * 0.5f, centerGroup.getHeight() - directionTop.getHeight());

            background.setSize(directionTop.getWidth(), directionTop.getHeight());
            background.setOrigin(Align.center);
            background.setPosition((centerGroup.getWidth() - background.getWidth()) * 0.5f, 0);
        }

        if (show == true) {
            background.addAction(Actions.sequence(
                    Actions.scaleTo(0, 1, delay),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            background.setDrawable(new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("direction_bl")));
                        }
                    }),
                    Actions.scaleTo(1, 1, delay)
            ));
            directionTop.addAction(Actions.sequence(
                    Actions.scaleTo(0, 1, delay),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            directionTop.setDrawable(new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("direction_tl")));
                        }
                    }),
                    Actions.scaleTo(1, 1, delay)
            ));
        } else {
            background.addAction(Actions.sequence(
                    Actions.scaleTo(0, 1, delay),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            background.setDrawable(new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("direction_br")));

                        }
                    }),
                    Actions.scaleTo(1, 1, delay)
            ));

            directionTop.addAction(Actions.sequence(
                    Actions.scaleTo(0, 1, delay),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            directionTop.setDrawable(new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("direction_tr")));
                        }
                    }),
                    Actions.scaleTo(1, 1, delay)
            ));
        }
        directionTop.setVisible(true);
        background.setVisible(true);
    }


    /**
     * Checks after half of place 0's green timer length, in seconds. If either of its timers is
     * then past halfway, it plays a click, drops an arrow 20 px onto the action button over
     * dealSpeed, and vibrates when musicOn is set. It shares refreshTimer with turnStartHandler,
     * so clearing the timer here cancels that wait prompt.
     */
    public void animateCardHighlight() {

        if(refreshTimer==null)
            refreshTimer = new com.badlogic.gdx.utils.Timer();
refreshTimer.clear();
        refreshTimer.scheduleTask(new com.badlogic.gdx.utils.Timer.Task() {
             @Override
             public void run() {
                 // only hint once one of the place timers has passed its halfway mark
                 if(places[0].blueTimer.isRunning() && places[0].blueTimer.currentFrame + 1 >= places[0].blueTimer.frameCount*0.5f ||
                        places[0].greenTimer.isRunning() && places[0].greenTimer.currentFrame + 1 >= places[0].greenTimer.frameCount*0.5f) {
                     if(game.getSoundAssets().soundOn) {
                         game.getSoundAssets().button.play(0.5f);
                     }
                     actionPanel.arrowHint.clearActions();
                     actionPanel.arrowHint.setVisible(false);
                     actionPanel.arrowHint.setPosition(actionPanel.actionButton.getX() + (actionPanel.actionButton.getWidth() - actionPanel.arrowHint.getWidth()) * 0.5f,
                             actionPanel.getTop() + 20
                     );

                     actionPanel.arrowHint.addAction(Actions.sequence(
                             Actions.run(new Runnable() {
                                 @Override
                                 public void run() {
                                     actionPanel.arrowHint.setPosition(actionPanel.actionButton.getX() + (actionPanel.actionButton.getWidth() - actionPanel.arrowHint.getWidth()) * 0.5f,
                                             actionPanel.getTop() + 20
                                     );
                                     actionPanel.arrowHint.setVisible(true);
                                     if(game.getSoundAssets().soundOn) {
                                         game.getSoundAssets().button.play(0.5f);
                                     }

                                 }
                             }),
                             Actions.parallel(
                                     Actions.moveTo(actionPanel.arrowHint.getX(), actionPanel.arrowHint.getY() - 20, dealSpeed, Interpolation.circle)
                             ),
                             Actions.run(new Runnable() {
                                 @Override
                                 public void run() {
                                     actionPanel.arrowHint.setVisible(false);
                                 }
                             })
                     ));
                     if (game.getSoundAssets().musicOn) {
                         Gdx.input.vibrate(500);
                     }
                 }
             }
         }, places[0].greenTimer.frameCount*0.5f);
}


    /**
     * Hides the info panel unless it is already hidden.
     */
    void hideInfoIfNeeded() {
        if(!game.infoHidden)
            game.setInfoShown(false,true);
    }
    Group foregroundGroup;
    float dragDistanceX;
    float dragDistanceY;
    boolean started = false;
    boolean shown = false;

    /**
     * One listener per hand card, bound to its card id. touchDown lifts the card and spreads the
     * cards to its right. touchDragged moves the choice left or right, or starts a drag once the
     * finger moves mostly upward. touchUp plays or returns the card.
     */
    InputListener createCardListener(final int index) {
        return new InputListener() {
            private float oldX, oldY;
            private Card card;
            private int checkDragging = 0;
            private float diffX;
            private float cardLetters;

            // diffX starts as a card width. cardLetters starts as a fixed fraction of the card
            // image width and is the step for cards packed at the right edge.
            private InputListener initialize() {
                card = controller.getCard(index);
                diffX = card.getWidth();
                cardLetters = card.image.getWidth() * 0.3359375f;
                return this;
            }

            // Sends the selected card to the server as 't' and flies it to a random spot on the
            // table. paused holds the queue until 0.05 s after it lands, and state 2 makes
            // playListener ignore the server's 't' for it.
            void playCard() {
                paused = true;
                scheduler.scheduleTask(new Timer.Task() {
                    @Override
                    public void run() {
                        paused = false;
                    }
                }, fastDuration + 0.05f);
                final Card selected = selectedCard;
                int angle = turnCount * random.nextInt(30);
                float randX = (random.nextInt(240) / 10f - 12f) * (game.getController().getOriginY() / 480.0f);
                float randY = (random.nextInt(240) / 10f - 12f) * (game.getController().getOriginY() / 480.0f);
                turnCount*=-1;
                int cardIndex = controller.placeCard(selectedIndex);
                controller.placedPositions[cardIndex].x = randX;
                controller.placedPositions[cardIndex].y = randY;
                controller.placedPositions[cardIndex].angle = angle;
                // Rotation-centre correction as in tableStateHandler, added to the random offset.
                final float targetX = (float) (card.getWidth()*0.5f * controller.sizeRatio * (1.0-Math.cos(Math.toRadians((double)angle))) + card.getHeight() * 0.5f * controller.sizeRatio * Math.sin(Math.toRadians((double)angle))) + randX;
                final float targetY = randY + (float) (card.getHeight()*0.5f * controller.sizeRatio * (1.0-Math.cos(Math.toRadians((double)angle))) - card.getWidth() * 0.5f * controller.sizeRatio * Math.sin(Math.toRadians((double)angle)));
                selectedCard.state = 2;
                selected.clearActions();
                final int selectedPos = selectedIndex;
                // Stage position of a card centred in the table band; the random offset is added
                // on top.
                final float startX = centerGroup.getX() + (centerGroup.getWidth() - selected.getWidth()*controller.sizeRatio)*0.5f;
                final float startY = centerGroup.getY() + (centerGroup.getHeight() - selected.getHeight()*controller.sizeRatio)*0.5f;
                final float finalAngle = angle;
                JSONObject data = new JSONObject();
                try {
                    data.put("c", selectedPos);
                    game.getServerConnector().send("t", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final float endScaleX = controller.sizeRatio;
                final float endScaleY = controller.sizeRatio;
                selected.addAction(Actions.sequence(
                        Actions.parallel(Actions.scaleTo(endScaleX, endScaleY, fastDuration), Actions.moveTo(startX + targetX, startY + targetY, fastDuration), Actions.rotateTo(finalAngle, fastDuration)), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                            // Position is local to centerGroup once the card is added to it
                            selected.setPosition((centerGroup.getWidth() - selected.getWidth()*controller.sizeRatio)*0.5f + targetX, (centerGroup.getHeight() - selected.getHeight()*controller.sizeRatio)*0.5f + targetY);
                            selected.setViewType(Card.CARD_VIEW_TYPE.SIMPLE);centerGroup.addActor(selected);
                            if(game.getSoundAssets().soundOn){
                                ((Sound) game.getSoundAssets().trowBeat.get(random. nextInt(3)+1)).play();
                            }
                            }
                        })));
            }

            // Does nothing during a reset. Otherwise it puts the card back into the hand if the
            // drag removed it, gives it a new listener and flies it to its slot. Halfway through,
            // all hand cards are restacked from z 27 and re-fanned.
            void returnCard(){
                if(controller.state == GameController.GAME_STATE.RESET)
                    return;
                paused = true;
                scheduler.scheduleTask(new Timer.Task() {
                    @Override
                    public void run() {
                        paused = false;
                    }
                }, moveDuration + 0.05f);
                // A drag takes the card out with removeFromHand, so it is added back before its
                // slot is computed.
                if(controller.indexOfCard(selectedIndex)==-1) controller.addCard(selectedIndex);
                if(selectedCard==null)
                    return;
                selectedCard.clearListeners();
                selectedCard.addCaptureListener(createCardListener(selectedIndex));
                final Card selected = selectedCard;
                selected.addAction(Actions.parallel(Actions.rotateTo(
                        getCardAngle(controller.handCounts[controller.currentPlayer] - controller.indexOfCard(selectedIndex),
                                controller.handCounts[controller.currentPlayer]), moveDuration), Actions.moveTo(
                        getCardX(controller.indexOfCard(selectedIndex), controller.handCounts[controller.currentPlayer], game.getController().getWidth()),
                        getCardY(controller.indexOfCard(selectedIndex), controller.handCounts[controller.currentPlayer],
                                game.getController().getWidth(),
                                game.getController().getHeight()), moveDuration)));
                // Runs as a stage action, so clearing the card's own actions does not cancel it;
                // during a reset it ends at once.
                game.stage.addAction(Actions.sequence(Actions.delay(moveDuration*0.5f),new Action() {
                    @Override
                    public boolean act(float delta) {
                        if(controller.state == GameController.GAME_STATE.RESET)
                            return true;
                        for(int i = 0; i < controller.handCounts[controller.currentPlayer]; i += 1){
                            controller.getCard(controller.sortedHand[i]).setZIndex(27 + i);
                        }
                        actionPanel.setZIndex(27+controller.handCounts[controller.currentPlayer]);
                        for(int i = 0; i < controller.handCounts[controller.currentPlayer]; i += 1){
                            controller.getCard(controller.sortedHand[i]).clearActions();
                            controller.getCard(controller.sortedHand[i]).addAction(Actions.parallel(Actions.rotateTo(getCardAngle(controller.handCounts[controller.currentPlayer]-i, controller.handCounts[controller.currentPlayer]), moveDuration*0.5f), Actions.moveTo(getCardX(i, controller.handCounts[controller.currentPlayer], game.getController().getWidth()), getCardY(i, controller.handCounts[controller.currentPlayer], game.getController().getWidth(), game.getController().getHeight()), moveDuration*0.5f),Actions.scaleTo(controller.cardScale, controller.cardScale, moveDuration*0.5f)));
                        }
                        return true;
                    }
                }));

            }

            // Only the first pointer on a card in the hand (state 1) acts. The card rises to a
            // quarter card height above the baseline past the last slot. The next card moves part
            // of the way toward its own slot depending on where the finger is on the card, and
            // later cards pack at the right edge, cardLetters apart. Returns true so drag and
            // release events come here.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                try {
                    paused = false;
                    if (card.state == 1 && pointer==0 && !animating) {
                        selectedIndex = index;
                        selectedCard = card;
                        card.clearActions();
                        oldX = Gdx.input.getX();
                        oldY = Gdx.input.getY();
                        dealCount = controller.indexOfCard(index);
                        Vector2 coord = new Vector2();
                        event.toCoordinates(card, coord);
                        if(dealCount!=controller.handCounts[controller.currentPlayer]-1)
                            diffX = controller.getCard(controller.sortedHand[dealCount + 1]).getX() - card.getX();
                        card.addAction(Actions.moveTo(card.getX(), getCardY(
                                controller.handCounts[controller.currentPlayer], controller.handCounts[controller.currentPlayer],
                                game.getController().getWidth(),
                                game.getController().getHeight()) + card.getHeight()*0.25f, 0.01f));
                        // The packing step is capped at 80% of the width divided by the number of
                        // cards in hand.
                        if (cardLetters > (game.getController().getWidth() * 0.8f) / controller.handCounts[controller.currentPlayer])
                            cardLetters = (game.getController().getWidth() * 0.8f) / controller.handCounts[controller.currentPlayer];
                        for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i += 1) {
                            if (index != controller.sortedHand[i]) {
                                int gg = controller.indexOfCard(controller.sortedHand[i]);
                                if (gg > dealCount) {
                                    Actor cc = controller.getCard(controller.sortedHand[i]);
                                    cc.clearActions();
                                    cc.setScale(controller.cardScale);
                                    if (gg == dealCount + 1) {
                                        float baseX = game.getController().getWidth()-selectedCard.getWidth()*0.4f - cardLetters * (controller.handCounts[controller.currentPlayer] - gg);
                                        float targetX = baseX - coord.x*(baseX - getCardX(controller.indexOfCard(controller.sortedHand[i]), controller.handCounts[controller.currentPlayer], game.getController().getWidth())) / diffX;
                                        float targetY = getCardY(controller.handCounts[controller.currentPlayer], controller.handCounts[controller.currentPlayer],
                                                game.getController().getWidth(),
                                                game.getController().getHeight())+coord.x*0.25f / diffX * controller.cardHeight * controller.cardScale;
                                        cc.addAction(Actions.moveTo(targetX, targetY, 0.01f));
                                    } else {
                                        cc.clearActions();
                                        cc.setScale(controller.cardScale);
                                        float targetX = game.getController().getWidth()-selectedCard.getWidth()*0.4f - cardLetters * (controller.handCounts[controller.currentPlayer] - gg);
                                        float targetY = cc.getY();
                                        cc.addAction(Actions.moveTo(targetX, targetY, 0.01f));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Before a drag starts, a finger left of the card moves the choice to the previous
            // card, and a finger past the next card moves it forward. Each case redoes the spread
            // and returns.
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                try {
                if (selectedCard != null && selectedCard.state == 1 && pointer==0) {
                    Card c = selectedCard;
                    if(!dragging) {
                        if (Gdx.input.getX() < c.getX() && dealCount > 0) {
                            checkDragging = 0;
                            dealCount--;
                            selectedIndex = controller.sortedHand[dealCount];
                            selectedCard = controller.getCard(selectedIndex);
                            oldX = Gdx.input.getX();
                            oldY = Gdx.input.getY();
                            Vector2 coord = new Vector2();
                            event.toCoordinates(selectedCard, coord);
                            selectedCard.addAction(Actions.moveTo(selectedCard.getX() , getCardY(
                                    controller.handCounts[controller.currentPlayer], controller.handCounts[controller.currentPlayer],
                                    game.getController().getWidth(),
                                    game.getController().getHeight()) + selectedCard.getHeight()*0.25f, 0.01f));
                            for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i += 1) {
                                int cardIndex = controller.sortedHand[i];
                                if (selectedIndex != cardIndex) {
                                    int gg = controller.indexOfCard(cardIndex);
                                    Actor cc = controller.getCard(cardIndex);
                                    if (gg > dealCount) {
                                        if (gg == dealCount + 1) {
                                            float baseX = game.getController().getWidth()-selectedCard.getWidth()*0.4f - cardLetters * (controller.handCounts[controller.currentPlayer] - gg);
                                            float targetX = baseX - coord.x*(baseX - getCardX(gg, controller.handCounts[controller.currentPlayer], game.getController().getWidth())) / selectedCard.getWidth();
                                            float targetY = getCardY(controller.handCounts[controller.currentPlayer], controller.handCounts[controller.currentPlayer],
                                                    game.getController().getWidth(),
                                                    game.getController().getHeight())+coord.x*0.25f / diffX * selectedCard.getHeight();
                                            cc.addAction(Actions.moveTo(targetX, targetY, 0.01f));
                                        } else {
                                            float targetX = game.getController().getWidth()-selectedCard.getWidth()*0.4f - cardLetters * (controller.handCounts[controller.currentPlayer] - gg);
                                            float targetY = getCardY(gg, controller.handCounts[controller.currentPlayer],
                                                    game.getController().getWidth(),
                                                    game.getController().getHeight());
                                            cc.addAction(Actions.moveTo(targetX, targetY, 0.01f));
                                        }
                                    }
                                }
                            }
                            return;
                        }
                        if (dealCount < controller.handCounts[controller.currentPlayer] - 1 && Gdx.input.getX() >= controller.getCard(controller.sortedHand[dealCount + 1]).getX()) {
                            checkDragging = 0;
                            dealCount++;
                            selectedIndex = controller.sortedHand[dealCount];
                            selectedCard = controller.getCard(selectedIndex);
                            oldX = Gdx.input.getX();
                            oldY = Gdx.input.getY();
                            Vector2 coord = new Vector2();
                            event.toCoordinates(selectedCard, coord);
                            selectedCard.addAction(Actions.moveTo(selectedCard.getX() , getCardY(
                                    controller.handCounts[controller.currentPlayer], controller.handCounts[controller.currentPlayer],
                                    game.getController().getWidth(),
                                    game.getController().getWidth()) + selectedCard.getHeight()*0.25f, 0.01f));
                            for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i += 1) {
                                int cardIndex = controller.sortedHand[i];
                                if (selectedIndex != cardIndex) {
                                    int gg = controller.indexOfCard(cardIndex);
                                    Actor cc = controller.getCard(cardIndex);
                                    if (gg > dealCount) {
                                        if (gg == dealCount + 1) {
                                            float baseX = game.getController().getWidth()-selectedCard.getWidth()*0.4f - cardLetters * (controller.handCounts[controller.currentPlayer] - gg);
                                            float targetX = baseX - coord.x*(baseX - getCardX(gg, controller.handCounts[controller.currentPlayer], game.getController().getWidth())) / selectedCard.getWidth();
                                            float targetY = getCardY(controller.handCounts[controller.currentPlayer], controller.handCounts[controller.currentPlayer],
                                                    game.getController().getWidth(),
                                                    game.getController().getHeight())+coord.x*0.25f / diffX * selectedCard.getHeight();
                                            cc.addAction(Actions.moveTo(targetX, targetY, 0.01f));
                                        } else {
                                            float targetX = game.getController().getWidth()-selectedCard.getWidth()*0.4f - cardLetters * (controller.handCounts[controller.currentPlayer] - gg);
                                            float targetY = getCardY(gg, controller.handCounts[controller.currentPlayer],
                                                    game.getController().getWidth(),
                                                    game.getController().getHeight());
                                            cc.addAction(Actions.moveTo(targetX, targetY, 0.01f));
                                        }
                                    } else if (gg == dealCount - 1) {
                                        float targetX = getCardX(gg, controller.handCounts[controller.currentPlayer], game.getController().getWidth());
                                        float targetY = getCardY(gg, controller.handCounts[controller.currentPlayer],
                                                game.getController().getWidth(),
                                                game.getController().getHeight());
                                        cc.addAction(Actions.moveTo(targetX, targetY, 0.01f));
                                    }
                                }
                            }
                            return;
                        }
                        // Upward-dominant moves are counted. More than two of them, or an upward
                        // move beyond 5% of a card height, start the drag: the card leaves the
                        // hand and the gap closes.
                        dragDistanceX = Math.abs(Gdx.input.getX() - oldX);
                        dragDistanceY = oldY - Gdx.input.getY();
                        if (dragDistanceY > dragDistanceX) checkDragging ++;
                        if (checkDragging > 2 || oldY - Gdx.input.getY() > card.getHeight() * 0.05f) {
                            dragging = true;
                            checkDragging = 0;
                            selectedCard.setZIndex(1000);actionPanel.setZIndex(1000);
                            if(game.reconnectPanel.isVisible())game.reconnectPanel.setZIndex(1000);
                            if(achievementsButton!=null && actionPanel!=null&&actionPanel.chipPanel.discardRequested)achievementsButton.setZIndex(1000);
                            if(dialogGroup.isVisible()) dialogGroup.setZIndex(1000);
                            if(game.stage.getRoot().findActor("achievements")!=null) game.stage.getRoot().findActor("achievements").setZIndex(1000);
                            controller.removeFromHand(selectedIndex);
                            for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i += 1) {
                                controller.getCard(controller.sortedHand[i]).addAction(Actions.parallel(Actions.rotateTo(getCardAngle(controller.handCounts[controller.currentPlayer] -i,
                                        controller.handCounts[controller.currentPlayer]), moveDuration), Actions.moveTo(getCardX(i, controller.handCounts[controller.currentPlayer], game.getController().getWidth()), getCardY(i, controller.handCounts[controller.currentPlayer], game.getController().getWidth(), game.getController().getHeight()), moveDuration)));
                            }
                            return;
                        }
                        // Otherwise the next card follows the finger's position across the
                        // selected card.
                        if (dealCount != controller.handCounts[controller.currentPlayer] - 1) {
                            Vector2 coord = new Vector2();
                            event.toCoordinates(selectedCard, coord);
                            Actor cc = controller.getCard(controller.sortedHand[dealCount + 1]);
                            float baseX = game.getController().getWidth()-selectedCard.getWidth()*0.4f - cardLetters * (controller.handCounts[controller.currentPlayer] - dealCount - 1);
                            float targetX = baseX - coord.x*(baseX - getCardX(dealCount+1, controller.handCounts[controller.currentPlayer], game.getController().getWidth())) / selectedCard.getWidth();
                            float targetY = getCardY(controller.handCounts[controller.currentPlayer], controller.handCounts[controller.currentPlayer],
                                    game.getController().getWidth(),
                                    game.getController().getHeight())+coord.x*0.25f / selectedCard.getWidth() * controller.cardHeight * controller.cardScale;
                            cc.addAction(Actions.moveTo(targetX, targetY, 0.01f));

                        }
                    }else {
                        // Move the card to follow the finger
                        c.setZIndex(1000);actionPanel.setZIndex(1001);
                        if(game.stage.getRoot().findActor("achievements") !=null)game.stage.getRoot().findActor("achievements").setZIndex(1002);
                        // Screen y grows downward, so the vertical step is oldY minus the new y.
                        c.setPosition(c.getX() + (Gdx.input.getX() - oldX), c.getY() + (oldY - Gdx.input.getY()));
                        oldX = Gdx.input.getX();
                        oldY = Gdx.input.getY();
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The card is played only if it was dragged, its top is above bottomY, no auto-play is
            // pending and the local code is 6 or 7. Anything else, including a play that throws,
            // returns it. The selection is cleared either way.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                try {
                    if (selectedCard !=null && controller.state != GameController.GAME_STATE.RESET && selectedCard.state == 1 && pointer == 0) {
                        Card c = selectedCard;
                        int state = controller.trickOrder[controller.currentPlayer];
                        // Codes 2, 3 and 8 return the card even after a drag.
                        if (!dragging || animating || c.getTop() < bottomY || autoPlayPending || state == 2 || state==3 || state==8) {
                            returnCard();
                        } else {
                            if(state==6 || state==7) {
                                try {
                                    playCard();
                                } catch (Exception e) {
                                    returnCard();
                                }
                            }else returnCard();
                        }
                        dragging = false;
                        dealCount = 0;
                        selectedIndex = -1;
                        selectedCard = null;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    dragging = false;
                    dealCount = 0;
                    selectedIndex = -1;
                    selectedCard = null;
                }
            }
        }.initialize();
    }
    ScrollPane chatScroll;
    ScaledLabel captionLabel;
    ScaledLabel noticeLabel;
    boolean initialized = false;

    /**
     * Shows seat labels 1 to 5, then hides those whose places createPlaces hides for the player
     * count.
     */
    void setSeatsVisible(boolean visible) {
        for (int i = 1; i < 6; i++) {
            this.seatLabels[i].setVisible(visible);
        }
        int i2 = this.controller.playerCount;
        if (i2 != 2) {
            if (i2 != 3) {
                if (i2 != 4) {
                    if (i2 == 5) {
                        this.seatLabels[3].setVisible(false);
                    }
                } else {
                    this.seatLabels[2].setVisible(false);
                    this.seatLabels[4].setVisible(false);
                }
            } else {
                this.seatLabels[1].setVisible(false);
                this.seatLabels[3].setVisible(false);
                this.seatLabels[5].setVisible(false);
            }
        } else {
            this.seatLabels[1].setVisible(false);
            this.seatLabels[2].setVisible(false);
            this.seatLabels[4].setVisible(false);
            this.seatLabels[5].setVisible(false);
        }
    }

    /**
     * Asks the connector to reconnect unless it reports CONNECTED.
     */
    void reconnectIfNeeded() {
        if (this.game.getServerConnector().connectionStatus != JsonIpServerConnector.CONNECTION_STATUS.CONNECTED) {
            this.game.getServerConnector().reconnect();
        }
    }

    /**
     * Stores the flag in autoPlayPending.
     */
    public void setInteractive(boolean z) {
        this.autoPlayPending = z;
    }

    /**
     * Applies one seat's shirt; a null shirt changes nothing. With 'Always my shirt' on, only the
     * local player's shirt becomes the card back. Otherwise a shirt with a level above 0 gets a
     * clickable badge at the seat, a level-0 shirt hides the badge, and updateShirt then picks the
     * back.
     */
    void updateShirtSlot(final JSONObject shirt, final int userIndex, final JSONObject player, final boolean visible) {
        if (shirt == null) {
            return;
        }
        if (this.game.getController().getPreferences().getBoolean("Always my shirt", false)) {
            // Only the local player's shirt is applied to the card backs
            if (userIndex == this.controller.currentPlayer) {
                String str = this.game.isSmallScreen ? "shirt@0_5x" : "shirt";
                try {
                    // Small screens load the half-size 'shirt@0_5x' file; a missing file falls
                    // back to the atlas region 'shirt_standard'.
                    Texture texture = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + shirt.optString("id") + "/" + str + ".png"), true);
                    texture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
                    this.controller.shirtDrawable = new TextureRegionDrawable(new TextureRegion(texture));
                } catch (Exception unused) {
                    this.controller.shirtDrawable = new TextureRegionDrawable(this.controller.getAtlas().findRegion("shirt_standard"));
                }
            }
        } else {
            final int placeIndex = getPlaceIndex(userIndex);
            if (shirt.optInt("lvl") > 0) {
                try {
                    Texture texture2 = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + shirt.optString("id") + "/icon.png"), true);
                    texture2.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
                    this.badges[placeIndex].setDrawable(new TextureRegionDrawable(new TextureRegion(texture2)));
                    this.badges[placeIndex].setName(shirt.optString("id"));
                    // Clicking a badge makes its shirt the card back and records the seat and user
                    // id. The glow moves onto the badge, which grows to 1.1×, and the other badges
                    // shrink back to 1×.
                    this.badges[placeIndex].addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            GameScreen.this.hasSelection = true;
                            GameScreen.this.selectedShirtId = shirt.optString("id");
                            GameScreen.this.dealerPosition = userIndex;
                            GameScreen.this.lastDealTime = player.optLong("id");
                            GameScreen.this.glowImage.setVisible(false);
                            GameScreen.this.glowImage.addAction(Actions.scaleTo(1.0f, 1.0f));
                            GameScreen.this.glowImage.setPosition(GameScreen.this.badges[placeIndex].getX() - (GameScreen.this.badges[placeIndex].getWidth() * 0.5f), GameScreen.this.badges[placeIndex].getY() - (GameScreen.this.badges[placeIndex].getHeight() * 0.5f));
                            GameScreen.this.glowImage.setName("" + placeIndex);
                            GameScreen.this.glowImage.setZIndex(GameScreen.this.badges[placeIndex].getZIndex());
                            GameScreen.this.badges[placeIndex].setZIndex(GameScreen.this.badges[placeIndex].getZIndex() + 1);
                            GameScreen.this.glowImage.setVisible(true);
                            GameScreen.this.badges[placeIndex].addAction(Actions.scaleTo(1.1f, 1.1f, 0.1f));
                            GameScreen.this.glowImage.addAction(Actions.scaleTo(1.1f, 1.1f, 0.1f));
                            for (int i2 = 0; i2 < 6; i2++) {
                                if (i2 != placeIndex) {
                                    GameScreen.this.badges[i2].addAction(Actions.scaleTo(1.0f, 1.0f, 0.1f));
                                }
                            }
                            String str2 = GameScreen.this.game.isSmallScreen ? "shirt@0_5x" : "shirt";
                            try {
                                Texture texture3 = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + shirt.optString("id") + "/" + str2 + ".png"), true);
                                texture3.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
                                GameScreen.this.controller.shirtDrawable = new TextureRegionDrawable(new TextureRegion(texture3));
                            } catch (Exception unused2) {
                                GameScreen.this.controller.shirtDrawable = new TextureRegionDrawable(GameScreen.this.controller.getAtlas().findRegion("shirt_standard"));
                            }
                            GameScreen.this.deckCard.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);
                        }
                    });
                    // Badges show only with two or more shirt owners. Badges shown for the first
                    // time slide in from below their place, and badge 0 is shown in any case.
                    if (countLeveledPlayers() > 1) {
                        if (!"shirt_classic".equals(this.badges[placeIndex].getName())) {
                            this.badges[placeIndex].setVisible(true);
                        }
                        // Badges that appear for the first time slide in from below their seat
                        for (int i2 = 1; i2 < 6; i2++) {
                            if (!this.badges[i2].getName().isEmpty() && !this.badges[i2].isVisible() && !"shirt_classic".equals(this.badges[i2].getName())) {
                                this.badges[i2].addAction(Actions.sequence(Actions.moveTo(this.badges[i2].getX(), this.places[i2].getY() - this.badges[i2].getHeight()), Actions.moveTo(this.badges[i2].getX(), this.badges[i2].getY(), 0.2f)));
                                this.badges[i2].setVisible(true);
                            }
                        }
                        this.badges[0].setVisible(true);
                    }
                    // When a shirt was chosen, the glow goes to the last visible badge with that
                    // shirt id, preferring the one whose place holds the chooser's user id.
                    if (this.hasSelection) {
                        int selected = 0;
                        for (int i4 = 0; i4 < 6; i4++) {
                            if (this.selectedShirtId.equals(this.badges[i4].getName()) && this.badges[i4].isVisible()) {
                                selected = i4;
                            }
                        }
                        // Prefer the badge of the player whose shirt was chosen
                        for (int i5 = 0; i5 < 6; i5++) {
                            if (this.selectedShirtId.equals(this.badges[i5].getName()) && this.badges[i5].isVisible() && this.places[i5].userId == this.lastDealTime) {
                                selected = i5;
                            }
                        }
                        for (int i6 = 0; i6 < 6; i6++) {
                            if (i6 == selected) {
                                final int i7 = selected;
                                this.glowImage.addAction(Actions.scaleTo(1.0f, 1.0f));
                                this.glowImage.setPosition(this.badges[i7].getX() - (this.badges[i7].getWidth() * 0.5f), this.badges[i7].getY() - (this.badges[i7].getHeight() * 0.5f));
                                this.glowImage.setName("" + i7);
                                this.glowImage.setZIndex(this.badges[i7].getZIndex());
                                this.badges[i7].setZIndex(this.badges[i7].getZIndex() + 1);
                                // The glow and the enlargement start 0.2 s later, the same time a
                                // new badge takes to slide in.
                                this.badges[i6].addAction(Actions.sequence(Actions.delay(0.2f, Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        GameScreen.this.glowImage.setVisible(true);
                                        GameScreen.this.badges[i7].addAction(Actions.scaleTo(1.1f, 1.1f, 0.1f));
                                        GameScreen.this.glowImage.addAction(Actions.scaleTo(1.1f, 1.1f, 0.1f));
                                    }
                                }))));
                            } else {
                                this.badges[i6].addAction(Actions.scaleTo(1.0f, 1.0f, 0.1f));
                            }
                        }
                    }
                } catch (Exception unused) {
                }
            } else {
                // Level 0: the badge stays hidden but keeps the shirt id, so other code can still
                // see the seat's shirt.
                this.badges[placeIndex].setVisible(false);
                this.badges[placeIndex].setName(shirt.optString("id"));
            }
            updateShirt(visible);
        }
        // Redraws the deck back with the current shirt.
        this.deckCard.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);
    }

    // Stacks all layers from the background up to the global overlays.
    public void reorderLayers() {
        this.game.getController().getBackgroundImage().setZIndex(0);
        this.game.getController().getOverlayImage().setZIndex(1);
        this.avatarImage.setZIndex(2);
        // Layers take consecutive z indexes in this order, skipping null ones, so later entries
        // draw on top. dialogGroup gets a second, higher slot further down, and reconnectPanel
        // ends last, above everything.
        int zIndex = 3;
        if (this.bannerGroup != null) {
            this.bannerGroup.setZIndex(zIndex);
            zIndex++;
        }
        if (this.avatarGroup != null) {
            this.avatarGroup.setZIndex(zIndex);
            zIndex++;
        }
        if (this.deckCard != null) {
            this.deckCard.setZIndex(zIndex);
            zIndex++;
        }
        if (this.infoLabel != null) {
            this.infoLabel.setZIndex(zIndex);
            zIndex++;
        }
        if (this.coinGroup != null) {
            this.coinGroup.setZIndex(zIndex);
            zIndex++;
        }
        if (this.noticeLabel != null) {
            this.noticeLabel.setZIndex(zIndex);
            zIndex++;
        }
        if (this.bonusGroup != null) {
            this.bonusGroup.setZIndex(zIndex);
            zIndex++;
        }
        if (this.headerBar != null) {
            this.headerBar.setZIndex(zIndex);
            zIndex++;
        }
        if (this.scoreLabel2 != null) {
            this.scoreLabel2.setZIndex(zIndex);
            zIndex++;
        }
        if (this.bottomLabel != null) {
            this.bottomLabel.setZIndex(zIndex);
            zIndex++;
        }
        if (this.coinIcon != null) {
            this.coinIcon.setZIndex(zIndex);
            zIndex++;
        }
        if (this.seatLabels != null) {
            for (int i = 1; i < 6; i++) {
                this.seatLabels[i].setZIndex(zIndex);
                zIndex++;
            }
        }
        if (this.centerGroup != null) {
            this.centerGroup.setZIndex(zIndex);
            zIndex++;
        }
        if (this.places != null) {
            for (int i = 1; i < 6; i++) {
                this.places[i].setZIndex(zIndex);
                zIndex++;
            }
        }
        if (this.chipView != null) {
            this.chipView.setZIndex(zIndex);
            zIndex++;
        }
        if (this.overlayGroup != null) {
            this.overlayGroup.setZIndex(zIndex);
            zIndex++;
        }
        if (this.cardGroup != null) {
            this.cardGroup.setZIndex(zIndex);
            zIndex++;
        }
        GameController gameController = this.controller;
        if (gameController != null && gameController.handCounts != null) {
            for (int i = 0; i < this.controller.handCounts[this.controller.currentPlayer]; i++) {
                int cardIndex = this.controller.sortedHand[i];
                if (cardIndex != -1) {
                    this.controller.getCard(cardIndex).setZIndex(zIndex);
                    zIndex++;
                }
            }
        }
        if (this.actionPanel != null) {
            this.actionPanel.setZIndex(zIndex);
            zIndex++;
        }
        // The four status labels take fixed consecutive slots, the black error label just under
        // the red label it shadows.
        this.errorLabelTop.setZIndex(zIndex);
        this.scoreLabel.setZIndex(zIndex + 1);
        this.timerLabel.setZIndex(zIndex + 2);
        this.footerLabel.setZIndex(zIndex + 3);
        zIndex += 4;
        if (this.dialogGroup != null) {
            this.dialogGroup.setZIndex(zIndex);
            zIndex++;
        }
        if (this.glowImage != null) {
            this.glowImage.setZIndex(zIndex);
            zIndex++;
        }
        if (this.badges != null) {
            for (int i = 0; i < 6; i++) {
                this.badges[i].setZIndex(zIndex);
                zIndex++;
            }
        }
        if (this.game.stage.getRoot().findActor("achievements") != null) {
            this.game.stage.getRoot().findActor("achievements").setZIndex(zIndex);
            zIndex++;
        }
        if (this.backGroup != null) {
            this.backGroup.setZIndex(zIndex);
            zIndex++;
        }
        if (this.dialogGroup != null) {
            this.dialogGroup.setZIndex(zIndex);
            zIndex++;
        }
        if (this.game.reconnectPanel != null) {
            this.game.reconnectPanel.setZIndex(zIndex);
            zIndex++;
        }
        if (this.achievementsButton != null) {
            this.achievementsButton.setZIndex(zIndex);
            zIndex++;
        }
        if (this.game.getController().getViewHelper() != null) {
            this.game.getController().getViewHelper().setZIndex(zIndex);
            zIndex++;
        }
        if (this.game.reconnectPanel != null) {
            this.game.reconnectPanel.setZIndex(zIndex);
        }
        Gdx.graphics.requestRendering();
    }

    void showWait(boolean z) {
        // Stops any fade on the prompt label and shows it before the delayed task runs.
        this.timerLabel.clearActions();
        this.timerLabel.setVisible(true);
        // The wait prompt shows at once, and the HintTimerTask runs after delaySeconds, which is
        // 1.5 s unless changed.
        Timer.schedule(new HintTimerTask(this, z), this.delaySeconds);
    }

    /**
     * Codes 1 to 11 use their own 'game error N' text; any other code gets a general one. Both
     * labels show for 1 s and then fade over 0.2 s; the black one is offset 3 px as a shadow.
     */
    public void showError(int errorCode) {
        String message = this.game.getLocalization().get("You can`t do in that way");
        if (errorCode > 0 && errorCode < 12) {
            message = this.game.getLocalization().get("game error " + errorCode);
        }
        this.errorLabelTop.setText(message);
        this.errorLabelTop.setZIndex(1000);
        this.errorLabelTop.setVisible(true);
        this.errorLabelTop.clearActions();
        this.errorLabelTop.addAction(Actions.sequence(Actions.fadeIn(0.0f), Actions.delay(1.0f, Actions.fadeOut(0.2f))));
        this.scoreLabel.setText(message);
        this.scoreLabel.setZIndex(1000);
        this.scoreLabel.setVisible(true);
        this.scoreLabel.clearActions();
        this.scoreLabel.addAction(Actions.sequence(Actions.fadeIn(0.0f), Actions.delay(1.0f, Actions.fadeOut(0.2f))));
    }

    /**
     * Takes the loading spinner off the stage.
     */
    void hideOverlay() {
        this.avatarImage.setVisible(false);
        this.avatarImage.clearActions();
        this.avatarImage.remove();
    }

    /**
     * Picks the plural form: 0 or 1 gives 'card', 2 to 4 give 'card2', 5 and up give 'cards'.
     */
    String getCardsLabel(int count) {
        return count < 2 ? this.game.getLocalization().get("card") : count < 5 ? this.game.getLocalization().get("card2") : this.game.getLocalization().get("cards");
    }

    /**
     * Empties all six places; does nothing before they exist.
     */
    public void resetPlaces() {
        if (this.places != null) {
            for (int i = 0; i < 6; i++) {
                this.places[i].clearPlayer();
            }
        }
    }

    /**
     * Adds one FRIEND notification as a row in the invite list, unless a row for that user id
     * already exists. Does nothing before the invite overlay has been built.
     */
    public void addFriend(final JSONObject notification) {
        if (notification == null || this.friendsTable == null || this.inviteGroup == null || !notification.optString("kind").equals("FRIEND")) {
            return;
        }
        final int userId = notification.optJSONObject("user").optInt("id");
        Array children = this.friendsTable.getChildren();
        boolean isNew = true;
        for (int i = 0; i < children.size; i++) {
            if (((Actor) children.get(i)).getName().equals("" + userId)) {
                isNew = false;
            }
        }
        if (isNew) {
            final Group group = new Group();
            group.setSize(this.inviteGroup.getWidth() * 0.86f, this.inviteGroup.getHeight() * 0.15f);
            Image avatarFrame = new Image(this.game.getController().getAtlas8888().findRegion("ava_88x88_with_shadow"));
            avatarFrame.setSize(group.getHeight() * 0.85f, group.getHeight() * 0.85f);
            avatarFrame.setPosition(group.getHeight() * 0.07f, group.getHeight() * 0.08f);
            group.addActor(avatarFrame);
            final Image avatarIcon = new Image(this.game.getController().getAtlas8888().findRegion("ava_default_rounded"));
            avatarIcon.setSize(group.getHeight() * 0.7f, group.getHeight() * 0.7f);
            avatarIcon.setPosition((group.getHeight() * 0.07f) + (group.getHeight() * 0.075f), (group.getHeight() * 0.08f) + (group.getHeight() * 0.075f));
            group.addActor(avatarIcon);
            String avatarUrl = notification.optJSONObject("user").optString("avatar");
            avatarIcon.setName(avatarUrl);
            // A cached avatar is used at once; otherwise a non-empty URL is loaded in the
            // background.
            if (this.game.getAvatarCache().contains(avatarUrl, true)) {
                avatarIcon.setDrawable(this.game.getAvatarCache().get(avatarUrl, true).getDrawable());
            }
            if (!avatarUrl.isEmpty() && !this.game.getAvatarCache().contains(avatarUrl, true)) {
                new AvatarLoader(avatarIcon, true, false).load(avatarUrl);
            }
            Label label = new Label(notification.optJSONObject("user").optString("name"), this.game.getController().getWhiteStyle());
            label.setFontScale(this.game.getController().getZoom() * 0.2f);
            label.setHeight(group.getHeight() * 0.65f);
            label.setPosition(avatarIcon.getRight() + (group.getHeight() * 0.07f), group.getHeight() * 0.05f);
            group.addActor(label);
            final TextureRegionDrawable addDrawable = new TextureRegionDrawable(this.game.getController().getAtlas4444().findRegion("game_button_add_red"));
            final TextureRegionDrawable pressedDrawable = new TextureRegionDrawable(this.game.getController().getAtlas4444().findRegion("game_button_add_red_press"));
            final Image addButton = new Image(addDrawable);
            addButton.setSize(group.getHeight() * 0.8f, group.getHeight() * 0.8f);
            addButton.setPosition(group.getWidth() - (addButton.getWidth() * 1.1f), group.getHeight() * 0.1f);
            group.addActor(addButton);
            group.addCaptureListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    addButton.setDrawable(pressedDrawable);
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    addButton.setDrawable(addDrawable);
                }
            });
            // A tap turns the plus into a check, disables the row so it cannot be sent twice, and
            // sends 'invite_to_game'.
            group.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    addButton.setDrawable(new TextureRegionDrawable(GameScreen.this.game.getController().getAtlas4444().findRegion("game_button_red_check")));
                    group.setTouchable(Touchable.disabled);
                    try {
                        JSONObject request = new JSONObject();
                        request.put("user_id", userId);
                        GameScreen.this.game.getServerConnector().send("invite_to_game", request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            group.setName("" + userId);
            this.friendsTable.add(group);
            this.friendsTable.row();
        }
    }

    public void updateTimer() {
        // Does nothing before a game is set up.
        if (this.controller == null || this.actionPanel == null) {
            return;
        }
        // In the START state the money readout shows the points minus the bet (endTime). In any
        // other state it shows the points as is.
        if (this.controller.state == GameController.GAME_STATE.START) {
            this.actionPanel.chipPanel.priceLabel.setText(this.game.formatNumber(this.game.getServerConnector().points - this.controller.endTime));
        } else {
            this.actionPanel.chipPanel.priceLabel.setText(this.game.formatNumber(this.game.getServerConnector().points));
        }
    }

    /**
     * Shows the skip icon over the table band, then flies it onto the seat's avatar at 1.4 avatar
     * widths. It holds for 0.8 s, then pops to 1.5× while fading over 0.08 s and is removed.
     */
    void playSkipAnimation(final int placeIndex) {
        final Image image = new Image(this.game.getController().getAtlas4444().findRegion("skip"));
        image.setSize(this.centerGroup.getWidth() * 0.8f, this.centerGroup.getWidth() * 0.8f);
        // Align value 1 is center, so the icon scales about its middle; the position below uses
        // 12, bottomLeft.
        image.setOrigin(1);
        image.setVisible(false);
        image.setPosition(this.centerGroup.getX() + ((this.centerGroup.getWidth() - image.getWidth()) * 0.5f), this.centerGroup.getY() + ((this.centerGroup.getHeight() - image.getHeight()) * 0.5f), 12);
        this.game.stage.addActor(image);
        if (this.game.reconnectPanel.isVisible()) {
            this.game.reconnectPanel.setZIndex(1000);
        }
        if (this.achievementsButton != null && this.actionPanel != null && this.actionPanel.chipPanel.discardRequested) {
            this.achievementsButton.setZIndex(1000);
        }
        if (this.dialogGroup.isVisible()) {
            this.dialogGroup.setZIndex(1000);
        }
        if (this.game.stage.getRoot().findActor("achievements") != null) {
            this.game.stage.getRoot().findActor("achievements").setZIndex(1000);
        }
        float width = (this.places[placeIndex].avatar.getWidth() * 1.4f) / image.getWidth();
        if (this.game.getSoundAssets().soundOn) {
            ((Sound) this.game.getSoundAssets().trowBeat.get(1)).play();
        }
        // Fly the icon from the table center onto the player's avatar, then pop it away
        image.addAction(Actions.sequence(Actions.alpha(0.0f, 0.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                image.setVisible(true);
            }
        }), Actions.parallel(Actions.alpha(1.0f, 0.2f), Actions.scaleTo(width, width, 0.4f), Actions.moveTo(this.places[placeIndex].getX() + this.places[placeIndex].avatar.getX() + ((this.places[placeIndex].avatar.getWidth() - image.getWidth()) * 0.5f), this.places[placeIndex].getY() + this.places[placeIndex].avatar.getY() + ((this.places[placeIndex].avatar.getHeight() - image.getHeight()) * 0.5f), 0.4f, Interpolation.pow2Out)), Actions.delay(0.8f), Actions.parallel(Actions.scaleTo(width * 1.5f, width * 1.5f, 0.08f), Actions.alpha(0.0f, 0.08f)), Actions.removeActor()));
    }

    @Override

    public void dispose() {
    }

    /**
     * Chooses the card back from the players' shirts unless the user picked one or 'Always my
     * shirt' is on. The highest level wins, and ties go to the higher seat score; e.g. levels 1,
     * 2, 2 where the third seat scores more pick the third. checkOnly true only moves the glow.
     * false also loads the texture, or the classic shirt when no player has a level above 0.
     */
    public void updateShirt(boolean checkOnly) {
        if (hasSelection
                || game.getController().getPreferences().getBoolean("Always my shirt", false))
            return;

        int bestUser = controller.currentPlayer;
        int highestLevel = 0;
        String bestShirtId = "shirt_classic";
        String prefix = "shirt";
        Texture backTexture;

        for (int i = 0; i < controller.playerCount; i++) {

            JSONObject item = (JSONObject) controller.pendingCards.get(i);

            if (item == null)
                continue;
            if (item.optInt("lvl") > highestLevel) {
                highestLevel = item.optInt("lvl");
                bestShirtId = item.optString("id");
                bestUser = i;
            } else if (item.optInt("lvl") == highestLevel) {
                // A tie is only broken when both seats have user JSON.
                if (controller.seats.get(i) != null
                        && controller.seats.get(bestUser) != null
                        && ((JSONObject) controller.seats.get(i)).optLong("score")
                        > ((JSONObject) controller.seats.get(bestUser)).optLong("score")) {
                    highestLevel = item.optInt("lvl");
                    bestShirtId = item.optString("id");
                    bestUser = i;
                }
            }
        }

        if (highestLevel > 0) {
            if (!checkOnly) {
                selectedShirtId = bestShirtId;
                dealerPosition = bestUser;

                boolean mobileMode = game.isSmallScreen;
                if (mobileMode) {
                    prefix += "@0_5x";
                }
                try {
                    // A missing texture falls back to the atlas region 'shirt_standard'.
                    backTexture = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + bestShirtId + "/" + prefix + ".png"), true);
                    backTexture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);

                    controller.shirtDrawable = new TextureRegionDrawable(new TextureRegion(backTexture));
                    deckCard.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);

                } catch (Exception e) {
                    controller.shirtDrawable = new TextureRegionDrawable(controller.getAtlas().findRegion("shirt_standard"));
                    deckCard.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);
                }

            }
            int badgeIndex = getPlaceIndex(bestUser);
            if (badgeIndex != -1) {
                badges[badgeIndex].setScale(1.1f);

                glowImage.setPosition(badges[badgeIndex].getX() - badges[badgeIndex].getWidth() * 0.5f, badges[badgeIndex].getY() - badges[badgeIndex].getHeight() * 0.5f);
                glowImage.setName("" + badgeIndex);
                glowImage.setZIndex(badges[badgeIndex].getZIndex());
                badges[badgeIndex].setZIndex(badges[badgeIndex].getZIndex() + 1);

                // The glow shows only if the chosen badge is visible.
                if (badges[badgeIndex].isVisible()) {
                    glowImage.setVisible(true);

                }
            }

        } else {
            if (!checkOnly) {
                prefix = "shirt";
                if (game.isSmallScreen) {
                    prefix += "@0_5x";
                }
                // The classic shirt is loaded with no fallback.
                backTexture = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/shirt_classic/" + prefix + ".png"), true);
                backTexture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);

                controller.shirtDrawable = new TextureRegionDrawable(new TextureRegion(backTexture));

                deckCard.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);

            }
        }
    }

    /**
     * Animates one player's bet into the bank. A chip with the bet amount grows over the avatar
     * after 0.2 s per player index and waits 0.3 s. It then flies to the bank over 0.35 s, adds
     * the bet to the bank total and is removed. E.g. with three players the chips start at 0, 0.2
     * and 0.4 s.
     */
    void showDollarBonus(final int thisPlayer) {
        int place = getPlaceIndex(thisPlayer);
        final Group g = new Group();
        Image dollarImage = new Image(game.getController().getAtlas4444().findRegion("dollar_above_the_avatar"));
        dollarImage.setSize(places[place].avatar.getWidth(), places[place].avatar.getWidth() * dollarImage.getHeight() / dollarImage.getWidth());
        dollarImage.setPosition(0, 0);
        final ScaledLabel scaledLabel, scaledLabelShadow;
        scaledLabel = new ScaledLabel(game.formatNumber(controller.endTime), game.getController().getWhiteStyle(), 0.22f, Touchable.disabled, dollarImage.getWidth(), dollarImage.getHeight(), Align.center, 0, dollarImage.getY());
        scaledLabelShadow = new ScaledLabel(game.formatNumber(controller.endTime), game.getController().getBlackStyle(), 0.22f, Touchable.disabled, dollarImage.getWidth(), dollarImage.getHeight(), Align.center, -2, dollarImage.getY() + 2);

        g.setSize(dollarImage.getWidth(), dollarImage.getHeight());
        g.addActor(dollarImage);
        g.addActor(scaledLabelShadow);
        g.addActor(scaledLabel);
        g.setPosition(places[place].getX() + places[place].avatar.getX(),
                places[place].getY() + places[place].avatar.getY() + 0.5f * (places[place].avatar.getHeight() - g.getHeight()), Align.bottomLeft);
        g.setScale(0);
        g.setOrigin(Align.center);
        game.stage.addActor(g);

        if (game.reconnectPanel.isVisible()) {
            game.reconnectPanel.setZIndex(1000);
        }
        if (achievementsButton != null && actionPanel != null && actionPanel.chipPanel.discardRequested){
            achievementsButton.setZIndex(1000);
        }
        if (dialogGroup.isVisible()) {
            dialogGroup.setZIndex(1000);
        }
        if (game.stage.getRoot().findActor("achievements") != null) {
            game.stage.getRoot().findActor("achievements").setZIndex(1000);
        }
        g.addAction(sequence(delay(thisPlayer * 0.2f),
                Actions.scaleTo(1f, 1f, 0.2f), run(() -> {
                    // The origin returns to bottom-left, so the move and the shrink line up with
                    // the bank's corner.
                    g.setOrigin(Align.bottomLeft);
                }), delay(0.3f),
                parallel(sequence(Actions.moveTo(avatarGroup.getX(), avatarGroup.getY(), 0.35f), run(() -> {
                            if (game.getSoundAssets().soundOn) {
                                ((Sound) game.getSoundAssets().bet.get(random.nextInt(3) + 1)).play();
                            }
                            controller.lastUpdate += controller.endTime;
                            moneyLabel.setText(game.formatNumber(controller.lastUpdate));
                            messageLabel.setText(game.formatNumber(controller.lastUpdate));
                            if (!avatarGroup.isVisible()) {
                                avatarGroup.setVisible(true);
                            }
                            scaledLabel.setVisible(false);
                            scaledLabelShadow.setVisible(false);
                        })),
                        Actions.scaleTo(avatarGroup.getWidth() / g.getWidth(), avatarGroup.getHeight() / g.getHeight(),
                                0.2f)), Actions.removeActor()));
    }

    /**
     * Replaces the 25 smile buttons' images with PNGs from the user's smile set; a missing file
     * keeps the atlas image. Must run after buildSmilePanel, which names the buttons.
     */
    public void loadSmileTextures() {
        try {
            String set = game.getServerConnector().smileSet;
            String prefix = "smile_";
            for (int i = 0; i < 5; i++) {
                for (int j = 0; j < 5; j++) {

                    int smileIndex = i * 5 + j;

                    int savedPosition = mapSlotIndex(smileIndex);
                    Image smileButton = dialogGroup.findActor(prefix + savedPosition);
                    String smile = savedPosition < 10 ? prefix + "0" + savedPosition : prefix + savedPosition;
                    try {
                        Texture smileTexture = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + set + "/" + smile + ".png"), true);
                        smileTexture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
                        smileButton.setDrawable(new TextureRegionDrawable(new TextureRegion(smileTexture)));
                    } catch (Exception ignored){

                    }
                }
            }

        } catch (Exception ignored){

        }
    }

    /**
     * Deals the cards listed by 'order'. paused2 holds the queue for 0.1 s per card after the
     * first plus twice animDelay, and then the order data is cleared. Cards already in the hand
     * slide to their final slots first.
     */
    void dealCards() {
        paused2 = true;
        game.stage.addAction(sequence(
                delay((controller.trickCount - 1) * 0.1f + animDelay * 2),
                run(() -> {
                    paused2 = false;
                    controller.historyJson = null;
                    controller.trickCount = 0;
                    controller.totalCards = 0;
                })));

        int cardCount = controller.handCounts[controller.currentPlayer], place;
        int[] slots = controller.sortedHandWith(controller.slotIndex, controller.totalCards);

        // Final hand size after the deal; the fan angles count down from it.
        int replayActions = cardCount + controller.totalCards;
        for (int j = 0; j < slots.length; j++) {
            if (controller.hasCard(slots[j])
                    && controller.getCard(slots[j]).state == 1) {
                controller.getCard(slots[j]).addAction(parallel(
                        Actions.rotateTo(getCardAngle(replayActions - j, controller.totalCards + cardCount), animDelay),
                        Actions.moveTo(getCardX(j, controller.totalCards + cardCount, game.getController().getWidth()),
                                getCardY(j, controller.totalCards + cardCount, game.getController().getWidth(), game.getController().getHeight()), animDelay)));
            }
        }

        // Walks the order backward, 0.1 s per step. Local entries take the next id from slotIndex
        // and fly from the deck through PlayCardAction. Other seats get a new face-down card in
        // their place through DrawCardRunnable.
        int i = controller.trickCount - 1;
        int k = 0;
        for (; i > -1; i--) {
            int cardSlot;

            cardSlot = controller.historyJson.optInt(i);
            place = getPlaceIndex(cardSlot);

            if (cardSlot == controller.currentPlayer) {
                // Me

                cardSlot = controller.slotIndex[k++];
                Card card = controller.getCard(cardSlot);

                card.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);
                card.setScale(controller.handScale);
                card.setRotation(deckCard.getRotation());
                card.setPosition(deckCard.getX(), deckCard.getY());
                card.setVisible(false);
                game.stage.addActor(card);
                actionPanel.setZIndex(1000);

                if (game.reconnectPanel.isVisible()) {
                    game.reconnectPanel.setZIndex(1000);}
                if (achievementsButton != null && actionPanel != null && actionPanel.chipPanel.discardRequested) {
                    achievementsButton.setZIndex(1000);
                }
                if (dialogGroup.isVisible()) {
                    dialogGroup.setZIndex(1000);
                }
                if (game.stage.getRoot().findActor("achievements") != null) {
                    game.stage.getRoot().findActor("achievements").setZIndex(1000);
                }
                // Each local card waits hidden at the deck for i × 0.1 s before PlayCardAction
                // moves it.
                card.addAction(sequence(delay(i * 0.1f, new PlayCardAction(this, card, cardSlot, slots, cardCount))));

            } else {
                Card g = new Card(-1, controller);

                g.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);
                g.setOrigin(Align.top);
                g.setScale(controller.handScale);
                g.setRotation(deckCard.getRotation());
                // The start spot is the deck's top centre in the place's coordinates, since this
                // card's origin is its top.
                g.setPosition(deckCard.getX() - g.getWidth() * 0.5f + g.getWidth() * 0.5f * controller.handScale
                                - places[place].getX(),
                        deckCard.getY() - g.getHeight() + g.getHeight() * controller.handScale - places[place].getY());
                g.setVisible(false);
                places[place].addActor(g);

                // Same stagger for other seats; DrawCardRunnable gets the card, the seat and the
                // place.
                g.addAction(delay(i * 0.1f, run(new DrawCardRunnable(this, g, cardSlot, place))));
            }

        }

    }

    /**
     * Asks each place to refresh its status.
     */
    public void refreshPlaces() {
        if (places == null) return;
        for (int i = 0; i < 6; i++) {
            places[i].updateStatus();
        }
    }

    /**
     * After totalTime, lays out a seat's fan of face-down cards. The newest card is only rotated.
     * Earlier cards, found anywhere on the stage by seat-and-position name, are centred in the
     * place at fanOffsetY heights. Up to five cards use fixed angles; from six on they spread
     * evenly from -20 to +20, e.g. index 4 of 6 turns 12 degrees. The catch ignores cards that are
     * not found.
     */
    void arrangeFan(final Card card, final int playerSlot, final int totalCards, float totalTime, final float timePerAnimation) {
        game.stage.addAction(delay(totalTime, run(new Runnable() {
            @Override
            public void run() {
                if (game.stage.getRoot().findActor(playerSlot + "" + (totalCards - 1)) != null) {
                    game.stage.getRoot().findActor(playerSlot + "" + (totalCards - 1)).setZIndex(totalCards - 1);
                }

                try {
                    int place = getPlaceIndex(playerSlot);
                    switch (totalCards) {
                        case 1:
                            card.addAction(Actions.rotateTo(0, timePerAnimation));
                            break;
                        case 2:
                            card.addAction(Actions.rotateTo(0, timePerAnimation));

                            Actor prevCard = game.stage.getRoot().findActor(playerSlot + "0");
                            prevCard.addAction(sequence(parallel(Actions.moveTo((places[place].getWidth() - prevCard.getWidth()) * 0.5f,
                                            fanOffsetY(playerSlot, 1, 2) - prevCard.getHeight(), timePerAnimation),
                                    Actions.rotateTo(-20, timePerAnimation))));
                            break;
                        case 3:
                            card.addAction(Actions.rotateTo(11, timePerAnimation));

                            prevCard = game.stage.getRoot().findActor(playerSlot + "0");
                            prevCard.addAction(sequence(parallel(Actions.moveTo((places[place].getWidth() - prevCard.getWidth()) * 0.5f,
                                            fanOffsetY(playerSlot, 1, 3) - prevCard.getHeight(), timePerAnimation),
                                    Actions.rotateTo(-20, timePerAnimation))));

                            prevCard = game.stage.getRoot().findActor(playerSlot + "1");
                            prevCard.addAction(sequence(parallel(Actions.moveTo((places[place].getWidth() - prevCard.getWidth()) * 0.5f,
                                            fanOffsetY(playerSlot, 2, 3) - prevCard.getHeight(), timePerAnimation),
                                    Actions.rotateTo(-5, timePerAnimation))));
                            break;
                        case 4:
                            card.addAction(Actions.rotateTo(13, timePerAnimation));

                            prevCard = game.stage.getRoot().findActor(playerSlot + "0");
                            prevCard.addAction(sequence(parallel(Actions.moveTo((places[place].getWidth() - prevCard.getWidth()) * 0.5f,
                                            fanOffsetY(playerSlot, 1, 4) - prevCard.getHeight(), timePerAnimation),
                                    Actions.rotateTo(-20, timePerAnimation))));

                            prevCard = game.stage.getRoot().findActor(playerSlot + "1");
                            prevCard.addAction(sequence(parallel(Actions.moveTo((places[place].getWidth() - prevCard.getWidth()) * 0.5f,
                                            fanOffsetY(playerSlot, 2, 4) - prevCard.getHeight(), timePerAnimation),
                                    Actions.rotateTo(-9, timePerAnimation))));

                            prevCard = game.stage.getRoot().findActor(playerSlot + "2");
                            prevCard.addAction(sequence(parallel(Actions.moveTo((places[place].getWidth() - prevCard.getWidth()) * 0.5f,
                                            fanOffsetY(playerSlot, 3, 4) - prevCard.getHeight(), timePerAnimation),
                                    Actions.rotateTo(2, timePerAnimation))));
                            break;
                        case 5:
                            card.addAction(Actions.rotateTo(15, timePerAnimation));

                            prevCard = game.stage.getRoot().findActor(playerSlot + "0");
                            prevCard.addAction(sequence(parallel(Actions.moveTo((places[place].getWidth() - prevCard.getWidth()) * 0.5f,
                                            fanOffsetY(playerSlot, 1, 5) - prevCard.getHeight(), timePerAnimation),
                                    Actions.rotateTo(-20, timePerAnimation))));

                            prevCard = game.stage.getRoot().findActor(playerSlot + "1");
                            prevCard.addAction(sequence(parallel(Actions.moveTo((places[place].getWidth() - prevCard.getWidth()) * 0.5f,
                                            fanOffsetY(playerSlot, 2, 5) - prevCard.getHeight(), timePerAnimation),
                                    Actions.rotateTo(-11, timePerAnimation))));

                            prevCard = game.stage.getRoot().findActor(playerSlot + "2");
                            prevCard.addAction(sequence(parallel(Actions.moveTo((places[place].getWidth() - prevCard.getWidth()) * 0.5f,
                                            fanOffsetY(playerSlot, 3, 5) - prevCard.getHeight(), timePerAnimation),
                                    Actions.rotateTo(-2, timePerAnimation))));

                            prevCard = game.stage.getRoot().findActor(playerSlot + "3");
                            prevCard.addAction(sequence(parallel(Actions.moveTo((places[place].getWidth() - prevCard.getWidth()) * 0.5f,
                                            fanOffsetY(playerSlot, 4, 5) - prevCard.getHeight(), timePerAnimation),
                                    Actions.rotateTo(7, timePerAnimation))));
                            break;
                        case 6:
                            card.addAction(Actions.rotateTo(20, timePerAnimation));
                            for (int i = 0; i < totalCards - 1; i++) {
                                Group nextCard = (Group) game.stage.getRoot().findActor(playerSlot + "" + i);
                                if (nextCard != null) {
                                    nextCard.addAction(sequence(parallel(Actions.moveTo((places[place].getWidth() - nextCard.getWidth()) * 0.5f, fanOffsetY(playerSlot, i + 1, 6) - nextCard.getHeight(), timePerAnimation),
                                            Actions.rotateTo(-20 + i * 40f / (totalCards - 1), timePerAnimation))));
                                }
                            }
                            break;
                        default:
                            card.addAction(Actions.rotateTo(20, timePerAnimation));
                            for (int i = 0; i < totalCards - 1; i++) {
                                Group nextCard = (Group) game.stage.getRoot().findActor(playerSlot + "" + i);
                                if (nextCard != null) {
                                    nextCard.addAction(sequence(parallel(
                                                    Actions.moveTo(places[place].getWidth() * 0.5f - nextCard.getWidth() * 0.5f,
                                                            fanOffsetY(playerSlot, i + 1, controller.handCounts[playerSlot]) - nextCard.getHeight(), timePerAnimation),
                                                    Actions.rotateTo(-20 + i * 40f / (totalCards - 1), timePerAnimation))));
                                }
                            }
                            break;
                    }
                } catch (Exception e) {

                }
            }
        })));
    }

    /**
     * Height of a fan card in its place. Cards in the first half sink from 0.55 place heights by
     * up to 0.15, and the rest rise from 0.45 by up to 0.1. A fifth of a scaled card height is
     * added. E.g. with 4 cards, index 1 gives 0.475 and index 3 gives 0.5 place heights.
     */
    float fanOffsetY(int playerSlot, int cardIndex, int totalCards) {
        float offset = 0;
        int place = getPlaceIndex(playerSlot);
        if (cardIndex < totalCards / 2) {
            offset = places[place].getHeight() * (0.55f + (-0.15f * cardIndex) / (totalCards / 2f)) + controller.cardHeight * 0.2f * controller.dimScale;
        } else {
            offset = places[place].getHeight() * (0.45f + (0.100000024f * (cardIndex - totalCards / 2f)) / (totalCards / 2f)) + controller.cardHeight * 0.2f * controller.dimScale;
        }
        return offset;
    }

    /**
     * Turns the arrow to a seat. rotations holds each place's resting angle, and angles holds the
     * arc between neighbouring places, which sums to 360. The first call snaps to the resting
     * angle. Later calls rotate through the places in between, with a negative turn when
     * controller.ready is false, then snap. E.g. from place 4 to place 1 with ready false: -(20 +
     * 135 + 135) = -290, and 335 − 290 = 45.
     */
    void rotateIndicator(int seat, float duration) {
        int distance = 0;
        int[] rotations = new int[]{180, 45, 25, 0, 335, 315};
        int[] angles = new int[]{135, 20, 25, 25, 20, 135};
        if (lastSeat == -1) {
            arrowIcon.setRotation(rotations[seat]);
            arrowIcon.setVisible(true);
        } else {
            if (!controller.ready) {
                if (seat > lastSeat) {
                    for (int i = 0; i < seat - lastSeat; i++) {
                        distance -= angles[lastSeat + i];
                    }
                } else if (seat < lastSeat) {
                    for (int i = 0; i < 6 - lastSeat; i++) {
                        distance -= angles[lastSeat + i];
                    }
                    for (int i = 0; i < seat; i++) {
                        distance -= angles[i];
                    }
                }
            } else {
                if (lastSeat > seat) {
                    for (int i = 0; i < lastSeat - seat; i++) {
                        distance += (angles[seat + i]);
                    }
                } else if (lastSeat < seat) {
                    for (int i = 0; i < 6 - seat; i++) {
                        distance += angles[seat + i];
                    }
                    for (int i = 0; i < lastSeat; i++) {
                        distance += angles[i];
                    }
                }
            }
            arrowIcon.addAction(sequence(rotateBy(distance, duration), run(new Runnable() {
                @Override
                public void run() {
                    arrowIcon.setRotation(rotations[seat]);
                }
            })));
        }
        lastSeat = seat;
    }

Image turnImage;


/**
 * Clears the connector's handler map and nulls each command, stops the dispatcher, drops the
 * controller, clears the stage and pauses the platform.
 */
@Override
public void hide() {
    game.getServerConnector().getHandlers().clear();



    if (delayTimer != null) {
        delayTimer.clear();
    }

    game.getServerConnector().setHandler("game", null);
    game.getServerConnector().setHandler("features", null);

    game.getServerConnector().setHandler("cp", null);
    game.getServerConnector().setHandler("player_pos", null);
    game.getServerConnector().setHandler("player_swap_request", null);

    game.getServerConnector().setHandler("p", null);
    game.getServerConnector().setHandler("p_on", null);
    game.getServerConnector().setHandler("p_off", null);

    // "smile" is registered as a listener (it runs at once), so it is removed with setListener
    // rather than setHandler.
    game.getServerConnector().setListener("smile", null);

    game.getServerConnector().setHandler("game_public", null);
    game.getServerConnector().setHandler("game_ready", null);
    game.getServerConnector().setHandler("ready_timeout", null);
    game.getServerConnector().setHandler("btn_ready_on", null);
    game.getServerConnector().setHandler("btn_ready_off", null);

    game.getServerConnector().setHandler("ready_on", null);
    game.getServerConnector().setHandler("ready_off", null);
    game.getServerConnector().setHandler("game_start", null);

    game.getServerConnector().setHandler("hand", null);
    game.getServerConnector().setHandler("order", null);
    game.getServerConnector().setHandler("turn", null);
    game.getServerConnector().setHandler("hs", null);
    game.getServerConnector().setHandler("reverse", null);
    game.getServerConnector().setHandler("shuffle", null);

    game.getServerConnector().setHandler("mode", null);

    game.getServerConnector().setHandler("t", null);
    game.getServerConnector().setHandler("rt", null);
    game.getServerConnector().setHandler("h", null);
    game.getServerConnector().setHandler("discard", null);
    game.getServerConnector().setHandler("surrender", null);
    game.getServerConnector().setHandler("game_over", null);
    game.getServerConnector().setHandler("game_reset", null);
    game.getServerConnector().setHandler("game_status", null);
    game.getServerConnector().setHandler("limit", null);


    game.getServerConnector().setHandler("not_enough_coins", null);


    game.getServerConnector().setHandler("uu", null);

    controller = null;

    busy = false;
    paused = false;
    message = "";
    pendingData = null;


    game.stage.clear();

    game.getPlatformHost().pause();
    hideInfoIfNeeded();
}




/**
 * Counts players whose stored shirt has a level above 0.
 */
int countLeveledPlayers() {
    int cnt = 0;
    for (JSONObject ops : controller.pendingCards.values()) {
        if (ops != null && ops.optInt("lvl") > 0) cnt++;
    }
    return (cnt);

}


/**
 * Builds the top-right coin row showing the bet amount and the hidden bonus row below it. Private
 * games also get a speed icon for players.
 */
void buildCoinBar() {

    coinGroup = new Group();
    Image image = new Image(game.getController().getAtlas4444().findRegion("dollar"));
    image.setSize(game.getController().getOriginY() * 0.07F, game.getController().getOriginY() * 0.07F);
    coinGroup.setSize(image.getWidth() + game.getController().getOriginY() * 0.30F, image.getHeight());
    coinGroup.setPosition(game.getController().getWidth() - coinGroup.getWidth(),
            game.getController().getHeight() - coinGroup.getHeight() * 1.1F);
    image.setPosition(coinGroup.getWidth() - image.getWidth(), 0);
    coinGroup.addActor(image);
    balanceLabel = new ScaledLabel(game.formatNumber(controller.endTime), game.getController().getYellowStyle(), 0.25f, Touchable.disabled
            , game.getController().getOriginY() * 0.30F, image.getHeight(),
            Align.right, image.getX() - game.getController().getOriginY() * 0.30F,
            image.getY());
    coinGroup.addActor(balanceLabel);
    game.stage.addActor(coinGroup);
    if (controller.isSpectator) {
        coinGroup.setVisible(false);
    }

    bonusGroup = new Group();
    Image bonusIcon = new Image(game.getController().getAtlas4444().findRegion("star"));
    bonusIcon.setSize(image.getWidth() * 0.8F, image.getHeight() * 0.8F);
    bonusGroup.setSize(image.getWidth() + game.getController().getOriginY() * 0.30F, bonusIcon.getHeight());
    bonusGroup.setPosition(game.getController().getWidth() - bonusGroup.getWidth(),
            coinGroup.getY() - bonusIcon.getHeight() * 1.1F);
    bonusIcon.setPosition(bonusGroup.getWidth() - bonusIcon.getWidth() * 1.1F, 0);
    bonusGroup.addActor(bonusIcon);
    bonusLabel = new ScaledLabel("+50%", game.getController().getYellowStyle(), 0.15f, Touchable.disabled
            , game.getController().getOriginY() * 0.30F, bonusIcon.getHeight(),
            Align.right, bonusIcon.getX() - game.getController().getOriginY() * 0.30F,
            bonusIcon.getY());
    bonusGroup.addActor(bonusLabel);
    bonusGroup.setVisible(false);
    game.stage.addActor(bonusGroup);


    if (controller.isPrivate && !controller.isSpectator) {


        bottomBar = new Image(game.getController().getAtlas4444().findRegion("game_icon_speed_fast"));
        bottomBar.setSize(image.getWidth(), image.getHeight());
        // balanceLabel.getRight() − getMinWidth() is where the right-aligned text starts, in group
        // coordinates. Adding coinGroup.getX() converts it to stage coordinates. Compact
        // layouts place the icon under the bonus row; otherwise it sits on the coin row, left of
        // the text with a 10% gap.
        if (game.getPlatformHost().isLandscape()) {
            bottomBar.setPosition(coinGroup.getX() + balanceLabel.getRight() - balanceLabel.getMinWidth(), bonusGroup.getY() - bottomBar.getHeight());
        } else {
            bottomBar.setPosition(coinGroup.getX() + balanceLabel.getRight() - balanceLabel.getMinWidth()
                    - bottomBar.getWidth() * 1.1F, coinGroup.getY());
        }
        game.stage.addActor(bottomBar);
    }
}

/**
 * Builds the hint column right of the table band: wrapping hint text, with arrowImage and
 * frameImage centred inside it, all hidden.
 */
void buildProfileGroup() {
    cardGroup = new Group();
    cardGroup.setBounds(centerGroup.getRight() + deckCard.getWidth() * 0.1F, infoLabel.getTop() - handHeight, deckCard.getWidth() * 1.4F, handHeight);

    hintLabel = new ScaledLabel("", game.getController().getYellowStyle(), 0.12F, Touchable.disabled, cardGroup.getWidth(), cardGroup.getHeight(), Align.top, 0, 0);
    hintLabel.setWrap(true);
    hintLabel.setTouchable(Touchable.disabled);
    hintLabel.setVisible(false);
    cardGroup.addActor(hintLabel);
    arrowImage = new Image(game.getController().getAtlas4444().createPatch("title_button"));
    arrowImage.setBounds(cardGroup.getWidth() * 0.2F,
            (cardGroup.getHeight() - cardGroup.getWidth() * 0.6F) * 0.5f, cardGroup.getWidth() * 0.6F,
            cardGroup.getWidth() * 0.6F);
    arrowImage.setVisible(false);
    cardGroup.addActor(arrowImage);
    frameImage = new Image(game.getController().getAtlas4444().findRegion("btn_profile_press"));
    frameImage.setBounds(cardGroup.getWidth() * 0.3F,
            (cardGroup.getHeight() - cardGroup.getWidth() * 0.4F) * 0.5f, cardGroup.getWidth() * 0.4F,
            cardGroup.getWidth() * 0.4F);
    frameImage.setVisible(false);
    cardGroup.addActor(frameImage);
    game.stage.addActor(cardGroup);
}

/**
 * Builds four hidden, centred messages. The black error label is offset 3 px to shadow the red
 * one.
 */
void buildStatusLabels() {
    errorLabelTop = new ScaledLabel("error", game.getController().getBlackStyle(), 0.3F, Touchable.disabled, game.getController().getOriginY(), game.getController().getOriginY() * 0.2F, Align.center, 3, game.getController().getHeight() * 0.5f - game.getController().getOriginY() * 0.2f - 3);
    errorLabelTop.setWrap(true);
    errorLabelTop.setTouchable(Touchable.disabled);
    errorLabelTop.setVisible(false);


    game.stage.addActor(errorLabelTop);
    scoreLabel = new ScaledLabel("error", game.getController().getRedStyle(), 0.3F, Touchable.disabled, game.getController().getOriginY(), game.getController().getOriginY() * 0.2F, Align.center, 0, game.getController().getHeight() * 0.5f - game.getController().getOriginY() * 0.2f);
    scoreLabel.setWrap(true);
    scoreLabel.setTouchable(Touchable.disabled);
    scoreLabel.setVisible(false);
    game.stage.addActor(scoreLabel);
    timerLabel = new ScaledLabel(game.getLocalization().get("Tap Ready"), game.getController().getWhiteStyle(), 0.3F, Touchable.disabled, game.getController().getOriginY(), game.getController().getOriginY() * 0.2F, Align.center, 0, game.getController().getHeight() * 0.5f - game.getController().getOriginY() * 0.2f);
    timerLabel.setWrap(true);
    timerLabel.setTouchable(Touchable.disabled);
    timerLabel.setVisible(false);
    game.stage.addActor(timerLabel);
    footerLabel = new ScaledLabel(game.getLocalization().get("Wait opponent"), game.getController().getWhiteStyle(), 0.3F, Touchable.disabled, game.getController().getOriginY(), game.getController().getOriginY() * 0.2F, Align.center, 0, game.getController().getHeight() * 0.5f - game.getController().getOriginY() * 0.2f);
    footerLabel.setWrap(true);
    footerLabel.setTouchable(Touchable.disabled);
    footerLabel.setVisible(false);
    game.stage.addActor(footerLabel);
}

/**
 * Builds the 'Invite friends' button, centred above the action panel; its click opens the invite
 * overlay.
 */
void buildInviteButton() {
    Label label = new Label(game.getLocalization().get("Invite friends"), game.getController().getWhiteStyle());
    chipView = new LabelCompositeButton(game.getController().getOriginY() * 0.7F,
            0.099661015F * game.getController().getOriginY(), game.getController().getWidth() * 0.5F - game.getController().getOriginY() * 0.35F,
            game.getController().getOriginY() * 0.25F + actionPanel.getHeight(),
            RSTCompositeButton.BUTTON_TYPE.INVITE, game.getController().getAtlas4444(), label);
    game.stage.addActor(chipView);
    chipView.addListener(new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            chipView.label.setColor(Color.GRAY);
            chipView.showPressed();
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            chipView.label.setColor(Color.WHITE);
            chipView.showReleased();

        }
    });
    chipView.addListener(new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {

            if (backGroup != null) {
                backGroup.setVisible(true);


            } else {
                // The invite overlay is built once and reused on later clicks
                backGroup = new Group();
                backGroup.setSize(game.getController().getWidth(), game.getController().getHeight());
                inviteGroup = new Group();
                backGroup.setName("inviteGroup");
                Image overlayImage = new Image(game.getController().getAtlas8888().findRegion("overlay_smilie"));
                overlayImage.setSize(game.getController().getOriginY() * 0.9f,
                        game.getController().getOriginY() * 0.9f * overlayImage.getHeight() / overlayImage.getWidth());
                float scale = 1;
                // The panel is 0.9 originY wide and shrinks to fit below 0.98 originY minus half
                // the action panel's height.
                if (overlayImage.getHeight() > game.getController().getOriginY() * 0.98f - actionPanel.getHeight() * 0.5F) {
                    scale = (game.getController().getOriginY() * 0.98f - actionPanel.getHeight() * 0.5F) / overlayImage.getHeight();
                }
                overlayImage.setSize(overlayImage.getWidth() * scale, overlayImage.getHeight() * scale);
                overlayImage.setPosition((game.getController().getWidth() - overlayImage.getWidth()) * 0.5f,
                        (game.getController().getHeight() - overlayImage.getHeight()) * 0.5f);

                inviteGroup.setBounds(overlayImage.getX(), overlayImage.getY(),
                        overlayImage.getWidth(), overlayImage.getHeight());
                overlayImage.setPosition(0, 0);
                inviteGroup.addActor(overlayImage);
                Drawable close0 = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("round_button_cancel"));
                Drawable close1 = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("red circle"));
                Image image = new Image(close0);
                image.setSize(inviteGroup.getWidth() * 0.08169935f, inviteGroup.getWidth() * 0.08196721f);
                image.setPosition(inviteGroup.getWidth() * 0.07540984f,
                        inviteGroup.getHeight() - inviteGroup.getHeight() * 0.042075735f - image.getHeight());
                image.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                        image.setDrawable(close1);
                        return true;
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        image.setDrawable(close0);
                    }
                });
                image.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (game.getSoundAssets().soundOn) {
                            game.getSoundAssets().button.play();
                        }
                        backGroup.setVisible(false);


                    }
                });
                inviteGroup.addActor(image);

                friendsTable = new Table();

                chatScroll = new ScrollPane(friendsTable);
                chatScroll.setSmoothScrolling(true);
                chatScroll.setScrollingDisabled(true, false);
                chatScroll.setName("friendsPane");
                friendsTable.setName("friendsTable");


                chatScroll.setSize(overlayImage.getWidth() * 0.86F,
                        overlayImage.getHeight() * 0.75F);
                chatScroll.setPosition(overlayImage.getX() + overlayImage.getWidth() * 0.07F,
                        overlayImage.getY() + overlayImage.getHeight() * 0.10F);

                friendsTable.setSize(overlayImage.getWidth() * 0.86f,
                        overlayImage.getHeight() * 0.75F);

                friendsTable.top();

                inviteGroup.addActor(chatScroll);
                overlayImage.setName("inviteOverlay");
                backGroup.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Close the overlay when the touch lands outside the invite panel
                        try {
                            if (Gdx.input.getX() < inviteGroup.getX()
                                    || Gdx.input.getX() > inviteGroup.getRight() || game.getController().getHeight() -
                                    Gdx.input.getY() < inviteGroup.getY()
                                    || game.getController().getHeight() -
                                    Gdx.input.getY() > inviteGroup.getTop()


                            ) {
                                backGroup.setVisible(false);
                            }
                        } catch (Exception e) {
                            if (backGroup != null) {
                                backGroup.setVisible(false);
                            }
                        }
                    }
                });
                backGroup.addActor(inviteGroup);
                game.stage.addActor(backGroup);
                // The friend list is requested once when the user is authorised; otherwise the
                // rows are filled from friendsScreen's cache.
                if (!game.friendsScreen.friendListRequested && game.getServerConnector().userStatus.equals(JsonIpServerConnector.USER_STATUS.AUTORIZED)) {
                    game.getServerConnector().sendText("friend_list");
                    game.friendsScreen.friendListRequested = true;
                } else {


                    populateFriendList();
                }
            }


        }
    });

}

// Maps the table places to player seats counted from the local player's seat
void assignSeats(int seat0) {
    places[0].playerId = seat0;
    // Each other seat is seat0 + k, wrapped past the player count, and is placed at the positions
    // createPlaces leaves visible. E.g. 4 players with seat0 = 2 give place 1 → 3, place 3 → 0 and
    // place 5 → 1.
    switch (controller.playerCount) {
        case 2:
            if (seat0 == 0) {
                places[3].playerId = 1;
            } else {
                places[3].playerId = 0;
            }
            break;
        case 3:
            if (seat0 + 1 > controller.playerCount - 1) {
                places[2].playerId = seat0 + 1 - controller.playerCount;
            } else {
                places[2].playerId = seat0 + 1;
            }
            if (seat0 + 2 > controller.playerCount - 1) {
                places[4].playerId = seat0 + 2 - controller.playerCount;
            } else {
                places[4].playerId = seat0 + 2;
            }
            break;
        case 4:
            if (seat0 + 1 > controller.playerCount - 1) {
                places[1].playerId = seat0 + 1 - controller.playerCount;
            } else {
                places[1].playerId = seat0 + 1;
            }
            if (seat0 + 2 > controller.playerCount - 1) {
                places[3].playerId = seat0 + 2 - controller.playerCount;
            } else {
                places[3].playerId = seat0 + 2;
            }
            if (seat0 + 3 > controller.playerCount - 1) {
                places[5].playerId = seat0 + 3 - controller.playerCount;
            } else {
                places[5].playerId = seat0 + 3;
            }
            break;
        case 5:
            if (seat0 + 1 > controller.playerCount - 1) {

                places[1].playerId = seat0 + 1 - controller.playerCount;
            } else {
                places[1].playerId = seat0 + 1;
            }
            if (seat0 + 2 > controller.playerCount - 1) {
                places[2].playerId = seat0 + 2 - controller.playerCount;
            } else {
                places[2].playerId = seat0 + 2;
            }
            if (seat0 + 3 > controller.playerCount - 1) {
                places[4].playerId = seat0 + 3 - controller.playerCount;
            } else {
                places[4].playerId = seat0 + 3;
            }
            if (seat0 + 4 > controller.playerCount - 1) {
                places[5].playerId = seat0 + 4 - controller.playerCount;
            } else {
                places[5].playerId = seat0 + 4;
            }
            break;
        case 6:

            if (seat0 + 1 > controller.playerCount - 1) {
                places[1].playerId = seat0 + 1 - controller.playerCount;
            } else {
                places[1].playerId = seat0 + 1;
            }
            if (seat0 + 2 > controller.playerCount - 1) {
                places[2].playerId = seat0 + 2 - controller.playerCount;
            } else {
                places[2].playerId = seat0 + 2;
            }
            if (seat0 + 3 > controller.playerCount - 1) {
                places[3].playerId = seat0 + 3 - controller.playerCount;
            } else {
                places[3].playerId = seat0 + 3;
            }
            if (seat0 + 4 > controller.playerCount - 1) {
                places[4].playerId = seat0 + 4 - controller.playerCount;
            } else {
                places[4].playerId = seat0 + 4;
            }
            if (seat0 + 5 > controller.playerCount - 1) {
                places[5].playerId = seat0 + 5 - controller.playerCount;
            } else {
                places[5].playerId = seat0 + 5;
            }
            break;


    }

    // Labels show seat numbers counted from 1 (playerId + 1) under each place and are hidden like
    // the places.
    seatLabels = new ScaledLabel[6];
    for (int i = 1; i < 6; i++) {
        seatLabels[i] = new ScaledLabel("" + (places[i].playerId + 1), game.getController().getWhiteStyle(), 0.25F, Touchable.disabled, places[i].getWidth(), places[i].getHeight() * 0.2F, Align.center, places[i].getX(), places[i].getY() - places[i].getHeight() * 0.3F);
        game.stage.addActor(seatLabels[i]);
    }
    switch (controller.playerCount) {
        case 2:
            seatLabels[1].setVisible(false);
            seatLabels[2].setVisible(false);
            seatLabels[4].setVisible(false);
            seatLabels[5].setVisible(false);
            break;
        case 3:
            seatLabels[1].setVisible(false);
            seatLabels[3].setVisible(false);
            seatLabels[5].setVisible(false);
            break;
        case 4:
            seatLabels[2].setVisible(false);
            seatLabels[4].setVisible(false);
            break;
        case 5:
            seatLabels[3].setVisible(false);

            break;
        case 6:


            break;


    }


}

@Override
public void pause() {

}

/**
 * Only ranked games get the banner: the password and an Open button that sends 'game_publish' when
 * released.
 */
void buildPasswordGroup() {
    if (controller.isRanked) {
        bannerGroup = new Group();

        bannerGroup.setBounds((game.getController().getWidth() - game.getController().getOriginY() * 0.7F) * 0.5F, actionPanel.getHeight()
                + game.getController().getOriginY() * 0.12f, game.getController().getOriginY() * 0.7f, game.getController().getOriginY() * 0.08f);

        discardLabel = new ScaledLabel(game.getLocalization().get("Password") + " " + controller.roomName, game.getController().getYellowStyle(), 0.15f, Touchable.disabled, game.getController().getOriginY() * 0.35F, game.getController().getOriginY() * 0.08f, Align.left, 0, 0);
        discardLabel.setTouchable(Touchable.disabled);

        bannerGroup.addActor(discardLabel);
        Label label = new Label(game.getLocalization().get("Open"), game.getController().getWhiteStyle());
        overlay = new LabelCompositeButton(game.getController().getOriginY() * 0.35f, game.getController().getOriginY() * 0.35F * 0.2837838F
                , game.getController().getOriginY() * 0.35F, 0, RSTCompositeButton.BUTTON_TYPE.OPEN, game.getController().getAtlas4444(), label);
        overlay.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                overlay.label.setColor(Color.GRAY);
                overlay.showPressed();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                overlay.label.setColor(Color.WHITE);
                overlay.showReleased();


                game.getServerConnector().sendText("game_publish");


            }
        });

        bannerGroup.addActor(overlay);

        game.stage.addActor(bannerGroup);
    }

}

/**
 * Builds the glow and six badges that share one drawable, each 70% of a place wide and placed as
 * positionBadges does. The glow is twice a badge's size. All start hidden.
 */
public void buildWinPoints() {
    float imageSize = places[0].getWidth() * 0.7F;
    glowImage = new Image(game.getController().getAtlas8888().findRegion("glow"));
    badges = new Image[6];
    badges[0] = new Image(game.getController().getAtlas8888().findRegion("win_pts_100_small"));
    glowImage.setOrigin(glowImage.getWidth() * 0.5F, glowImage.getHeight() * 0.5F);
    for (int i = 0; i < 6; i++) {
        badges[i] = new Image(badges[0].getDrawable());
        badges[i].setOrigin(badges[i].getWidth() * 0.5F, badges[i].getHeight() * 0.5F);
        badges[i].setName("");

    }
    badges[0].setBounds(deckCard.getRight(), deckCard.getY() + imageSize,
            imageSize, imageSize);

    badges[1].setBounds(places[1].getRight() - imageSize,
            places[1].getY() - imageSize * 1.1F,
            imageSize, imageSize);
    badges[2].setBounds(places[2].getRight() - imageSize,
            places[2].getY() - imageSize * 1.1F,
            imageSize, imageSize);
    badges[3].setBounds(places[3].getX() + places[3].getWidth() * 0.5F - imageSize * 0.5F,
            places[3].getY() - imageSize * 1.1F,
            imageSize, imageSize);
    badges[4].setBounds(places[4].getX(),
            places[4].getY() - imageSize * 1.1F,
            imageSize, imageSize);
    badges[5].setBounds(places[5].getX(),
            places[5].getY() - imageSize * 1.1F,
            imageSize, imageSize);
    glowImage.setVisible(false);

    game.stage.addActor(glowImage);
    for (int i = 0; i < 6; i++) {
        game.stage.addActor(badges[i]);
        badges[i].setVisible(false);
    }
    glowImage.setSize(imageSize * 2, imageSize * 2);
}
    Image iconImage;

    /**
     * 'tour_game_start': blocks leaving and hides the footer.
     */
    JsonCallback tourGameStartListener = new JsonCallback() {
        @Override
        public void onResult(String tag, JSONObject
                response) {
            busy = true;
            cannotLeave = true;
            footerLabel.setVisible(false);
            busy = false;

        }
    };
    JsonCallback gameStatusListener = new ResponseHandler(this);

    /**
     * Builds the hidden smile picker: a 5×5 grid on the board image, scaled to fit like the invite
     * panel. mapSlotIndex picks which smile goes in each cell, and rows fill from the top.
     */
    void buildSmilePanel() {
        dialogGroup = new Group();
        dialogGroup.setSize(game.getController().getWidth(), game.getController().getHeight());
        smileBoard = new Group();
        Image boardImage = new Image(game.getController().getAtlas8888().findRegion("overlay_smilie"));
        boardImage.setSize(game.getController().getOriginY() * 0.9f, game.getController().getOriginY() * 0.9f * boardImage.getHeight() / boardImage.getWidth());
        float dj = 1;
        if (boardImage.getHeight() > game.getController().getOriginY() * 0.98f - actionPanel.getHeight() * 0.5f) {
            dj = (game.getController().getOriginY() * 0.98f - actionPanel.getHeight() * 0.5f) / boardImage.getHeight();
        }
        boardImage.setSize(boardImage.getWidth() * dj, boardImage.getHeight() * dj);
        boardImage.setPosition((game.getController().getWidth() - boardImage.getWidth()) * 0.5f, (actionPanel.getHeight()) * 0.5f);
        smileBoard.setBounds(boardImage.getX(), boardImage.getY(), boardImage.getWidth(), boardImage.getHeight());
        boardImage.setPosition(0, 0);
        smileBoard.addActor(boardImage);

        float x, y, w, h;
        Image tempImage = new Image(game.getController().getAtlas8888().findRegion("smilie_" + 0 + "_"));
        w = boardImage.getWidth() * 0.9f / 5;
        h = tempImage.getHeight() * w / tempImage.getWidth();
        x = boardImage.getWidth() * 0.05f;
        y = boardImage.getHeight() * 0.06f;
        int rows = 5;
        int columns = 5;
        int k;
        Image smileImage;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                k = mapSlotIndex(i * columns + j);
                int smileIndex = k;
                smileImage = new Image(game.getController().getAtlas8888().findRegion("smilie_" + smileIndex + "_"));
                smileImage.setName("smile_" + smileIndex);
                smileImage.setBounds(j * w + x, (rows - 1 - i) * h + y, w, h);
                smileBoard.addActor(smileImage);

                // Touching a smile sends its id as 'smile' and closes the picker.
                smileImage.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        if (game.getSoundAssets().soundOn)
                            game.getSoundAssets().button.play();
                        {
                            JSONObject data = new JSONObject();
                            try {
                                data.put("id", smileIndex);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            game.getServerConnector().send("smile", data);
                            dialogGroup.setVisible(false);
                        }
                        return true;
                    }
                });
            }
        }
        final Drawable cancelButtonDraw = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("round_button_cancel"));
        final Drawable cancelButtonDraw2 = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("red circle"));
        final Image cancelButton = new Image(cancelButtonDraw);
        cancelButton.setSize(smileBoard.getWidth() * 0.08169935f, smileBoard.getWidth() * 0.08196721f);
        cancelButton.setPosition(smileBoard.getWidth() * 0.07540984f, smileBoard.getHeight() - smileBoard.getHeight() * 0.042075735f
												   - cancelButton.getHeight());
		cancelButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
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
                if (game.getSoundAssets().soundOn)
                    game.getSoundAssets().button.play();
                dialogGroup.setVisible(false);
            }
        });

        smileBoard.addActor(cancelButton);
        // A tap outside the board closes the panel
        dialogGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (Gdx.input.getX() < smileBoard.getX()
                        || Gdx.input.getX() > smileBoard.getRight()
                        || game.getController().getHeight() - Gdx.input.getY() < smileBoard.getY()
                        || game.getController().getHeight() - Gdx.input.getY() > smileBoard.getTop())
                    dialogGroup.setVisible(false);

            }
        });
        dialogGroup.setVisible(false);
        dialogGroup.addActor(smileBoard);

        game.stage.addActor(dialogGroup);
    }

    /**
     * Steps the stage by the mean of recent deltas, using the raw delta while the mean is still 0
     * on the first frame, then clears to black and draws. Rendering is on demand, so frames come
     * from requestRendering calls, which scene2d also makes while actions run.
     */
    @Override
    public void render(float delta) {
        try {
            game.stage.act(deltaMean.getMean() == 0 ? delta : deltaMean.getMean());
            deltaMean.addValue(delta);
            Gdx.gl.glClearColor(0f / 256f, 0f / 256f, 0f / 256f, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            game.stage.draw();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Updates the viewport with the camera centred, then re-lays out the screen.
     */
    @Override
    public void resize(int width, int height) {
        game.stage.getViewport().update(width, height, true);
        layoutScreen(width, height);
    }

    /**
     * Re-adds the shared background and overlay images at the bottom of the stack.
     */
    @Override
    public void resume() {
        game.getController().getBackgroundImage().remove();
        game.stage.addActor(game.getController().getBackgroundImage());
        game.getController().getBackgroundImage().setZIndex(0);
        game.getController().getOverlayImage().remove();
        game.stage.addActor(game.getController().getOverlayImage());
        game.getController().getOverlayImage().setZIndex(1);
    }


    /**
     * Builds the spectator header. The round title comes from maxCards: -2 is third place, 0 the
     * final, 1 the semifinal, and n > 0 shows as 1/2^n (e.g. 3 gives '1/8'). The target win count
     * is appended. A hidden 'a : b' score sits between two names.
     */
    void buildScoreLabels() {
        headerBar = new ScaledLabel("", game.getController().getWhiteStyle(), 0.15f, Touchable.disabled, game.getController().getOriginY() * 0.3f, game.getController().getOriginY() * 0.04f,
                Align.bottom, (game.getController().getWidth() - game.getController().getOriginY() * 0.3f) * 0.5f, game.getController().getHeight() - game.getController().getOriginY() * 0.06f);
        if (controller.maxCards == -2)
            headerBar.setText(game.getLocalization().get("3d place game"));
        else if (controller.maxCards == 0)
            headerBar.setText(game.getLocalization().get("Final"));
        else if (controller.maxCards == 1)
            headerBar.setText(game.getLocalization().get("Semifinal"));
        else if (controller.maxCards > 0)
            headerBar.setText("1/" + (int) Math.pow(2, controller.maxCards));
        else headerBar.setText("");

        if (!headerBar.getText().toString().isEmpty())
            headerBar.setText(headerBar.getText() + " (" + game.getLocalization().get("up to") + " " + controller.minCards + " " + (controller.minCards == 1 ? game.getLocalization().get("t_win") : game.getLocalization().get("t_wins")) + ")");
        game.stage.addActor(headerBar);
        scoreLabel2 = new ScaledLabel(" 0 : 0 ", game.getController().getWhiteStyle(), 0.15f, Touchable.disabled, game.getController().getOriginY() * 0.3f, game.getController().getOriginY() * 0.04f,
                Align.bottom, (game.getController().getWidth() - game.getController().getOriginY() * 0.3f) * 0.5f, game.getController().getHeight() - game.getController().getOriginY() * 0.1f);
        game.stage.addActor(scoreLabel2);
        scoreLabel2.setWidth(scoreLabel2.getPrefWidth());
        scoreLabel2.setX((game.getController().getWidth() - scoreLabel2.getWidth()) * 0.5f);

        bottomLabel = new ScaledLabel("name1", game.getController().getWhiteStyle(), 0.15f, Touchable.disabled, game.getController().getOriginY() * 0.3f, game.getController().getOriginY() * 0.04f,
                Align.right, scoreLabel2.getX() - game.getController().getOriginY() * 0.3f, game.getController().getHeight() - game.getController().getOriginY() * 0.1f);
        game.stage.addActor(bottomLabel);

        coinIcon = new ScaledLabel("name2", game.getController().getWhiteStyle(), 0.15f, Touchable.disabled, game.getController().getOriginY() * 0.3f, game.getController().getOriginY() * 0.04f,
                Align.left, scoreLabel2.getRight(), game.getController().getHeight() - game.getController().getOriginY() * 0.1f);
        game.stage.addActor(coinIcon);
        scoreLabel2.setVisible(false);
        bottomLabel.setVisible(false);
        coinIcon.setVisible(false);
    }

    /**
     * Sets up the screen in order: on-demand rendering, a new stage with back-key handling, a
     * fresh controller, the loading view, then the handlers and the dispatcher. The handlers are
     * registered before the dispatcher's first run at 1 s.
     */
    @Override
    public void show() {
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        game.getPlatformHost().setMuted(true);
        game.getPlatformHost().setKeepScreenOn(true);
        random = new Random();
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                // With a game id, a pending auto-play shows a wait notice at most every 3 s, and a
                // started game asks whether to surrender. Otherwise the player leaves, unless
                // cannotLeave is set. Without a game id the player leaves at once.
                if (keyCode == Input.Keys.BACK || keyCode == 111) {

                    game.onBack();
                    JSONObject data = new JSONObject();
                    try {
                        if (controller != null) {
                            if (controller.gameId >= 0) {
                                if (autoPlayPending) {
                                    long currentTime = System.currentTimeMillis();
                                    if (currentTime - lastWaitMessageTime > 3000) {
                                        errorLabelTop.setText(game.getLocalization().get("Wait for the timer"));
                                        errorLabelTop.setZIndex(1000);
                                        errorLabelTop.setVisible(true);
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
                                        game.getPlatformHost().showConfirmDialog(new ConfirmListener() {
                                            @Override
                                            public void onConfirm() {
                                                // User confirmed - send surrender request
                                                if (controller != null) {
                                                    game.getServerConnector().sendText("surrender");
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
                                        // Sends 'leave' with the game id and forgets the id, so a
                                        // second back press leaves directly, then switches
                                        // screens.
                                        game.getServerConnector().send("leave", data);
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
        // The stage takes input, and the back key is caught so it reaches keyDown.
        Gdx.input.setInputProcessor(game.stage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        autoPlayPending = false;
        cannotLeave = false;
        controller = new GameController();
        controller.gameId = gameId;
        gameId = -1;
        showLoading();
        buildStatusLabels();

        // A double tap anywhere acts as the action button when that button is visible and the
        // 'Double tap action' option is on.
        game.stage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only process a double tap when the action button is visible and the option is on
                if (getTapCount() == 2 &&
                        actionPanel != null &&
                        actionPanel.actionButton.isVisible() &&
                        game.getController().getPreferences().getBoolean("Double tap action", false)) {
                    // Manually trigger the action panel's click handler
                    actionPanel.clickListener.clicked(event, x, y);
                }
                super.clicked(event, x, y);
            }
        });

        // Ends a callback's animation window: restacks, redraws and frees the queue.
        clearTask = new Timer.Task() {
            @Override
            public void run() {
                reorderLayers();
                Gdx.graphics.requestRendering();

                busy = false;
            }
        };
        // Each server command name maps to one callback; hide() clears the map again.
        game.getServerConnector().setHandler("game", gameStartListener);
        game.getServerConnector().setHandler("features", disconnectListener);
        game.getServerConnector().setHandler("cp", playerJoinListener);
        game.getServerConnector().setHandler("player_pos", playerLeaveListener);
        game.getServerConnector().setHandler("player_swap_request", swapRequestListener);
        game.getServerConnector().setHandler("p", playerUpdateListener);
        game.getServerConnector().setHandler("p_on", playerReadyOnListener);
        game.getServerConnector().setHandler("p_off", playerReadyOffListener);
        game.getServerConnector().setListener("smile", smileHandler);
        game.getServerConnector().setHandler("game_public", resultsHiddenHandler);
        game.getServerConnector().setHandler("game_ready", turnStartHandler);
        game.getServerConnector().setHandler("ready_timeout", leaveTableHandler);
        game.getServerConnector().setHandler("btn_ready_on", readyPromptHandler);
        game.getServerConnector().setHandler("btn_ready_off", waitStateHandler);
        game.getServerConnector().setHandler("ready_on", playerReadyHandler);
        game.getServerConnector().setHandler("ready_off", playerUnreadyHandler);
        game.getServerConnector().setHandler("game_start", newGameHandler);
        game.getServerConnector().setHandler("hand", deckStateHandler);
        game.getServerConnector().setHandler("order", playerIdsHandler);
        game.getServerConnector().setHandler("turn", tableStateHandler);
        game.getServerConnector().setHandler("hs", scoreListener);
        game.getServerConnector().setHandler("reverse", playSoundHandler);
        game.getServerConnector().setHandler("shuffle", dealListener);
        game.getServerConnector().setHandler("mode", turnListener);
        game.getServerConnector().setHandler("t", playListener);
        game.getServerConnector().setHandler("rt", cardPlayedHandler);
        game.getServerConnector().setHandler("h", handListener);
        game.getServerConnector().setHandler("discard", dealHandler);
        game.getServerConnector().setHandler("surrender", playerHandHandler);
        game.getServerConnector().setHandler("game_over", roundEndHandler2);
        game.getServerConnector().setHandler("game_reset", resetCallback);
        game.getServerConnector().setHandler("game_status", gameStatusListener);
        game.getServerConnector().setHandler("limit", countdownCallback);
        game.getServerConnector().setHandler("not_enough_coins", errorCallback);
        game.getServerConnector().setHandler("uu", gameListener);
        game.getServerConnector().setHandler("tour_game_start", tourGameStartListener);
        game.getServerConnector().setHandler("tour_start_timer", turnTimeoutHandler);
        game.getServerConnector().setHandler("tour_score", scoreUpdateHandler);
        game.getServerConnector().setHandler("tour_game_stop", roundEndHandler);

        busy = false;

        // Dispatches queued server messages to their registered handlers
        delayTimer = new Timer();
        delayTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                // Handles at most one message per tick, so a burst of n messages takes at least n
                // × 0.1 s. A handler that throws still restacks and frees the queue.
                if (!game.getServerConnector().receiveQueue.isEmpty() && !busy && !paused && !paused2 && game.stage != null) {
                    JSONObject data = (JSONObject) game.getServerConnector().receiveQueue.poll();
                    String cmd = data.optString("cmd");
                    message = cmd;
                    JSONObject params = data.optJSONObject("params");
                    pendingData = params;
                    try {
                        // A command with no registered handler is taken off the queue and dropped
                        // without any handling.
                        if (game.getServerConnector().getHandlers().get(cmd) != null)
                            ((JsonCallback) game.getServerConnector().getHandlers().get(cmd)).onResult(cmd, params);
                    } catch (Exception x) {
                        x.printStackTrace();
                        reorderLayers();
                        busy = false;
                    }

                    if (game.reconnectPanel != null)
                        game.reconnectPanel.setZIndex(1000);
                }
            }
        }, 1, 0.1f);

        game.stage.addActor(game.reconnectPanel);
    }
    ScaledLabel coinLabel;


    /**
     * Builds the deck and its counter, the bank below it, the table band with the direction marker
     * and turn arrow, the sort tap area and the countdown label.
     */
    void buildTable() {
        deckCard = new Card(-1, controller);
        deckCard.setScale(controller.handScale);
        deckCard.setSize(deckCard.getWidth() * controller.handScale, deckCard.getHeight() * controller.handScale);
        deckCard.setPosition(deckCard.getWidth() * 0.2f, bottomY + (handHeight - deckCard.getHeight()) * 0.5f);
        if (game.getPlatformHost().isLandscape())
            deckCard.setY(bottomY + handHeight * 0.5f);
        deckCard.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // A tap on the deck acts as the action button only when the local code is 6.
                if (deckCard.isVisible() && controller != null && controller.trickOrder[controller.currentPlayer] == 6)
                    actionPanel.clickListener.clicked(event, x, y);
            }
        });
        game.stage.addActor(deckCard);


        infoLabel = new ScaledLabel("" + controller.deckCount, game.getController().getWhiteStyle(), 0.25f, Touchable.disabled,
                deckCard.getWidth(), deckCard.getHeight() * 0.2f, Align.bottom,
                deckCard.getX(), deckCard.getTop() + deckCard.getHeight() * 0.05f);
        game.stage.addActor(infoLabel);

        avatarGroup = new Group();
        avatarFrame = new Image(game.getController().getAtlas4444().findRegion("dollar_above_the_avatar"));
        avatarFrame.setSize(deckCard.getWidth(), avatarFrame.getHeight() * deckCard.getWidth() / avatarFrame.getWidth());
        avatarFrame.setPosition(0, 0);

        moneyLabel = new ScaledLabel(game.formatNumber(controller.lastUpdate), game.getController().getBlackStyle(), 0.22f, Touchable.disabled,
                avatarFrame.getWidth(), avatarFrame.getHeight(), Align.center, 0, avatarFrame.getY());

        messageLabel = new ScaledLabel(game.formatNumber(controller.lastUpdate), game.getController().getWhiteStyle(), 0.22f, Touchable.disabled,
                avatarFrame.getWidth(), avatarFrame.getHeight(), Align.center, -2, avatarFrame.getY() + 2);

        avatarGroup.setSize(avatarFrame.getWidth(), avatarFrame.getHeight());
        avatarGroup.setPosition(deckCard.getX(), deckCard.getY() - avatarGroup.getHeight() - deckCard.getWidth() * 0.15f);
        avatarGroup.addActor(avatarFrame);
        avatarGroup.addActor(messageLabel);
        avatarGroup.addActor(moneyLabel);
        avatarGroup.setVisible(false);
        avatarGroup.setZIndex(deckCard.getZIndex() - 1);
        game.stage.addActor(avatarGroup);

        centerGroup = new Group();
        centerGroup.setSize(game.getController().getWidth() - 3 * deckCard.getWidth(), handHeight);
        centerGroup.setPosition((game.getController().getWidth() - centerGroup.getWidth()) * 0.5f, bottomY);
        game.stage.addActor(centerGroup);

        directionTop = new Image(game.getController().getAtlas4444().findRegion("direction_tl"));
        directionTop.setSize(centerGroup.getWidth() * 1.2f, directionTop.getHeight() * 1.2f * centerGroup.getWidth() / directionTop.getWidth());
        directionTop.setPosition((centerGroup.getWidth() - directionTop.getWidth()) * 0.5f, centerGroup.getHeight() - directionTop.getHeight());
        directionTop.setVisible(false);
        directionTop.setTouchable(Touchable.disabled);
        centerGroup.addActor(directionTop);

        background = new Image(game.getController().getAtlas4444().findRegion("direction_bl"));
        background.setSize(directionTop.getWidth(), directionTop.getHeight());
        background.setPosition((centerGroup.getWidth() - background.getWidth()) * 0.5f, 0);
        background.setVisible(false);
        background.setTouchable(Touchable.disabled);
        centerGroup.addActor(background);

        arrowIcon = new Image(game.getController().getAtlas4444().findRegion("arrow"));
        arrowIcon.setSize(handHeight * 0.9f, handHeight * 0.9f);
        arrowIcon.setOrigin(Align.center);
        arrowIcon.setPosition(centerGroup.getWidth() * 0.5f, handHeight * 0.05f, Align.bottom);
        arrowIcon.setVisible(false);
        arrowIcon.setTouchable(Touchable.disabled);
        centerGroup.addActor(arrowIcon);

        controller.sortByRank = game.getController().getPreferences().getBoolean("valueSort", false);
        controller.reversed = game.getController().getPreferences().getBoolean("turnSort", false);

        // tapping near the left screen edge cycles the hand sort order
        overlayGroup = new Group();
        overlayGroup.setSize(100, deckCard.getY() - bottomY);
        overlayGroup.setPosition(0, deckCard.getY() - overlayGroup.getHeight() * 1.2f);
        overlayGroup.setColor(Color.RED);

        overlayGroup.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                try {
                    // Acts only when the hand has cards, the release is within 100 px of the left
                    // edge and no deal is running. Taps cycle through plain, reversed, by rank and
                    // by rank reversed, then back to plain.
                    if (controller.handCounts[controller.currentPlayer] > 0 &&
                            Gdx.input.getX() < 100 && !paused2) {
                        // Если текущий режим не «по рангу» и не «инверт», значит это первый клик: инвертируем
                        if (!controller.sortByRank && !controller.reversed) {
                            controller.reverseSorted();
                            controller.reversed = true;
                        }
                        // Если сортировка по рангу выключена, но «инверт» активен — значит второй клик: неинвертированная сортировка по рангу
                        else if (!controller.sortByRank && controller.reversed) {
                            controller.sortCopy();
                            controller.reversed = false;
                            controller.sortByRank = true;
                        }
                        // Если сортировка по рангу включена без инверсии — инвертируем, оставляя сортировку по рангу
                        else if (controller.sortByRank && !controller.reversed) {
                            controller.reverseSorted();
                            controller.reversed = true;
                            controller.sortByRank = true;
                        }
                        // Если сортировка по рангу включена и инвертирована — возвращаем исходный порядок и сбрасываем оба флага
                        else {
                            controller.syncSortedHand();
                            controller.reversed = false;
                            controller.sortByRank = false;
                        }

                        int zIndex = 27;
                        for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++)
                            controller.getCard(controller.sortedHand[i]).setZIndex(zIndex++);

                        for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++) {
                            Actor card = controller.getCard(controller.sortedHand[i]);
                            card.addAction(Actions.parallel(Actions.rotateTo(getCardAngle(controller.handCounts[controller.currentPlayer] - i, controller.handCounts[controller.currentPlayer]), 0.3f),
                                    Actions.moveTo(getCardX(i, controller.handCounts[controller.currentPlayer], game.getController().getWidth()),
                                            getCardY(i, controller.handCounts[controller.currentPlayer], game.getController().getWidth(), game.getController().getHeight()), 0.3f)));
                        }

                        actionPanel.setZIndex(zIndex);

                        // сохраняем оба флага сортировки
                        game.getController().getPreferences().putBoolean("turnSort", controller.reversed);
                        game.getController().getPreferences().putBoolean("valueSort", controller.sortByRank);
                        game.getController().getPreferences().flush();
                    }
                } catch (Exception e) { }
            }
        });
        game.stage.addActor(overlayGroup);

        // Countdown label at the top left, filled by countdownCallback.
        betLabel = new ScaledLabel("300", game.getController().getWhiteStyle(), 0.25f, Touchable.disabled,
                game.getController().getWidth() * 0.3f, game.getController().getWidth() * 0.07f, Align.left,
                10, game.getController().getHeight() - game.getController().getWidth() * 0.077f);
        betLabel.setVisible(false);
        game.stage.addActor(betLabel);
    }

    /**
     * Counts visible places 1 to 5 whose type is EMPTY.
     */
    int countEmptySeats() {
        int seats = 0;
        if (places != null)
            for (int i = 1; i < 6; i++)
                if (places[i] != null && places[i].type.equals(RSTGamePlace.PLACE_TYPE.EMPTY) && places[i].isVisible())
                    seats++;
        return seats;
    }

    /**
     * Clears and rebuilds the invite list from friendsScreen's cache.
     */
    public void refreshFriendList(long userId) {
        if (friendsTable != null)
            friendsTable.clear();
        populateFriendList();
    }

    /**
     * Clears the whole stage, puts back the background and a spinning progress image, and drops
     * the action panel and the places. Callbacks that check places then skip seat work until the
     * next game message. The spinner turns 432000 degrees over 1200 s, one turn per second.
     */
    void showLoading() {
        game.stage.clear();
        if (cameFromLobby) {
            championBackground = new Image(game.getController().getAtlas8888().findRegion("bg_champ"));
            championBackground.setSize(game.getController().getWidth() * 1.1f, game.getController().getHeight() * 1.1f);
            game.stage.addActor(championBackground);
        } else {
            game.stage.addActor(game.getController().getBackgroundImage());
            game.getController().getBackgroundImage().setZIndex(0);

            game.stage.addActor(game.getController().getOverlayImage());
            game.getController().getOverlayImage().setZIndex(1);
        }
        avatarImage = new Image(game.getController().getAtlas4444().findRegion("progress"));
        avatarImage.setSize(game.getController().getWidth() * 0.1f, game.getController().getWidth() * 0.1f);
        avatarImage.setPosition((game.getController().getWidth() - avatarImage.getWidth()) * 0.5f, (game.getController().getHeight() - avatarImage.getHeight()) * 0.5f);
        game.stage.addActor(avatarImage);
        avatarImage.setOrigin(avatarImage.getWidth() * 0.5f, avatarImage.getHeight() * 0.5f);
        avatarImage.addAction(Actions.rotateTo(120 * 60 * 60, 120 * 10));
        if (actionPanel != null) {
            actionPanel.remove();
            actionPanel = null;
        }
        if (places != null) {
            for (int i = 0; i < 6; i++) {
                places[i].remove();
                places[i] = null;
            }
            places = null;
        }
    }

    /**
     * Rebuilds the invite list with one row per friend: the avatar from the cache or loaded in the
     * background, the name, and an invite button.
     */
    public void populateFriendList() {
        // Builds nothing until both the table and inviteGroup exist, since slot sizes derive from
        // inviteGroup.
        if (friendsTable != null && inviteGroup != null) {
            friendsTable.clear();
            for (Long userId : (Set<Long>) game.friendsScreen.friendsById.keySet()) {
                FriendEntry entry = (FriendEntry) game.friendsScreen.friendsById.get(userId);
                // Only entries of type FRIEND get a row; other users in friendsById are skipped.
                if (entry.userType.equals(RSTUserGroup.USER_TYPE.FRIEND)) {
                    Group friendSlot = new Group();
                    friendSlot.setSize(inviteGroup.getWidth() * 0.86f, inviteGroup.getHeight() * 0.15f);

                    Image shadowImage = new Image(game.getController().getAtlas8888().findRegion("ava_88x88_with_shadow"));
                    shadowImage.setSize(friendSlot.getHeight() * 0.85f, friendSlot.getHeight() * 0.85f);
                    shadowImage.setPosition(friendSlot.getHeight() * 0.07f, friendSlot.getHeight() * 0.08f);

                    friendSlot.addActor(shadowImage);

                    Image userAvatar = new Image(game.getController().getAtlas8888().findRegion("ava_default_rounded"));
                    if (game.getAvatarCache().contains(entry.avatarUrl, true))
                        userAvatar.setDrawable(game.getAvatarCache().get(entry.avatarUrl, true).getDrawable());
                    userAvatar.setSize(friendSlot.getHeight() * 0.7f, friendSlot.getHeight() * 0.7f);
                    userAvatar.setPosition(friendSlot.getHeight() * 0.07f + friendSlot.getHeight() * 0.075f,
                            friendSlot.getHeight() * 0.08f + friendSlot.getHeight() * 0.075f);
                    userAvatar.setName(entry.name);
                    friendSlot.addActor(userAvatar);
                    if (!entry.avatarUrl.isEmpty() && !game.getAvatarCache().contains(entry.avatarUrl, true)) {
                        AvatarLoader loader = new AvatarLoader(userAvatar, true, false);
                        loader.load(entry.avatarUrl);
                    }

                    Label userName = new Label(entry.name, game.getController().getWhiteStyle());
                    userName.setFontScale(game.getController().getZoom() * 0.2f);
                    userName.setSize(friendSlot.getWidth() * 0.65f, friendSlot.getHeight() * 0.65f);
                    userName.setPosition(userAvatar.getRight() + friendSlot.getHeight() * 0.07f, friendSlot.getHeight() * 0.05f);
                    userName.setEllipsis(true);
                    friendSlot.addActor(userName);

                    TextureRegionDrawable addButton = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("game_button_add_red"));
                    TextureRegionDrawable addButton2 = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("game_button_add_red_press"));
                    Image addIcon = new Image(addButton);
                    addIcon.setSize(friendSlot.getHeight() * 0.8f, friendSlot.getHeight() * 0.8f);
                    addIcon.setPosition(friendSlot.getWidth() - addIcon.getWidth() * 1.1f, friendSlot.getHeight() * 0.1f);
                    friendSlot.addActor(addIcon);

                    friendSlot.addCaptureListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            addIcon.setDrawable(addButton2);
                            return true;
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            addIcon.setDrawable(addButton);
                        }
                    });

                    // A tap marks the row as sent, disables it and sends 'invite_to_game' with the
                    // friend's id.
                    friendSlot.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            addIcon.setDrawable(new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("game_button_red_check")));
                            friendSlot.setTouchable(Touchable.disabled);
                            try {
                                JSONObject request = new JSONObject();
                                request.put("user_id", entry.userId);
                                game.getServerConnector().send("invite_to_game", request);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    friendSlot.setName("" + entry.userId);
                    friendsTable.add(friendSlot).colspan(1);
                    friendsTable.row();
                }
            }
        }
    }

    /**
     * Rebuilds the hint column text from the hand flags. Text visibility follows the 'showHints'
     * option; the suit arrow and icon show regardless. E.g. {"t": 2} gives the 'Take n' text with
     * 2 and the 2-to-4 card form, then 'Play from hand'.
     */
    void showHints(JSONObject hintData) {
        hintLabel.setText("");
        hintLabel.setVisible(false);
        arrowImage.setVisible(false);
        frameImage.setVisible(false);

        boolean showHint = game.getController().getPreferences().getBoolean("showHints", true);
        // 1) Direction change
        if (hintData.has("r")) {
            hintLabel.setText(game.getLocalization().get("Direction change") + "\n\n");
            hintLabel.setVisible(showHint);
        }

        // 2) Player takes cards
        int takeCount = hintData.optInt("t");
        if (takeCount > 0) {
            hintLabel.setText(hintLabel.getText()
                    + game.getLocalization().get("Take n") + " " + hintData.optInt("t") + " " + getCardsLabel(hintData.optInt("t")) + "\n\n");
            if (hintData.has("sv")) {
                hintLabel.setText(hintLabel.getText()
                        + game.getLocalization().get("Play same value") + "\n\n");
            } else if (hintData.has("a")) {
                hintLabel.setText(hintLabel.getText()
                        + game.getLocalization().get("Play from hand") + "\n\n");
            } else {
                hintLabel.setText(hintLabel.getText()
                        + game.getLocalization().get("Play from hand") + "\n\n");
            }
            hintLabel.setVisible(showHint);
        } else if (!hintData.has("ps")) {
            hintLabel.setText(hintLabel.getText()
                    + game.getLocalization().get("Skip") + "\n\n");
            hintLabel.setText(hintLabel.getText()
                    + game.getLocalization().get("Play from hand") + "\n\n");
            hintLabel.setVisible(showHint);
        }

        // 3) Suit change
        if (hintData.has("s") && !hintData.has("ps")) {
            hintLabel.setText(hintLabel.getText()
                    + game.getLocalization().get("Suit change") + "\n\n");
            hintLabel.setVisible(showHint);
            int suitId = hintData.optInt("s");
            // Suit ids 0 to 3 each pick one fixed icon for frameImage; other ids keep the previous
            // icon.
            switch (suitId) {
                case 0:
                    frameImage.setDrawable(
                            new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("btn_search_games_press"))
                    );
                    break;
                case 1:
                    frameImage.setDrawable(
                            new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("btn_create_game_press"))
                    );
                    break;
                case 2:
                    frameImage.setDrawable(
                            new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("btn_private_games_press"))
                    );
                    break;
                case 3:
                    frameImage.setDrawable(
                            new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("btn_profile_press"))
                    );
                    break;

            }
            arrowImage.setVisible(true);
            frameImage.setVisible(true);
        } else if (hintData.has("ps")) {
            hintLabel.setText(hintLabel.getText()
                    + game.getLocalization().get("Pick suit") + "\n\n");
            hintLabel.setVisible(showHint);
        }
    }

    /**
     * Maps a smile grid cell 0 to 24 to a smile id. The top row gets 16 to 20, the right column of
     * the lower rows gets 21 to 24, and the other 16 cells get 0 to 15 in reading order; e.g. cell
     * 12 gives 6. Other inputs give 0.
     */
    int mapSlotIndex(int trickSlot) {
        return trickSlot > -1 && trickSlot < 5 ? trickSlot + 16
                : trickSlot == 9 ? 21
                : trickSlot == 14 ? 22
                : trickSlot == 19 ? 23
                : trickSlot == 24 ? 24
                : trickSlot > 4 && trickSlot < 9 ? trickSlot - 5
                : trickSlot > 9 && trickSlot < 14 ? trickSlot - 6
                : trickSlot > 14 && trickSlot < 19 ? trickSlot - 7
                : trickSlot > 19 && trickSlot < 24 ? trickSlot - 8 : 0;


    }
}
