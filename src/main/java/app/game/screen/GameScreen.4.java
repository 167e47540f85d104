package app.game.screen;

import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Timer;
import com.pelmelin.MainGame;
import com.pelmelin.game101.controllers.GameController;
import com.pelmelin.game101.utils.Card;
import com.pelmelin.game101.utils.RSTGamePlace;
import com.pelmelin.utils.LabelCompositeButton;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import app.games.BottomBar;
import app.games.MainMenu;
import app.games.ResultOverlay;
import app.network.JsonCallback;

public class GameScreen implements Screen {
    public ScaledLabel scoreLabel;
    public ScaledLabel errorLabelTop;
    public ScaledLabel timerLabel;

    public Group dialogGroup;

    public GameController controller;
    public long gameId = -1;

    Group cardGroup;
    ScaledLabel hintLabel, moneyLabel, messageLabel, infoLabel;

    Image arrowImage, frameImage, directionTop,
            avatarImage, arrowIcon, background;

    LabelCompositeButton overlay, chipView;
    ScaledLabel scoreLabel2;
    ScaledLabel balanceLabel;
    public ResultOverlay achievementsButton;

    ScaledLabel betLabel;

    Timer refreshTimer, delayTimer;
    RSTGamePlace[] places;
    Card deckCard;
    public MainMenu chatWindow;

    public BottomBar actionPanel;
    Group extraGroup, backGroup, overlayGroup;
    Group centerGroup, bannerGroup;

    Random random;

    boolean busy = false, paused = false, paused2 = false, animating = false;
    String message = "";
    JSONObject pendingData = null;
    int turnCount = 1;
    /**
     * moveDuration is the time one card animation takes. moveDuration2 is the gap between
     * successive win amounts.
     */
    float moveDuration = 0.3f, moveDuration2 = 0.5f;
    Interpolation easing = new Interpolation.Exp(2, 5);
    int lastSeat = -1;
    /**
     * The application listener must be a MainGame, or this cast fails when the screen is built.
     */
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    Timer.Task clearTask;
    /**
     * This screen has its own Timer, so scheduler.clear() cancels only tasks scheduled on it.
     */
    Timer scheduler = new Timer();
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
            // turnCount only ever flips between 1 and -1, starting at 1.
            busy = true;
            int cardId = root.optInt("c");  // card id
            turnCount *= -1;

            if (controller.state == GameController.GAME_STATE.START) {
                Card placedCard = controller.getCard(cardId);
                placedCard.setViewType(Card.CARD_VIEW_TYPE.SIMPLE);

                // Cards with any state other than 2 or 0 get no movement here. Only the error
                // display and the overlay raising still run for them.
                if (placedCard.state == 2) {
                    // Card lies in centerGroup → move it to the stage, keeping its place on screen
                    placedCard.setPosition(centerGroup.getX() + placedCard.getX(),
                            centerGroup.getY() + placedCard.getY());
                    game.stage.addActor(placedCard);

                    // Re-raise overlay widgets above the reparented card
                    if (game.getContext().getOverlay().isVisible()) {
                        // setZIndex with a value past the child count moves the actor to the top.
                        // Call order decides which raised actor ends up highest.
                        game.getContext().getOverlay().setZIndex(1000);
                    }
                    if (achievementsButton != null && actionPanel != null && actionPanel.menu.opened) {
                        achievementsButton.setZIndex(1000);
                    }
                    if (dialogGroup.isVisible()) {dialogGroup.setZIndex(1000);}
                    if (game.stage.getRoot().findActor("achievements") != null) {
                        game.stage.getRoot().findActor("achievements").setZIndex(1000);
                    }

                    // The card must be added to the hand before indexOfCard, since the index is
                    // its slot in the updated hand.
                    controller.removePlaced(cardId);               // remove from placed list
                    controller.addCard(cardId);                    // add to local hand
                    int index = controller.indexOfCard(cardId);    // find new index in hand

                    // Clearing here drops any running animation and the old input listener, so the
                    // table behaviour cannot fight the hand animation.
                    placedCard.clearActions();
                    placedCard.clearListeners();

                    placedCard.addCaptureListener(createCardListener(cardId));

                    // Fan-spread animation: rotate, move, and scale simultaneously
                    placedCard.addAction(Actions.parallel(
                            Actions.rotateTo(getCardAngle(controller.handCounts[controller.currentPlayer] - index, controller.handCounts[controller.currentPlayer]), moveDuration),
                            Actions.moveTo(getCardX(index, controller.handCounts[controller.currentPlayer], game.getContext().getWidth()), getCardY(index, controller.handCounts[controller.currentPlayer], game.getContext().getWidth(), game.getContext().getHeight()), moveDuration, easing),
                            Actions.scaleTo(controller.handScale, controller.handScale, moveDuration)
                    ));

                    // State 1 marks the card as held in the hand.
                    placedCard.state = 1;

                    // Stack hand cards in order, action panel above them
                    int count = 0;
                    for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++) {
                        // Hand cards get consecutive indices from 27, and the action panel goes
                        // right above the last one. For example, a 5-card hand uses 27 to 31 and
                        // the panel takes 32.
                        controller.getCard(controller.handCardIds[i]).setZIndex(27 + count++);
                    }
                    actionPanel.setZIndex(27 + count++);

                    // Re-arrange all cards in hand to their new fan positions
                    for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++) {
                        controller.getCard(controller.handCardIds[i]).clearActions();
                        Actor card = controller.getCard(controller.handCardIds[i]);
                        card.addAction(Actions.parallel(
                                Actions.rotateTo(getCardAngle(controller.handCounts[controller.currentPlayer] - i, controller.handCounts[controller.currentPlayer]), moveDuration * 0.5f),
                                Actions.moveTo(getCardX(i, controller.handCounts[controller.currentPlayer], game.getContext().getWidth()), getCardY(i, controller.handCounts[controller.currentPlayer], game.getContext().getWidth(), game.getContext().getHeight()), moveDuration * 0.5f),
                                Actions.scaleTo(controller.handScale, controller.handScale, moveDuration * 0.5f)
                        ));
                    }
                } else if (placedCard.state == 0) {
                    // Card comes from the deck → animate from deck to hand
                    placedCard.setScale(controller.deckScale);
                    placedCard.setRotation(deckCard.getRotation());
                    placedCard.setPosition(deckCard.getX(), deckCard.getY());
                    game.stage.addActor(placedCard);

                    actionPanel.setZIndex(1000);

                    if (game.getContext().getOverlay().isVisible()) {
                        game.getContext().getOverlay().setZIndex(1000);
                    }

                    if (achievementsButton != null && actionPanel != null && actionPanel.menu.opened) {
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
                    // This reads back the value just written. The label must hold a plain integer
                    // or parseInt throws.
                    if (Integer.parseInt(infoLabel.getText().toString()) == 0) {
                        deckCard.setVisible(false);
                        infoLabel.setVisible(false);
                    }

                    // nextInt(3) + 1 picks sound keys 1 to 3, so entry 0 is never used here.
                    if (game.getAudio().soundEnabled) {
                        ((Sound) game.getAudio().sounds.get(game.utils.random.nextInt(3) + 1)).play(); // one of three sounds at random
                    }

                    // The deck card is only added to the hand after it has been put on the stage
                    // at the deck's position. This way the animation starts from the deck.
                    controller.addCard(cardId);
                    int index = controller.indexOfCard(cardId);

                    placedCard.clearActions();
                    placedCard.clearListeners();

                    placedCard.addCaptureListener(createCardListener(cardId));

                    placedCard.addAction(Actions.parallel(
                            Actions.rotateTo(getCardAngle(controller.handCounts[controller.currentPlayer] - index, controller.handCounts[controller.currentPlayer]), moveDuration),
                            Actions.moveTo(getCardX(index, controller.handCounts[controller.currentPlayer], game.getContext().getWidth()), getCardY(index, controller.handCounts[controller.currentPlayer], game.getContext().getWidth(), game.getContext().getHeight()), moveDuration, easing),
                            Actions.scaleTo(controller.handScale, controller.handScale, moveDuration)
                    ));

                    placedCard.state = 1;

                    int count = 0;
                    for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++) {
                        controller.getCard(controller.handCardIds[i]).setZIndex(27 + count++);
                    }
                    actionPanel.setZIndex(27 + count++);

                    for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++) {
                        controller.getCard(controller.handCardIds[i]).clearActions();
                        Actor card = controller.getCard(controller.handCardIds[i]);
                        card.addAction(Actions.parallel(
                                Actions.rotateTo(getCardAngle(controller.handCounts[controller.currentPlayer] - i, controller.handCounts[controller.currentPlayer]), moveDuration * 0.5f),
                                Actions.moveTo(getCardX(i, controller.handCounts[controller.currentPlayer], game.getContext().getWidth()), getCardY(i, controller.handCounts[controller.currentPlayer], game.getContext().getWidth(), game.getContext().getHeight()), moveDuration * 0.5f),
                                Actions.scaleTo(controller.handScale, controller.handScale, moveDuration * 0.5f)
                        ));
                    }
                }

                // Show any error reported for this turn
                if (root.has("e") && root.optInt("e") != 5) {
                    // Error code 5 is filtered out and never shown.
                    showError(root.optInt("e"));
                }

                if (achievementsButton != null && actionPanel != null && actionPanel.menu.opened) {
                    achievementsButton.setZIndex(1000);
                }

                if (dialogGroup.isVisible()) {
                    dialogGroup.setZIndex(1000);
                }
            }

            // clear() cancels any clearTask still pending, so only the latest schedule fires. This
            // runs whatever the game state is.
            scheduler.clear();
            scheduler.scheduleTask(clearTask, moveDuration);
        }
    };
    JsonCallback handListener = new JsonCallback() {
        @Override
        public void onResult(String responseType, JSONObject root) {
            // busy is set and reset within the same call, so it only covers showHints.
            busy = true;
            showHints(root);
            busy = false;
        }
    };
    JsonCallback dealHandler = new JsonCallback() {
        @Override
        public void onResult(String responseType, final JSONObject root) {
            busy = true;

            achievementsButton.spinnerImage.setVisible(false);

            // A null root clears busy right away. Otherwise busy stays set here, and clearTask is
            // scheduled 0.05 s later.
            if (root != null) {
                achievementsButton.layoutCards(root.optJSONArray("c"), controller.turnTimeout, controller);

                scheduler.clear();
                scheduler.scheduleTask(clearTask, 0.05f);
            } else {
                reorderLayers();
                busy = false;
            }
        }
    };
    JsonCallback playerHandHandler = new JsonCallback() {
        @Override
        public void onResult(String responseType, final JSONObject root) {
            busy = true;

            // The server seat id is mapped to the local place slot before indexing places.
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
            // The state changes at once, before any delay. A card event arriving during the delays
            // therefore skips the START branch.
            controller.state = GameController.GAME_STATE.END_ROUND;

            // The second runnable fires 0.4 s after the first, which means 1.4 s after the round
            // ends.
            game.stage.addAction(Actions.sequence(
                    Actions.delay(1, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Slide deck and its counter off-screen
                            deckCard.addAction(Actions.delay(0.2f, Actions.moveTo(-2 * deckCard.getWidth(), deckCard.getY(), 0.2f)));
                            // The counter moves to the same x as the deck card, so both leave
                            // together.
                            infoLabel.addAction(Actions.delay(0.2f, Actions.moveTo(-2 * deckCard.getWidth(), infoLabel.getY(), 0.2f)));

                            // Move each table card off-screen
                            for (int i = 0; i < controller.tableCardCount; i++) {
                                Card c = controller.getCard(controller.tableCardIds[i]);
                                c.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);  // flip to card-back graphic

                                c.setPosition(centerGroup.getX() + c.getX(), centerGroup.getY() + c.getY());
                                game.stage.addActor(c);
                                // Each setZIndex call moves its actor to the front, so the call
                                // order decides the final stacking. It runs centerGroup, overlay,
                                // achievementsButton, dialogGroup, then the "achievements" actor,
                                // each over the previous one.
                                centerGroup.setZIndex(1000);

                                if (game.getContext().getOverlay().isVisible()) {
                                    game.getContext().getOverlay().setZIndex(1001);
                                }

                                if (achievementsButton != null && actionPanel != null && actionPanel.menu.opened) {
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

                                // The deck coordinates are read when this action is built. The
                                // deck's own slide starts 0.2 s later, so table cards gather at
                                // its old spot and then leave together. Each card is off the stage
                                // after 0.4 s.
                                c.addAction(Actions.sequence(
                                        Actions.parallel(
                                                Actions.rotateTo(deckCard.getRotation(), 0.2f),
                                                Actions.moveTo(deckCard.getX(), deckCard.getY(), 0.2f),
                                                Actions.scaleTo(controller.deckScale, controller.deckScale, 0.2f)
                                        ),
                                        Actions.moveTo(-2 * deckCard.getWidth(), deckCard.getY(), 0.2f),
                                        Actions.removeActor()  // remove after sliding off-screen
                                ));
                            }

                            directionTop.setVisible(false);
                            background.setVisible(false);
                            // -1 is the same value the field starts with, meaning no seat is
                            // marked.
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
                            if (root.has("win")) {
                                // c ends up holding seat indices ranked by points, highest first,
                                // using an insertion sort. Equal points keep the earlier seat
                                // ahead because of the <= test. For example, p = {5, 9, 5} gives c
                                // = {1, 0, 2}.
                                int c[] = new int[controller.playerCount];
                                JSONObject node = root.optJSONObject("win");
                                long sum = 0;
                                for (int i = 0; i < controller.playerCount; i++) {
                                    // The win node is keyed by seat number as a string, "0" up to
                                    // playerCount-1. Every seat must be present, or playNode is
                                    // null and the next optLong call throws.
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

                                    // This skip must stay below the sum and the sort. With the
                                    // preference off, every seat still counts toward the total and
                                    // the ranking.
                                    if (!game.getContext().getPreferences().getBoolean("showHands", true)) { // Skip if hands are not to be shown
                                        continue;
                                    }

                                    if (i != controller.currentPlayer) {
                                        if (playNode.has("s")) {
                                            ScaledLabel label = new ScaledLabel(playNode.optLong("s") + "",
                                                    game.getContext().getFont(),
                                                    0.25f, Touchable.disabled, places[id].getWidth(), places[id].getHeight() * 0.2f, 1,
                                                    0, -places[id].getHeight() * 0.2f
                                            );

                                            if (playNode.optBoolean("s101")) {
                                                label.setText(label.getText() + " (101)");
                                            }
                                            places[id].addActor(label);
                                            label.addAction(Actions.delay(3.5f, Actions.removeActor()));
                                        }

                                        // The "c" array is required for every other seat. A
                                        // missing key leaves array null, and length() then throws.
                                        JSONArray array = playNode.optJSONArray("c");
                                        // A negative gap makes each row of three sit lower than
                                        // the one before. Compact screens with more than 6 cards,
                                        // or any screen with more than 15, squeeze the rows. For
                                        // example, 9 cards with cardHeight*placeScale = 100 gives
                                        // gap = -50 / (3 - 1) = -25. Because of those thresholds,
                                        // the integer divisor array.length() / 3 - 1 is always at
                                        // least 1.
                                        float gap = -0.5f * controller.cardHeight * controller.placeScale;
                                        if (game.getScreenInfo().isCompact() && array.length() > 6) {
                                            gap = 0.5f * controller.cardHeight * controller.placeScale / (array.length() / 3 - 1);
                                            gap *= -1;
                                        } else if (array.length() > 15) {
                                            gap = controller.cardHeight * controller.placeScale / (array.length() / 3 - 1);
                                            gap *= -1;
                                        }

                                        for (int k = 0; k < array.length(); k++) {
                                            // Card actors are looked up by seat index joined with
                                            // position, for example seat 1, card 12 gives "112".
                                            // Positions with no such actor are left out.
                                            if (places[id].findActor(i + "" + k) != null) {
                                                Card c1 = (Card) places[id].findActor(i + "" + k);
                                                c1.setCardId(array.optInt(k));
                                                c1.clearActions();
                                                c1.clearListeners();

                                                c1.setViewType(Card.CARD_VIEW_TYPE.SIMPLE);
                                                // 1000 + k stacks later cards over earlier ones
                                                // within the place.
                                                c1.setZIndex(1000 + k);
                                                c1.setPosition(places[id].getWidth() * 0.5f - c1.getWidth() * 0.5f * controller.placeScale, 0);
                                                c1.setOrigin(12);
                                                c1.addAction(Actions.parallel(
                                                        Actions.moveTo(places[id].avatar.getX() + 0.25f * c1.getWidth() * controller.placeScale * (k % 3),
                                                                places[id].avatar.getY() - c1.getHeight() * controller.placeScale + (k / 3) * gap - places[id].getHeight() * 0.5f,
                                                                0.1f),
                                                        Actions.rotateTo(0, 0.1f)
                                                ));
                                            }
                                        }
                                    } else {
                                        if (playNode.has("s")) {
                                            // The y of a one-card hand is used as the baseline for
                                            // the score text above the current player's hand.
                                            float placeY = getCardY(0, 1, game.getContext().getWidth(), game.getContext().getHeight());
                                            actionPanel.titleLabel = new ScaledLabel(playNode.optLong("s") + "", game.getContext().getFont(),
                                                    0.25f, Touchable.disabled, game.getContext().getWidth(), places[id].getHeight() * 0.2f, 4,
                                                    0, placeY + controller.cardHeight * 0.85f * controller.handScale
                                            );

                                            if (playNode.optBoolean("s101")) {
                                                actionPanel.titleLabel.setText(actionPanel.titleLabel.getText() + " (101)");
                                            }
                                            game.stage.addActor(actionPanel.titleLabel);
                                            actionPanel.titleLabel.addAction(Actions.delay(3.5f, Actions.removeActor()));
                                        }
                                    }
                                }
                                // lastUpdate takes the sum, so the money and message labels show
                                // the same formatted amount.
                                controller.lastUpdate = sum;
                                moneyLabel.setText(game.formatAmount(sum));
                                messageLabel.setText(game.formatAmount(controller.lastUpdate));

                                // With hands shown, win amounts wait 1.5 s so the hand layout
                                // appears first.
                                float del = !game.getContext().getPreferences().getBoolean("showHands", true) ? 0 : 1.5f;
                                if (!controller.isSpectator) {
                                    for (int i = 0; i < controller.playerCount; i++) {
                                        JSONObject winNode = node.optJSONObject(c[i] + "");
                                        if (winNode.optLong("p") > 0) {
                                            // Amounts appear in rank order, moveDuration2 apart.
                                            // For example, third place with hands shown starts at
                                            // 2 * 0.5 + 1.5 = 2.5 s. Seats with zero or negative
                                            // points get nothing.
                                            showWinAmount(c[i], winNode.optLong("p"), i * moveDuration2 + del);
                                        }
                                    }
                                }
                            }
                        }
                    }))));

            // The menu button stays disabled after this handler, because nothing here turns it
            // back on.
            actionPanel.menu.button.setTouchable(Touchable.disabled);

            // The 5 s delay outlasts the 1.4 s of delayed steps and the 3.5 s score labels.
            scheduler.clear();
            scheduler.scheduleTask(clearTask, 5.0f);
        }
    };
}
