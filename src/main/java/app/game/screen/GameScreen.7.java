package app.game.screen;

import app.widgets.ScaledLabel;
import app.games.BottomBar;
import app.games.ResultOverlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Timer;
import com.pelmelin.MainGame;
import com.pelmelin.game101.controllers.GameController;
import com.pelmelin.game101.utils.Card;
import com.pelmelin.utils.LabelCompositeButton;
import java.util.Random;
import org.json.JSONException;
import org.json.JSONObject;

// This file holds part of the GameScreen class: the drag, drop and card-play handling for the hand.
// Members declared in other parts and used here:
//   float getCardAngle(int handPos, int handCount)
//   float getCardX(int handPos, int handCount, float width)
//   float getCardY(int handPos, int handCount, float width, float height)
public class GameScreen implements Screen {
    Image frameImage;
    public ScaledLabel timerLabel;
    public ScaledLabel errorLabelTop;
    public ScaledLabel scoreLabel;
    Image directionTop;
    public Group dialogGroup;
    Group backGroup;
    LabelCompositeButton overlay;
    Group foregroundGroup;
    Group bannerGroup;
    Table friendsTable;
    ScaledLabel messageLabel;
    public GameController controller;
    public ResultOverlay achievementsButton;
    Timer delayTimer;
    Timer refreshTimer;
    Random random;
    public BottomBar actionPanel;
    public float bottomY;
    ScaledLabel infoLabel;
    float dragDistanceX;
    float dragDistanceY;
    ScaledLabel scoreLabel2;
    Group centerGroup;
    Image background;
    public long gameId = -1L;
    boolean started = false;
    boolean paused = false;
    boolean shown = false;
    boolean animating = false;
    JSONObject pendingData = null;
    /**
     * Always ±1, and flipped after each played card.
     */
    int turnCount = 1;
    float moveDuration = 0.3f;
    float animDuration = 0.6f;
    float fastDuration = 0.3f;
    /**
     * −1 means no card is selected.
     */
    int selectedIndex = -1;
    Card selectedCard = null;
    int dealCount = 0;
    boolean dragging = false;
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    Timer scheduler = new Timer();

    /**
     * There is one listener per card index, but the selection, dealCount and dragging live in
     * GameScreen fields, so only one card is handled at a time.
     */
    InputListener createCardListener(final int index) {
        return new InputListener() {
            private float oldX, oldY;
            private Card card;
            private int checkDragging = 0;
            private float diffX;
            private float cardLetters;

            // Called right after construction, so the card and its sizes are cached once for this
            // listener.
            private InputListener initialize() {
                card = controller.getCard(index);
                diffX = card.getWidth();
                // This width is later capped at 80% of the screen width divided by the hand size.
                // For example, a 1000-wide screen with 8 cards caps it at 100.
                cardLetters = card.image.getWidth() * 0.3359375f;
                return this;
            }

            void playCard() {
                // Input stays paused a little longer than the fly-in, which lasts fastDuration,
                // and is released by the scheduler task.
                paused = true;
                scheduler.scheduleTask(new Timer.Task() {
                    @Override
                    public void run() {
                        paused = false;
                    }
                }, fastDuration + 0.05f);
                // These values are captured in locals because touchUp clears selectedCard and
                // selectedIndex as soon as playCard returns, while the animation callback runs
                // later.
                final Card selected = selectedCard;
                // The angle is 0..29 degrees, with its sign taken from turnCount.
                int angle = turnCount * random.nextInt(30);
                // The offset is 0..23.9 shifted to −12..11.9, then scaled by baseSize/480. For
                // example, a baseSize of 960 gives −24..23.8.
                float randX = (random.nextInt(240) / 10f - 12f) * (game.getLayout().getBaseSize() / 480.0f);
                float randY = (random.nextInt(240) / 10f - 12f) * (game.getLayout().getBaseSize() / 480.0f);
                // Flipping the sign makes successive played cards tilt in opposite directions.
                turnCount*=-1;
                int cardIndex = controller.placeCard(selectedIndex);
                controller.placedPositions[cardIndex].offsetX = randX;
                controller.placedPositions[cardIndex].offsetY = randY;
                controller.placedPositions[cardIndex].angle = angle;
                // This is the shift that keeps the scaled card's center fixed when it turns by
                // angle about its bottom-left corner: x gains w/2·(1−cos)+h/2·sin and y gains
                // h/2·(1−cos)−w/2·sin. The random offset is then added. At angle 0 both reduce to
                // randX and randY.
                final float targetX = (float) (card.getWidth()*0.5f * controller.sizeRatio * (1.0-Math.cos(Math.toRadians((double)angle))) + card.getHeight() * 0.5f * controller.sizeRatio * Math.sin(Math.toRadians((double)angle))) + randX;
                final float targetY = randY + (float) (card.getHeight()*0.5f * controller.sizeRatio * (1.0-Math.cos(Math.toRadians((double)angle))) - card.getWidth() * 0.5f * controller.sizeRatio * Math.sin(Math.toRadians((double)angle)));
                // Once state is 2, the touch handlers ignore the card because they only act on
                // state 1.
                selectedCard.state = 2;
                selected.clearActions();
                final int selectedPos = selectedIndex;
                final float startX = centerGroup.getX() + (centerGroup.getWidth() - selected.getWidth()*controller.sizeRatio)*0.5f;
                final float startY = centerGroup.getY() + (centerGroup.getHeight() - selected.getHeight()*controller.sizeRatio)*0.5f;
                final float finalAngle = angle;
                JSONObject data = new JSONObject();
                try {
                    // The message goes out before the animation starts. A JSONException is only
                    // logged, and the animation still runs.
                    data.put("c", selectedPos);
                    game.getConnection().send("t", data);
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
                            // addActor takes the card out of its current parent, so the position
                            // set just above must already be in centerGroup's local coordinates.
                            selected.setViewType(Card.CARD_VIEW_TYPE.SIMPLE);centerGroup.addActor(selected);
                            if(game.getSoundManager().soundEnabled){
                                game.getSoundManager().sounds.get(random. nextInt(3)+1).play();
                            }
                            }
                        })));
            }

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
                // The drag start removed the card from the hand, so it is put back before the hand
                // is laid out again.
                if(controller.indexInHand(selectedIndex)==-1) controller.addCard(selectedIndex);
                // This check comes after the hand is restored, so a missing card still leaves the
                // hand whole.
                if(selectedCard==null)
                    return;
                // Swapping in a new listener resets the cached fields: card, diffX, cardLetters
                // and checkDragging.
                selectedCard.clearListeners();
                selectedCard.addCaptureListener(createCardListener(selectedIndex));
                final Card selected = selectedCard;
                selected.addAction(Actions.parallel(Actions.rotateTo(
                        getCardAngle(controller.handCounts[controller.currentPlayer] - controller.indexOfCard(selectedIndex),
                                controller.handCounts[controller.currentPlayer]), moveDuration), Actions.moveTo(
                        getCardX(controller.indexOfCard(selectedIndex), controller.handCounts[controller.currentPlayer], game.getLayout().getScreenWidth()),
                        getCardY(controller.indexOfCard(selectedIndex), controller.handCounts[controller.currentPlayer],
                                game.getLayout().getScreenWidth(),
                                game.getLayout().getScreenHeight()), moveDuration)));
                // The action runs from the stage rather than from the card, so clearing the card's
                // actions cannot cancel it. Returning true makes it run only once. It starts after
                // half of moveDuration and animates for the other half, so the whole relayout ends
                // together with the returned card's move.
                game.stage.addAction(Actions.sequence(Actions.delay(moveDuration*0.5f),new Action() {
                    @Override
                    public boolean act(float delta) {
                        // The state is checked again because a reset may happen during the delay.
                        if(controller.state == GameController.GAME_STATE.RESET)
                            return true;
                        // Z indices start at 27 and follow sortedHand order, and the action panel
                        // sits just above the last card.
                        for(int i = 0; i < controller.handCounts[controller.currentPlayer]; i += 1){
                            controller.getCard(controller.sortedHand[i]).setZIndex(27 + i);
                        }
                        actionPanel.setZIndex(27+controller.handCounts[controller.currentPlayer]);
                        for(int i = 0; i < controller.handCounts[controller.currentPlayer]; i += 1){
                            controller.getCard(controller.sortedHand[i]).clearActions();
                            controller.getCard(controller.sortedHand[i]).addAction(Actions.parallel(Actions.rotateTo(getCardAngle(controller.handCounts[controller.currentPlayer]-i, controller.handCounts[controller.currentPlayer]), moveDuration*0.5f), Actions.moveTo(getCardX(i, controller.handCounts[controller.currentPlayer], game.getLayout().getScreenWidth()), getCardY(i, controller.handCounts[controller.currentPlayer], game.getLayout().getScreenWidth(), game.getLayout().getScreenHeight()), moveDuration*0.5f),Actions.scaleTo(controller.cardScale, controller.cardScale, moveDuration*0.5f)));
                        }
                        return true;
                    }
                }));

            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                try {
                    paused = false;
                    // Only a card in state 1, touched by the first pointer, can be picked up, and
                    // only while no animation is blocking.
                    if (card.state == 1 && pointer==0 && !animating) {
                        selectedIndex = index;
                        selectedCard = card;
                        card.clearActions();
                        oldX = Gdx.input.getX();
                        oldY = Gdx.input.getY();
                        // dealCount holds the touched card's position in the hand and follows the
                        // selection while the finger slides.
                        dealCount = controller.indexInHand(index);
                        Vector2 coord = new Vector2();
                        event.toCoordinates(card, coord);
                        // diffX becomes the gap to the next card. For the last card it keeps its
                        // earlier value, which starts as the card width.
                        if(dealCount!=controller.handCounts[controller.currentPlayer]-1)
                            diffX = controller.getCard(controller.sortedHand[dealCount + 1]).getX() - card.getX();
                        card.addAction(Actions.moveTo(card.getX(), getCardY(
                                controller.handCounts[controller.currentPlayer], controller.handCounts[controller.currentPlayer],
                                game.getLayout().getScreenHeight(),
                                game.getLayout().getScreenWidth()) + card.getHeight()*0.25f, 0.01f));
                        if (cardLetters > (game.getLayout().getScreenWidth() * 0.8f) / controller.handCounts[controller.currentPlayer])
                            cardLetters = (game.getLayout().getScreenWidth() * 0.8f) / controller.handCounts[controller.currentPlayer];
                        for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i += 1) {
                            if (index != controller.sortedHand[i]) {
                                int gg = controller.indexInHand(controller.sortedHand[i]);
                                // Only cards to the right of the touched one move aside.
                                if (gg > dealCount) {
                                    Actor cc = controller.getCard(controller.sortedHand[i]);
                                    cc.clearActions();
                                    cc.setScale(controller.cardScale);
                                    if (gg == dealCount + 1) {
                                        float baseX = game.getLayout().getScreenWidth()-selectedCard.getWidth()*0.4f - cardLetters * (controller.handCounts[controller.currentPlayer] - gg);
                                        // The touch x inside the card, as a fraction of diffX,
                                        // blends between the spread position and the card's own
                                        // slot. At coord.x = 0 the card is at baseX, and at
                                        // coord.x = diffX it is in its slot. Its lift grows by up
                                        // to a quarter of the card height in the same way.
                                        float targetX = baseX - coord.x*(baseX - getCardX(controller.indexInHand(controller.sortedHand[i]), controller.handCounts[controller.currentPlayer], game.getLayout().getScreenWidth())) / diffX;
                                        float targetY = getCardY(controller.handCounts[controller.currentPlayer], controller.handCounts[controller.currentPlayer],
                                                game.getLayout().getScreenWidth(),
                                                game.getLayout().getScreenHeight())+coord.x*0.25f / diffX * controller.cardHeight * controller.cardScale;
                                        cc.addAction(Actions.moveTo(targetX, targetY, 0.01f));
                                    } else {
                                        cc.clearActions();
                                        cc.setScale(controller.cardScale);
                                        // The remaining right-hand cards line up from the right
                                        // edge. For example, with a screen width of 1000, card
                                        // width 100, cardLetters 50 and 8 cards, gg 7 goes to x
                                        // 910 and gg 5 goes to x 810.
                                        float targetX = game.getLayout().getScreenWidth()-selectedCard.getWidth()*0.4f - cardLetters * (controller.handCounts[controller.currentPlayer] - gg);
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
                // Returning true is needed for this listener to receive the drag and touch-up
                // events.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                try {
                if (selectedCard != null && selectedCard.state == 1 && pointer==0) {
                    Card c = selectedCard;
                    // Until a real drag starts, sliding the finger moves the selection to the
                    // neighbouring card instead of moving the card.
                    if(!dragging) {
                        if (Gdx.input.getX() < c.getX() && dealCount > 0) {
                            // The upward-motion counter restarts for each newly selected card.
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
                                    game.getLayout().getScreenWidth(),
                                    game.getLayout().getScreenHeight()) + selectedCard.getHeight()*0.25f, 0.01f));
                            for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i += 1) {
                                int cardIndex = controller.sortedHand[i];
                                if (selectedIndex != cardIndex) {
                                    int gg = controller.indexInHand(cardIndex);
                                    Actor cc = controller.getCard(cardIndex);
                                    if (gg > dealCount) {
                                        if (gg == dealCount + 1) {
                                            float baseX = game.getLayout().getScreenWidth()-selectedCard.getWidth()*0.4f - cardLetters * (controller.handCounts[controller.currentPlayer] - gg);
                                            float targetX = baseX - coord.x*(baseX - getCardX(gg, controller.handCounts[controller.currentPlayer], game.getLayout().getScreenWidth())) / selectedCard.getWidth();
                                            float targetY = getCardY(controller.handCounts[controller.currentPlayer], controller.handCounts[controller.currentPlayer],
                                                    game.getLayout().getScreenWidth(),
                                                    game.getLayout().getScreenHeight())+coord.x*0.25f / diffX * selectedCard.getHeight();
                                            cc.addAction(Actions.moveTo(targetX, targetY, 0.01f));
                                        } else {
                                            float targetX = game.getLayout().getScreenWidth()-selectedCard.getWidth()*0.4f - cardLetters * (controller.handCounts[controller.currentPlayer] - gg);
                                            float targetY = getCardY(gg, controller.handCounts[controller.currentPlayer],
                                                    game.getLayout().getScreenWidth(),
                                                    game.getLayout().getScreenHeight());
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
                                    game.getLayout().getScreenWidth(),
                                    game.getLayout().getScreenWidth()) + selectedCard.getHeight()*0.25f, 0.01f));
                            for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i += 1) {
                                int cardIndex = controller.sortedHand[i];
                                if (selectedIndex != cardIndex) {
                                    int gg = controller.indexInHand(cardIndex);
                                    Actor cc = controller.getCard(cardIndex);
                                    if (gg > dealCount) {
                                        if (gg == dealCount + 1) {
                                            float baseX = game.getLayout().getScreenWidth()-selectedCard.getWidth()*0.4f - cardLetters * (controller.handCounts[controller.currentPlayer] - gg);
                                            float targetX = baseX - coord.x*(baseX - getCardX(gg, controller.handCounts[controller.currentPlayer], game.getLayout().getScreenWidth())) / selectedCard.getWidth();
                                            float targetY = getCardY(controller.handCounts[controller.currentPlayer], controller.handCounts[controller.currentPlayer],
                                                    game.getLayout().getScreenWidth(),
                                                    game.getLayout().getScreenHeight())+coord.x*0.25f / diffX * selectedCard.getHeight();
                                            cc.addAction(Actions.moveTo(targetX, targetY, 0.01f));
                                        } else {
                                            float targetX = game.getLayout().getScreenWidth()-selectedCard.getWidth()*0.4f - cardLetters * (controller.handCounts[controller.currentPlayer] - gg);
                                            float targetY = getCardY(gg, controller.handCounts[controller.currentPlayer],
                                                    game.getLayout().getScreenWidth(),
                                                    game.getLayout().getScreenHeight());
                                            cc.addAction(Actions.moveTo(targetX, targetY, 0.01f));
                                        }
                                    } else if (gg == dealCount - 1) {
                                        float targetX = getCardX(gg, controller.handCounts[controller.currentPlayer], game.getLayout().getScreenWidth());
                                        float targetY = getCardY(gg, controller.handCounts[controller.currentPlayer],
                                                game.getLayout().getScreenWidth(),
                                                game.getLayout().getScreenHeight());
                                        cc.addAction(Actions.moveTo(targetX, targetY, 0.01f));
                                    }
                                }
                            }
                            return;
                        }
                        // Screen y grows downward, so a positive dragDistanceY means the finger
                        // moved up.
                        dragDistanceX = Math.abs(Gdx.input.getX() - oldX);
                        dragDistanceY = oldY - Gdx.input.getY();
                        if (dragDistanceY > dragDistanceX) checkDragging ++;
                        // A drag starts after more than two moves that are mostly upward, or after
                        // a rise of more than 5% of the card height since the last reference
                        // point.
                        if (checkDragging > 2 || oldY - Gdx.input.getY() > card.getHeight() * 0.05f) {
                            dragging = true;
                            checkDragging = 0;
                            // The dragged card and any visible overlays are raised to 1000 so they
                            // draw above the hand.
                            selectedCard.setZIndex(1000);actionPanel.setZIndex(1000);
                            if(game.getLayout().getPopup().isVisible())game.getLayout().getPopup().setZIndex(1000);
                            if(achievementsButton!=null && actionPanel!=null&&actionPanel.menu.expanded)achievementsButton.setZIndex(1000);
                            if(dialogGroup.isVisible()) dialogGroup.setZIndex(1000);
                            if(game.stage.getRoot().findActor("achievements")!=null) game.stage.getRoot().findActor("achievements").setZIndex(1000);
                            // The card leaves the hand as soon as the drag starts, and the rest of
                            // the hand closes the gap over moveDuration.
                            controller.removeFromHand(selectedIndex);
                            for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i += 1) {
                                controller.getCard(controller.sortedHand[i]).addAction(Actions.parallel(Actions.rotateTo(getCardAngle(controller.handCounts[controller.currentPlayer] -i,
                                        controller.handCounts[controller.currentPlayer]), moveDuration), Actions.moveTo(getCardX(i, controller.handCounts[controller.currentPlayer], game.getLayout().getScreenWidth()), getCardY(i, controller.handCounts[controller.currentPlayer], game.getLayout().getScreenWidth(), game.getLayout().getScreenHeight()), moveDuration)));
                            }
                            return;
                        }
                        // With no switch and no drag, only the next card tracks the finger
                        // position inside the selected card.
                        if (dealCount != controller.handCounts[controller.currentPlayer] - 1) {
                            Vector2 coord = new Vector2();
                            event.toCoordinates(selectedCard, coord);
                            Actor cc = controller.getCard(controller.sortedHand[dealCount + 1]);
                            float baseX = game.getLayout().getScreenWidth()-selectedCard.getWidth()*0.4f - cardLetters * (controller.handCounts[controller.currentPlayer] - dealCount - 1);
                            float targetX = baseX - coord.x*(baseX - getCardX(dealCount+1, controller.handCounts[controller.currentPlayer], game.getLayout().getScreenWidth())) / selectedCard.getWidth();
                            float targetY = getCardY(controller.handCounts[controller.currentPlayer], controller.handCounts[controller.currentPlayer],
                                    game.getLayout().getScreenWidth(),
                                    game.getLayout().getScreenHeight())+coord.x*0.25f / selectedCard.getWidth() * controller.cardHeight * controller.cardScale;
                            cc.addAction(Actions.moveTo(targetX, targetY, 0.01f));

                        }
                    }else {
                        // Move the card to follow the finger
                        c.setZIndex(1000);actionPanel.setZIndex(1001);
                        if(game.stage.getRoot().findActor("achievements") !=null)game.stage.getRoot().findActor("achievements").setZIndex(1002);
                        // The card moves by the finger's delta since the last event, with y
                        // inverted to match the stage.
                        c.setPosition(c.getX() + (Gdx.input.getX() - oldX), c.getY() + (oldY - Gdx.input.getY()));
                        oldX = Gdx.input.getX();
                        oldY = Gdx.input.getY();
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                try {
                    if (selectedCard !=null && controller.state != GameController.GAME_STATE.RESET && selectedCard.state == 1 && pointer == 0) {
                        Card c = selectedCard;
                        // Only states 6 and 7 can play a card. States 2, 3 and 8, like every other
                        // value, send it back to the hand.
                        int state = controller.trickOrder[controller.currentPlayer];
                        // A card dropped with its top below bottomY has not been lifted clear of
                        // the bottom bar, so it returns.
                        if (!dragging || animating || c.getTop() < bottomY || game.inputLocked || state == 2 || state==3 || state==8) {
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
                        // The selection is cleared on every path, so the next touch starts with
                        // nothing selected.
                        dragging = false;
                        dealCount = 0;
                        selectedIndex = -1;
                        selectedCard = null;
                    }
                }catch (Exception e){
                    // The selection is reset here as well, so a failure cannot leave a card stuck
                    // as selected.
                    e.printStackTrace();
                    dragging = false;
                    dealCount = 0;
                    selectedIndex = -1;
                    selectedCard = null;
                }
            }
        }.initialize();
    }}
