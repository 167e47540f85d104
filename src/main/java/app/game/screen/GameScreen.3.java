package app.game.screen;

import app.widgets.ScaledLabel;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Timer;
import com.pelmelin.MainGame;
import com.pelmelin.game101.controllers.GameController;
import com.pelmelin.game101.utils.Card;
import com.pelmelin.game101.utils.RSTGamePlace;
import com.pelmelin.utils.LabelCompositeButton;
import java.util.Random;
import org.json.JSONObject;

import app.games.BottomBar;
import app.games.MainMenu;
import app.games.ResultOverlay;
import app.network.JsonCallback;

/**
 * Screen for card game gameplay
 */
public class GameScreen implements Screen {

    // Background and UI elements
    Image background;
    Image netStatusIndicator;
    public ScaledLabel scoreLabel;
    public ScaledLabel errorLabelTop;
    public ScaledLabel timerLabel;

    Group cardGroup;
    ScaledLabel hintLabel;
    Image arrowImage;
    Image frameImage;
    Group overlayGroup;
    public MainMenu chatWindow;
    public Group dialogGroup;
    LabelCompositeButton overlay;
    LabelCompositeButton chipView;

    Group backGroup;
    Table friendsTable;
    ScaledLabel scoreLabel2;

    // Game state
    public GameController controller;
    public ResultOverlay achievementsButton;

    Timer delayTimer;
    Timer refreshTimer;
    Random random;

    public long gameId = -1;
    public BottomBar actionPanel;
    boolean busy = false;
    boolean paused = false;
    boolean paused2 = false;
    boolean animating = false;
    JSONObject pendingData = null;
    RSTGamePlace[] places;
    int turnCount = 1;

    // Deck and animation
    com.pelmelin.game101.utils.Card deckCard;
    ScaledLabel infoLabel;
    /**
     * Durations are in seconds. Sweeping cards back to the deck uses 0.6, and playing a card uses
     * 0.3.
     */
    float animDuration = 0.6f;
    float fastDuration = 0.3f;

    Group avatarGroup;
    Image avatarFrame;
    ScaledLabel moneyLabel;
    ScaledLabel messageLabel;

    /**
     * The running application listener must be a MainGame, or this cast fails when the screen is
     * constructed.
     */
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    Timer scheduler = new Timer();
    Group centerGroup;
    Timer.Task clearTask;

    JsonCallback dealListener = new JsonCallback() {
        @Override
        public void onResult(String route, JSONObject data) {
            busy = true;
            float x = 0, y = 0, angle = 0;
            int last = data.optInt("last");
            if (game.getAudio().soundEnabled)
                ((Sound) game.getAudio().collectSounds.get(game.currentScreen.random.nextInt(3)+1)).play();
            for (int i = 0; i < controller.placedCount; i++) {
                // The card whose id equals "last" stays on the table. Its position and angle are
                // saved so it can be restored after the arrays are reset. If it is not among the
                // placed cards, x, y and angle stay 0.
                if(controller.placedCards[i]!=last) {
                    com.pelmelin.game101.utils.Card deal= controller.getCard(controller.placedCards[i]);
                    controller.cardCache.put(controller.placedCards[i], null);
                    // Alignment 12 is Align.bottom | Align.left, so the origin sits at the
                    // bottom-left corner. The rotation offsets in playListener assume this origin.
                    deal.setOrigin(12);
                    // Converts from centerGroup-local to stage coordinates before the card is
                    // reparented to the stage, so it does not jump on screen.
                    deal.setPosition(centerGroup.getX() + deal.getX(), centerGroup.getY() + deal.getY());
                    game.stage.addActor(deal);
                    // setZIndex(1000) moves an actor to the end of its parent's children so it
                    // draws on top. The calls that follow keep the overlays above the cards just
                    // added to the stage.
                    centerGroup.setZIndex(1000);
                    if (game.getDisplay().getTopBar().isVisible())
                        game.getDisplay().getTopBar().setZIndex(1000);
                    if (achievementsButton != null && actionPanel != null && actionPanel.menuState.open)
                        achievementsButton.setZIndex(1000);
                    if (dialogGroup.isVisible())
                        dialogGroup.setZIndex(1000);
                    if (game.stage.getRoot().findActor("achievements") != null)
                        game.stage.getRoot().findActor("achievements").setZIndex(1000);
                    deal.clearListeners();
                    deal.clearActions();
                    // Flies the card onto the deck's rotation, position and scale, then detaches
                    // it from the stage.
                    deal.addAction(sequence(parallel(rotateTo(deckCard.getRotation(), animDuration), moveTo(deckCard.getX(), deckCard.getY(), animDuration),
                            scaleTo(controller.deckScale, controller.deckScale, animDuration)), removeActor()));
                    // The label text must parse as an integer or this throws. It grows by one for
                    // every card sent back to the deck.
                    infoLabel.setText("" + (Integer.parseInt(infoLabel.getText().toString()) + 1));
                    infoLabel.setVisible(true);
                } else {
                    x=controller.placedPositions[i].x;
                    y=controller.placedPositions[i].y;
                    angle=controller.placedPositions[i].angle;
                }
            }
            // The deck card reappears 0.05 s before the returning cards finish (0.6 - 0.05 = 0.55
            // s).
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
            // placeCard returns the slot of the kept card. The saved layout is written back so
            // that card keeps its spot on the table.
            int choosen = controller.placeCard(last);
            controller.placedPositions[choosen].x = x;
            controller.placedPositions[choosen].y = y;
            controller.placedPositions[choosen].angle = angle;
            // Cancels any clearTask still pending from an earlier message so it runs once, just
            // after the 0.6 s sweep ends.
            scheduler.clear();
            scheduler.scheduleTask(clearTask,animDuration+0.01f);
        }
    };

    JsonCallback turnListener = new JsonCallback() {
        @Override
        public void onResult(String route, JSONObject data) {
            busy = true;
            if(refreshTimer!=null) refreshTimer.clear();
            actionPanel.reset();
            // Player statuses arrive under keys "0" to playerCount-1. A missing key reads as 0 and
            // matches no case.
            for (int i = 0; i < controller.playerCount; i++) {
                controller.trickOrder[i] = data.optInt(String.valueOf(i));
                int place=getPlaceIndex(i);
                // The start time is integer-divided by 1000 and set 2 back. For example, 125400
                // gives 123.
                places[place].greenTimer.setStartTime(controller.startTime / 1000L - 2L);
                places[place].blueTimer.setStartTime(controller.startTime / 1000L - 2L);
                if(place>-1) switch (controller.trickOrder[i]){
                    case 2:
                        places[place].blueTimer.reset(places[place].redFrame, true);
                        places[place].greenTimer.reset(places[place].greenFrame, true);
                        playSkipAnimation(place);
                        break;
                    case 3:
                        places[place].blueTimer.reset(places[place].redFrame, true);
                        places[place].greenTimer.reset(places[place].greenFrame, true);
                        break;
                    case 6:
                        rotateIndicator(place, 0.2f);
                        places[place].greenTimer.reset(places[place].greenFrame, true);
                        places[place].greenTimer.start(places[place].greenFrame);

                        places[place].blueTimer.reset(places[place].redFrame, true);
                        // Seat 0 gets the action buttons and a fully opaque hint. Other seats dim
                        // the hint to 0.3.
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
                        places[place].blueTimer.reset(places[place].redFrame, true);
                        places[place].blueTimer.start(places[place].redFrame);
                        places[place].greenTimer.reset(places[place].greenFrame, true);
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
                        places[place].blueTimer.reset(places[place].redFrame, true);
                        places[place].blueTimer.start(places[place].redFrame);
                        places[place].greenTimer.reset(places[place].greenFrame, true);
                        if(place==0) {
                            // The chat window is created on the first turn that reaches seat 0 and
                            // reused afterwards.
                            if (chatWindow == null) {
                                chatWindow = new MainMenu();
                                game.stage.addActor(chatWindow);
                            }
                            actionPanel.showTurnActions();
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
            // Re-lays the hand from sortedHand over 0.1 s, the same delay used for clearTask
            // below.
            if(controller!=null&&controller.handCounts!=null){
                for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++) {
                    com.pelmelin.game101.utils.Card c=controller.getCard(controller.sortedHand[i]);
                    c.addAction(moveTo(getCardX(i, controller.handCounts[controller.currentPlayer],game.getDisplay().getCardWidth()),
                            getCardY(i, controller.handCounts[controller.currentPlayer],game.getDisplay().getCardWidth(),game.getDisplay().getCardHeight()),0.1f));
                }
            }
            scheduler.clear();
            scheduler.scheduleTask(clearTask,0.1f);
        }
    };

    JsonCallback playListener = new JsonCallback() {
        @Override
        public void onResult(String route, JSONObject data) {
            busy = true;
            int pl = data.optInt("id");
            int cardId = data.optInt("c");
            if(pl==controller.currentPlayer){
                if(controller.hasCard(cardId)) {
                    com.pelmelin.game101.utils.Card card = controller.getCard(cardId);
                    // Only a card in state 1 is played. Once on the table it is state 2, so a
                    // repeated message for the same card moves nothing, though clearTask is still
                    // rescheduled.
                    if (card.state == 1) {
                        // Stays true until 0.05 s after the card lands in centerGroup.
                        paused=true;
                        controller.removeFromHand(cardId);
                        for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++) {
                            com.pelmelin.game101.utils.Card c=controller.getCard(controller.sortedHand[i]);
                            // The angle index counts from the end of the hand (count - i), while
                            // the positions count from the start.
                            c.addAction(parallel(rotateTo(getCardAngle(controller.handCounts[controller.currentPlayer] - i,controller.handCounts[controller.currentPlayer]),fastDuration),
                                    moveTo(getCardX(i, controller.handCounts[controller.currentPlayer],game.getDisplay().getCardWidth()),
                                            getCardY(i, controller.handCounts[controller.currentPlayer],game.getDisplay().getCardWidth(),game.getDisplay().getCardHeight()),fastDuration)));
                        }
                        // turnCount flips between 1 and -1 after every play, so consecutive cards
                        // tilt in opposite directions by 0 to 29 degrees.
                        final int rotation = (int) (random.nextInt(30) * turnCount);
                        // The jitter ranges from -12 to 11.9 units on a 480-wide reference and
                        // scales with screen width. On a 960-wide screen it spans -24 to 23.8
                        // pixels.
                        final float dx = (game.getDisplay().getScreenWidth() / 480f) * (-12f + random.nextInt(240) / 10f);
                        final float dy = (game.getDisplay().getScreenWidth() / 480f) * (-12f + random.nextInt(240) / 10f);
                        turnCount *= -1;
                        int choosen = controller.placeCard(cardId);
                        controller.placedPositions[choosen].x = dx;
                        controller.placedPositions[choosen].y = dy;
                        final float angle = controller.placedPositions[choosen].angle = rotation;
                        // These offsets shift the card so that its center, not its corner, lands
                        // at (dx, dy) after rotating and scaling about the bottom-left origin. At
                        // rotation 0 both offsets reduce to dx and dy.
                        final float xOffset = dx + (float) (card.getWidth() * 0.5f * controller.sizeRatio * (1 - Math.cos(Math.toRadians(rotation))) + card.getHeight() * 0.5f * controller.sizeRatio * Math.sin(Math.toRadians(rotation)));
                        final float yOffset = dy + (float) (card.getHeight() * 0.5f * controller.sizeRatio * (1 - Math.cos(Math.toRadians(rotation))) - card.getWidth() * 0.5f * controller.sizeRatio * Math.sin(Math.toRadians(rotation)));
                        card.state = 2;
                        card.clearActions();
                        final com.pelmelin.game101.utils.Card card1 = card;
                        // The moveTo target adds centerGroup's position because the card is still
                        // outside centerGroup while it flies.
                        card.addAction(sequence(parallel(scaleTo(controller.sizeRatio, controller.sizeRatio, fastDuration),
                                        moveTo(centerGroup.getX() + (centerGroup.getWidth() - card.getWidth() * controller.sizeRatio) * 0.5f + xOffset, centerGroup.getY() + (centerGroup.getHeight() - card.getHeight() * controller.sizeRatio) * 0.5f + yOffset,fastDuration),
                                        rotateTo(angle, fastDuration))
                        , run(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The card moves into centerGroup in the next line, and
                                        // addActor keeps the numeric position. So the stage-space
                                        // target is restated here in centerGroup-local
                                        // coordinates.
                                        card1.setPosition((centerGroup.getWidth() - card1.getWidth() * controller.sizeRatio) * 0.5f + xOffset, (centerGroup.getHeight() - card1.getHeight() * controller.sizeRatio) * 0.5f + yOffset);
                                        card1.setViewType(com.pelmelin.game101.utils.Card.CARD_VIEW_TYPE.SIMPLE);
                                        card1.setRotation(rotation);
                                        centerGroup.addActor(card1);
                                        if(game.getAudio().soundEnabled)
                                            ((Sound) game.getAudio().placeSounds.get(random.nextInt(3) + 1)).play();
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
                // The top card of the opponent's fan is looked up by name, player id followed by
                // index. For example, player 2 holding 5 cards gives "24".
                com.pelmelin.game101.utils.Card card = (com.pelmelin.game101.utils.Card) places[place].findActor("" + pl + (controller.handCounts[pl] - 1));
                card.setCardId(cardId);
                card.clearActions();
                card.clearListeners();
                card.setViewType(com.pelmelin.game101.utils.Card.CARD_VIEW_TYPE.SIMPLE);
                // Clearing the name keeps later lookups by name from finding this card again.
                card.setName("");
                controller.cardCache.put(cardId,card);
                card.state = 2;
                card.setOrigin(12);
                // The count drops before the lookup below, so that lookup returns the new top card
                // of the fan.
                controller.handCounts[pl]--;
                int choosen = controller.placeCard(cardId);
                final int rotation = (int) (random.nextInt(30) * turnCount);
                final float dx = (game.getDisplay().getScreenWidth() / 480f) * (-12f + random.nextInt(240) / 10f);
                final float dy = (game.getDisplay().getScreenWidth() / 480f) * (-12f + random.nextInt(240) / 10f);
                turnCount *= -1;
                controller.placedPositions[choosen].x = dx;
                controller.placedPositions[choosen].y = dy;
                final float angle = controller.placedPositions[choosen].angle = rotation;
                final float xOffset = dx + (float) (card.getWidth() * 0.5f * controller.sizeRatio * (1 - Math.cos(Math.toRadians(rotation))) + card.getHeight() * 0.5f * controller.sizeRatio * Math.sin(Math.toRadians(rotation)));
                final float yOffset = dy + (float) (card.getHeight() * 0.5f * controller.sizeRatio * (1 - Math.cos(Math.toRadians(rotation))) - card.getWidth() * 0.5f * controller.sizeRatio * Math.sin(Math.toRadians(rotation)));
                // The card is reparented from its seat into centerGroup, so its position is
                // converted between the two groups, adjusted by dimScale, before the move starts.
                card.setPosition(places[place].getX()+card.getX()-centerGroup.getX()+card.getWidth()*0.5f*(1-controller.dimScale), places[place].getY()+card.getY()-centerGroup.getY()+card.getHeight()*(1-controller.dimScale));
                centerGroup.addActor(card);
                if (game.getDisplay().getTopBar().isVisible())
                    game.getDisplay().getTopBar().setZIndex(1000);
                if (achievementsButton != null && actionPanel != null && actionPanel.menuState.open)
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
                                if (game.getAudio().soundEnabled)
                                    ((Sound) game.getAudio().placeSounds.get(random.nextInt(3) + 1)).play();
                                // Fixes the final scale in case the scale action did not land
                                // exactly on sizeRatio.
                                card1.setScale(controller.sizeRatio);
                            }
                        }
                )));
                // The new top card slides to the middle of the seat, and the fan is then
                // rearranged around it.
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
            // Scheduled 0.05 s after the 0.3 s flight, so it runs once the played card has
            // settled.
            scheduler.clear();
            scheduler.scheduleTask(clearTask,fastDuration+0.05f);
        }
    };
}
