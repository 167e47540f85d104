package app.game.screen;

import app.games.BottomBar;
import app.games.MainMenu;
import app.games.ResultOverlay;
import app.network.JsonCallback;
import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.pelmelin.MainGame;
import com.pelmelin.game101.controllers.GameController;
import com.pelmelin.game101.utils.Card;
import com.pelmelin.game101.utils.RSTGamePlace;
import com.pelmelin.utils.LabelCompositeButton;
import java.util.Random;
import org.json.JSONObject;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class GameScreen implements Screen {

    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    public GameController controller;
    public BottomBar actionPanel;
    Image bottomBar, avatarFrame, arrowIcon, directionTop, glowImage;
    Card deckCard;
    Image[] badges;
    public ScaledLabel scoreLabel, scoreLabel2, timerLabel;
    ScaledLabel moneyLabel, messageLabel, errorLabelTop;
    
    public MainMenu chatWindow;

    public Group dialogGroup;
    Group cardGroup, avatarGroup, centerGroup;
    Timer refreshTimer, delayTimer;
    LabelCompositeButton overlay;
    LabelCompositeButton chipView;
    public ResultOverlay achievementsButton;
    int dealerPosition;
    Random random;
    boolean busy = false, paused = false, paused2 = false;
    String message = "";
    JSONObject pendingData = null;
    int turnCount = 1;
    float animDelay = 0.5f;
    boolean hasSelection = false;
    String selectedShirtId = "shirt_classic";

    RSTGamePlace[] places;
    public long gameId = -1;

    @Override

    public void dispose() {
    }

    JsonCallback scoreListener = new JsonCallback() {
        @Override
        public void onResult(String eventName, JSONObject data) {
            // Shows the count only when "Count my score" is on, which it is by default. A missing
            // "s" shows 0.
            if (game.getAssets().getPreferences().getBoolean("Count my score", true)) {
                actionPanel.showCount(data.optInt("s"));
            }
        }
    };

    public JsonCallback gameListener = new JsonCallback() {
        @Override
        public void onResult(String eventName, JSONObject data) {
            // Every game event refreshes the timer.
            updateTimer();
        }
    };

    /**
     * Chooses the card back from the highest "lvl" in pendingCards, with ties going to the seat
     * with the higher score, and highlights that player's badge. With checkOnly set, only the
     * badge changes. Nothing happens when a shirt is already selected or "Always my shirt" is on.
     */
    public void updateShirt(boolean checkOnly) {
        if (hasSelection
                || game.getAssets().getPreferences().getBoolean("Always my shirt", false))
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
            // highestLevel starts at 0 and only a strictly higher lvl wins, so entries with lvl 0
            // or no lvl never pick a shirt. The tie branch can move bestUser but leaves
            // highestLevel at 0.
            if (item.optInt("lvl") > highestLevel) {
                highestLevel = item.optInt("lvl");
                bestShirtId = item.optString("id");
                bestUser = i;
            } else if (item.optInt("lvl") == highestLevel) {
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

                boolean mobileMode = game.getAssets().isLowResolution();
                if (mobileMode) {
                    // Low-resolution devices load the half-size file.
                    prefix += "@0_5x";
                }
                try {
                    // Loaded with mipmaps so the MipMap minifying filter has levels to use.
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

                // Offsets the glow by half the badge size and stores the badge index in its name.
                glowImage.setPosition(badges[badgeIndex].getX() - badges[badgeIndex].getWidth() * 0.5f, badges[badgeIndex].getY() - badges[badgeIndex].getHeight() * 0.5f);
                glowImage.setName("" + badgeIndex);
                // The glow takes the badge's draw order and the badge moves one above, so the
                // badge draws over its glow.
                glowImage.setZIndex(badges[badgeIndex].getZIndex());
                badges[badgeIndex].setZIndex(badges[badgeIndex].getZIndex() + 1);

                // The glow stays hidden while its badge is hidden.
                if (badges[badgeIndex].isVisible()) {
                    glowImage.setVisible(true);

                }
            }

        } else {
            if (!checkOnly) {
                prefix = "shirt";
                if (game.getAssets().isLowResolution()) {
                    prefix += "@0_5x";
                }
                backTexture = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/shirt_classic/" + prefix + ".png"), true);
                backTexture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);

                controller.shirtDrawable = new TextureRegionDrawable(new TextureRegion(backTexture));

                deckCard.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);

            }
        }
    }

    /**
     * Pops a badge showing endTime over the player's avatar and flies it to avatarGroup. Only on
     * arrival does it add endTime to lastUpdate and refresh both money labels.
     */
    void showDollarBonus(final int thisPlayer) {
        int place = getPlaceIndex(thisPlayer);
        final Group g = new Group();
        Image dollarImage = new Image(game.getAssets().getCommonAtlas().findRegion("dollar_above_the_avatar"));
        // Width matches the avatar; height keeps the image's aspect ratio.
        dollarImage.setSize(places[place].avatar.getWidth(), places[place].avatar.getWidth() * dollarImage.getHeight() / dollarImage.getWidth());
        dollarImage.setPosition(0, 0);
        final ScaledLabel scaledLabel, scaledLabelShadow;
        scaledLabel = new ScaledLabel(game.formatNumber(controller.endTime), game.getAssets().getFont(), 0.22f, Touchable.disabled, dollarImage.getWidth(), dollarImage.getHeight(), Align.center, 0, dollarImage.getY());
        // The shadow copy sits 2 units left and 2 up. It is added first so the main label draws
        // over it.
        scaledLabelShadow = new ScaledLabel(game.formatNumber(controller.endTime), game.getAssets().getShadowFont(), 0.22f, Touchable.disabled, dollarImage.getWidth(), dollarImage.getHeight(), Align.center, -2, dollarImage.getY() + 2);

        g.setSize(dollarImage.getWidth(), dollarImage.getHeight());
        g.addActor(dollarImage);
        g.addActor(scaledLabelShadow);
        g.addActor(scaledLabel);
        g.setPosition(places[place].getX() + places[place].avatar.getX(),
                places[place].getY() + places[place].avatar.getY() + 0.5f * (places[place].avatar.getHeight() - g.getHeight()), Align.bottomLeft);
        g.setScale(0);
        g.setOrigin(Align.center);
        game.stage.addActor(g);

        if (game.getAssets().getPopup().isVisible()) {
            game.getAssets().getPopup().setZIndex(1000);
        }
        if (achievementsButton != null && actionPanel != null && actionPanel.chipPanel.shown){
            achievementsButton.setZIndex(1000);
        }
        if (dialogGroup.isVisible()) {
            dialogGroup.setZIndex(1000);
        }
        if (game.stage.getRoot().findActor("achievements") != null) {
            game.stage.getRoot().findActor("achievements").setZIndex(1000);
        }
        // Players start 0.2 s apart by index, so player 3 starts after 0.6 s. The origin moves to
        // bottom-left before the flight so the shrink towards avatarGroup's size stays anchored at
        // the corner moveTo aims at.
        g.addAction(sequence(delay(thisPlayer * 0.2f),
                Actions.scaleTo(1f, 1f, 0.2f), run(() -> {
                    g.setOrigin(Align.bottomLeft);
                }), delay(0.3f),
                parallel(sequence(Actions.moveTo(avatarGroup.getX(), avatarGroup.getY(), 0.35f), run(() -> {
                            // Plays one of sounds 1 to 3 at random.
                            if (game.getSoundManager().soundEnabled) {
                                ((Sound) game.getSoundManager().sounds.get(game.utilities.random.nextInt(3) + 1)).play();
                            }
                            controller.lastUpdate += controller.endTime;
                            moneyLabel.setText(game.formatNumber(controller.lastUpdate));
                            messageLabel.setText(game.formatNumber(controller.lastUpdate));
                            if (!avatarGroup.isVisible()) {
                                avatarGroup.setVisible(true);
                            }
                            // The labels vanish on arrival while the group is still shrinking; the
                            // group is removed after that.
                            scaledLabel.setVisible(false);
                            scaledLabelShadow.setVisible(false);
                        })),
                        Actions.scaleTo(avatarGroup.getWidth() / g.getWidth(), avatarGroup.getHeight() / g.getHeight(),
                                0.2f)), Actions.removeActor()));
    }

    /**
     * -1 means the arrow has never been placed, so the next rotateIndicator snaps instead of
     * sweeping.
     */
    int lastSeat = -1;

    /**
     * Sets the 25 smile buttons in dialogGroup from the profile's smile set. Button names are
     * unpadded (smile_7), while file names use two digits (smile_07.png). A file that fails to
     * load leaves that button unchanged, and any other failure stops the whole load quietly.
     */
    public void loadSmileTextures() {
        try {
            String set = game.getProfile().smileSet;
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
     * Replays the deal recorded in historyJson. Own cards fly from the deck into the hand fan, and
     * other players' cards are drawn at their places, each entry 0.1 s after the one before.
     */
    void dealCards() {
        paused2 = true;
        // The reset runs only when the stage acts, so the code below still reads the old
        // historyJson, trickCount and totalCards. It fires two animation lengths after the last
        // card starts: with trickCount 5 and animDelay 0.5 that is 0.4 + 1.0 = 1.4 s. paused2
        // stays true until then.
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

        int replayActions = cardCount + controller.totalCards;
        // Cards already in the hand (state 1) slide and turn into a fan sized for the old plus new
        // cards, with angles taken in reverse index order.
        for (int j = 0; j < slots.length; j++) {
            if (controller.hasCard(slots[j])
                    && controller.getCard(slots[j]).state == 1) {
                controller.getCard(slots[j]).addAction(parallel(
                        Actions.rotateTo(getCardAngle(replayActions - j, controller.totalCards + cardCount), animDelay),
                        Actions.moveTo(getCardX(j, controller.totalCards + cardCount, game.getAssets().getWidthScale()),
                                getCardY(j, controller.totalCards + cardCount, game.getAssets().getWidthScale(), game.getAssets().getHeightScale()), animDelay)));
            }
        }

        int i = controller.trickCount - 1;
        int k = 0;
        // Counting down does not reverse the animation: delays are i * 0.1 s, so entry 0 still
        // starts first. k, however, hands out slotIndex from the last own entry in history
        // backwards.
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
                // A newly added actor lands on top of the stage. The action panel and any open
                // popup, chip-panel button, dialog or achievements window are raised again to stay
                // above it.
                actionPanel.setZIndex(1000);

                if (game.getAssets().getPopup().isVisible()) {
                    game.getAssets().getPopup().setZIndex(1000);}
                if (achievementsButton != null && actionPanel != null && actionPanel.chipPanel.shown) {
                    achievementsButton.setZIndex(1000);
                }
                if (dialogGroup.isVisible()) {
                    dialogGroup.setZIndex(1000);
                }
                if (game.stage.getRoot().findActor("achievements") != null) {
                    game.stage.getRoot().findActor("achievements").setZIndex(1000);
                }
                card.addAction(sequence(delay(i * 0.1f, new PlayCardAction(this, card, cardSlot, slots, cardCount))));

            } else {
                Card g = new Card(-1, controller);

                g.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);
                g.setOrigin(Align.top);
                g.setScale(controller.handScale);
                g.setRotation(deckCard.getRotation());
                // Converts the deck position into the place's local coordinates. The origin is
                // top-centre, so scaling by handScale shifts the visible card. The w/2 * (s - 1)
                // and h * (s - 1) terms cancel that shift, leaving the scaled card's left edge at
                // the deck x and its bottom at the deck y.
                g.setPosition(deckCard.getX() - g.getWidth() * 0.5f + g.getWidth() * 0.5f * controller.handScale
                                - places[place].getX(),
                        deckCard.getY() - g.getHeight() + g.getHeight() * controller.handScale - places[place].getY());
                g.setVisible(false);
                places[place].addActor(g);

                g.addAction(delay(i * 0.1f, run(new DrawCardRunnable(this, g, cardSlot, place))));
            }

        }

    }

    public void refreshPlaces() {
        if (places == null) return;
        // Assumes exactly six places.
        for (int i = 0; i < 6; i++) {
            places[i].updateStatus();
        }
    }

    /**
     * After totalTime, re-fans a player's cards at their place. The earlier cards are found by the
     * name playerSlot followed by the card index.
     */
    void arrangeFan(final Card card, final int playerSlot, final int totalCards, float totalTime, final float timePerAnimation) {
        game.stage.addAction(delay(totalTime, run(new Runnable() {
            @Override
            public void run() {
                // Gives the newest card draw index totalCards - 1 in its parent so it sits over
                // the earlier ones.
                if (game.stage.getRoot().findActor(playerSlot + "" + (totalCards - 1)) != null) {
                    game.stage.getRoot().findActor(playerSlot + "" + (totalCards - 1)).setZIndex(totalCards - 1);
                }

                try {
                    int place = getPlaceIndex(playerSlot);
                    // Up to five cards use fixed angles. From six on, the earlier cards spread
                    // evenly from -20 towards 20: with 6 cards they get -20, -12, -4, 4 and 12,
                    // and the newest gets 20.
                    switch (totalCards) {
                        case 1:
                            card.addAction(Actions.rotateTo(0, timePerAnimation));
                            break;
                        case 2:
                            card.addAction(Actions.rotateTo(0, timePerAnimation));

                            // In cases 2 to 5, a missing earlier card throws on use, and the catch
                            // below then drops the remaining moves without any message.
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
     * Vertical position of a fanned card inside its place, before the card height is subtracted.
     * Indices below totalCards / 2 (integer division) fall from 0.55 of the place height; the rest
     * climb from 0.45. For 5 cards, index 1 gives 0.55 - 0.15/2.5 = 0.49 and index 3 gives 0.45 +
     * 0.1 * 0.5/2.5 = 0.47, each plus 0.2 of the scaled card height.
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
     * seat must be 0 to 5, since it indexes both six-entry tables.
     */
    void rotateIndicator(int seat, float duration) {
        int distance = 0;
        // Each seat's resting arrow angle. angles[i] is the sweep from seat i to seat i + 1 (seat
        // 5 wraps to seat 0), and the six sweeps add up to 360.
        int[] rotations = new int[]{180, 45, 25, 0, 335, 315};
        int[] angles = new int[]{135, 20, 25, 25, 20, 135};
        if (lastSeat == -1) {
            arrowIcon.setRotation(rotations[seat]);
            arrowIcon.setVisible(true);
        } else {
            // When not ready, the arrow turns clockwise (negative degrees) through rising seats,
            // wrapping past seat 5. For example, seat 4 to seat 0 gives -(20 + 135) = -155, taking
            // 335 to 180.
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
                // When ready, the arrow turns counter-clockwise through falling seats. Seat 3 to
                // seat 1 gives 20 + 25 = 45, taking 0 to 45. The same seat leaves distance at 0.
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
                    // Snaps to the exact table angle after the sweep so repeated rotateBy steps
                    // cannot drift from it.
                    arrowIcon.setRotation(rotations[seat]);
                }
            })));
        }
        lastSeat = seat;
    }

}
