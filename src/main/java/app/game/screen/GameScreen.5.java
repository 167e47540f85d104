package app.game.screen;

import app.games.BottomBar;
import app.games.MainMenu;
import app.games.ResultOverlay;
import app.network.JsonCallback;
import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.RotateToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Timer;
import com.pelmelin.game101.controllers.GameController;
import com.pelmelin.game101.utils.Card;
import com.pelmelin.game101.utils.RSTGamePlace;
import com.pelmelin.utils.LabelCompositeButton;
import java.util.HashMap;
import java.util.Random;
import org.json.JSONObject;

public class GameScreen implements Screen {

    Image frameImage;
    Image[] shirtImages;
    public ScaledLabel warningLabel;
    public ScaledLabel warningShadowLabel;
    public ScaledLabel hintLabel;
    Group avatarGroup;
    ScaledLabel messageLabel;
    Image arrowImage;
    Image glowImage;
    Group cardGroup;
    public MainMenu chatWindow;
    public Group dialogGroup;
    Group restartGroup;
    LabelCompositeButton overlay;
    LabelCompositeButton inviteButton;
    ScaledLabel titleLabel;
    ScaledLabel betLabel;
    Image avatarImage;
    public GameController controller;
    public ResultOverlay achievementsButton;
    Timer turnTimer;
    Timer delayTimer;
    ScaledLabel countdownLabel;
    Random random;
    Image background;
    public BottomBar actionPanel;
    RSTGamePlace[] places;
    ScaledLabel[] seatLabels;
    Card deckCard;
    ScaledLabel deckCountLabel;
    Group bankGroup;
    Image bankImage;
    ScaledLabel bankLabel;
    ScaledLabel bankShadowLabel;
    Group tableGroup;
    Timer.Task resetTask;
    Image directionImage;
    Image shirtsBackground;
    public long gameId = -1L;
    boolean busy = false;
    boolean paused = false;
    boolean paused2 = false;
    boolean animating = false;
    String lastCommand = "";
    JSONObject lastMessage = null;
    int round = 1;
    float animDuration = 0.6F;
    float coinFlyDuration = 0.5F;
    float handOffset = 0.14F;
    int selectedIndex = -1;
    Card selectedCard = null;
    int dragCount = 0;
    boolean dragging = false;

    /* Clears the table: every card flies back to the deck and the round data is reset */
    JsonCallback resetCallback = new JsonCallback() {
        @Override
        public void onResponse(String command, JSONObject object) {
            busy = true;
            scheduler.clear();
            // Any task still queued on this scheduler is dropped first, so only one resetTask
            // runs. It fires at 1.5 × animDuration (0.9 s at the default 0.6 s), after the cards
            // have flown back and the round arrays have been rebuilt.
            scheduler.scheduleTask(resetTask, animDuration * 1.5F);
            controller.state = GameController.GAME_STATE.RESET;
            if (achievementsButton != null) {
                if (actionPanel != null && actionPanel.controls.resultShown) {
                    achievementsButton.remove();
                    actionPanel.controls.resultShown = false;
                }
            }
            for (int i = 0; i < controller.playerCount; i++) {
                int placeIndex = getPlaceIndex(i);
                RSTGamePlace place = places[placeIndex];
                place.mainIndicator.setValue(place.mainIndicatorDefault, true);
                place.extraIndicator.setValue(place.extraIndicatorDefault, true);
            }
            // The deck slides to x = 0.2 card widths in half the animation time. This is the same
            // point the cards fly to.
            deckCard.addAction(Actions.moveTo(deckCard.getWidth() * 0.2F, deckCard.getY(), animDuration * 0.5F));
            deckCountLabel.addAction(Actions.moveTo(deckCard.getWidth() * 0.2F, deckCountLabel.getY(), animDuration * 0.5F));
            controller.bank = 0L;
            bankLabel.setText(game.formatCoins(0L));
            bankShadowLabel.setText(game.formatCoins(controller.bank));
            bankGroup.setVisible(false);
            // The deck reappears 0.05 s before the cards reach it (0.55 s at the default
            // duration), so they land on a visible deck.
            game.stage.addAction(Actions.delay(animDuration - 0.05F, Actions.run(new Runnable() {
                @Override
                public void run() {
                    deckCountLabel.setText("" + controller.deckCount);
                    deckCountLabel.setVisible(true);
                    deckCard.setVisible(true);
                }
            })));
            // A random index from 1 to 3 picks the sound. It plays only while the game screen is
            // showing, and any error is ignored.
            try {
                if (game.getSoundManager().soundEnabled && game.getScreen().equals(game.gameScreen)) {
                    ((Sound) game.getSoundManager().sounds.get(game.gameScreen.random.nextInt(3) + 1)).play();
                }
            } catch (Exception e) {
                // the sound is optional
            }
            for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++) {
                Card card = controller.getCard(controller.handCards[i]);
                card.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);
                card.clearListeners();
                card.clearActions();
                RotateToAction rotate = Actions.rotateTo(deckCard.getRotation(), animDuration);
                MoveToAction move = Actions.moveTo(deckCard.getWidth() * 0.2F, deckCard.getY(), animDuration);
                float scale = controller.cardScale;
                card.addAction(Actions.sequence(Actions.parallel(rotate, move, Actions.scaleTo(scale, scale, animDuration)),
                        Actions.removeActor()));
            }
            if (selectedCard != null) {
                selectedCard.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);
                selectedCard.clearListeners();
                selectedCard.clearActions();
                RotateToAction rotate = Actions.rotateTo(deckCard.getRotation(), animDuration);
                MoveToAction move = Actions.moveTo(deckCard.getWidth() * 0.2F, deckCard.getY(), animDuration);
                float scale = controller.cardScale;
                // The run step reads the selectedCard field again when the animation ends, so it
                // checks for null at that moment. It clears the drag state before the actor is
                // removed.
                selectedCard.addAction(Actions.sequence(Actions.parallel(rotate, move, Actions.scaleTo(scale, scale, animDuration)),
                        Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedCard != null) {
                            selectedCard.mode = 0;
                            selectedCard.update();
                            selectedCard = null;
                            selectedIndex = -1;
                            dragCount = 0;
                            dragging = false;
                        }
                    }
                }), Actions.removeActor()));
            }
            // This runs at animDuration + 0.01 s, just after every fly-back animation ends. The
            // arrays are replaced only here because the hand loop above reads handCards and
            // handCounts for the current player while the cards are still flying.
            actionPanel.addAction(Actions.delay(animDuration + 0.01F, Actions.run(new Runnable() {
                @Override
                public void run() {
                    controller.handCounts[controller.currentPlayer] = 0;
                    controller.handCards = new int[52];
                    controller.cardPositions = new int[52];
                    controller.playedCards = new int[52];
                    controller.playedCount = 0;
                    controller.cardOrder = new int[52];
                    controller.cardTransforms = new GameController.CardTransform[52];
                    // -1 marks an empty slot in every card index array. Each slot gets its own
                    // fresh transform at zero offset and rotation.
                    for (int i = 0; i < 52; i++) {
                        controller.handCards[i] = -1;
                        controller.cardPositions[i] = -1;
                        controller.playedCards[i] = -1;
                        controller.cardOrder[i] = -1;
                        controller.cardTransforms[i] = new GameController.CardTransform();
                        GameController.CardTransform transform = controller.cardTransforms[i];
                        transform.offsetX = 0.0F;
                        transform.offsetY = 0.0F;
                        transform.rotation = 0.0F;
                    }
                    for (int i = 0; i < controller.playerCount; i++) {
                        // Any order other than 6 or 7 keeps the hand lifted in getCardY.
                        controller.trickOrder[i] = 3;
                    }
                    controller.moveCount = 0;
                    controller.pendingMove = null;
                    controller.moveIndex = 0;
                    controller.cardMap = new HashMap<>();
                    // Every card id from 0 to 51 is present as a key, mapped to null.
                    for (int i = 0; i < 52; i++) {
                        controller.cardMap.put(i, null);
                    }
                    controller.updateState();
                }
            })));
            // Places 1 to 5 are the opponents; place 0 is the player's own. getPlayerId returns -1
            // for an unused place.
            for (int placeIndex = 1; placeIndex < 6; placeIndex++) {
                final int player = getPlayerId(placeIndex);
                if (player != -1) {
                    for (int i = 0; i < controller.handCounts[player]; i++) {
                        // Card actors are named by the player id followed by the card index, for
                        // example player 2, card 3 gives "23".
                        Card card = places[placeIndex].findActor("" + player + i);
                        if (card != null) {
                            card.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);
                            // 12 is the libGDX alignment bottom|left, so cards rotate about their
                            // bottom-left corner.
                            card.setOrigin(12);
                            // Place-local coordinates are turned into stage coordinates before the
                            // card is moved to the stage, so it does not jump when re-parented.
                            card.setPosition(places[placeIndex].getX() + card.getX(), places[placeIndex].getY() + card.getY());
                            game.stage.addActor(card);
                            card.clearListeners();
                            card.clearActions();
                            RotateToAction rotate = Actions.rotateTo(deckCard.getRotation(), animDuration);
                            MoveToAction move = Actions.moveTo(deckCard.getWidth() * 0.2F, deckCard.getY(), animDuration);
                            float scale = controller.cardScale;
                            card.addAction(Actions.sequence(Actions.parallel(rotate, move,
                                    Actions.scaleTo(scale, scale, animDuration)), Actions.removeActor()));
                            card.mode = 0;
                        }
                    }
                    places[placeIndex].addAction(Actions.delay(animDuration, Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // Opponent hand counts are zeroed only after their own fly-back delay.
                            controller.handCounts[player] = 0;
                            // Card backs are only shown when more than one levelled player is
                            // seated. An empty name or "shirt_classic" means that seat shows no
                            // back.
                            if (countLeveledPlayers() > 1) {
                                int shown;
                                if (!shirtImages[0].getName().isEmpty()
                                        && !"shirt_classic".equals(shirtImages[0].getName())) {
                                    shirtImages[0].setVisible(true);
                                    shown = 1;
                                } else {
                                    shown = 0;
                                }
                                for (int i = 1; i < 6; i++) {
                                    if (!shirtImages[i].getName().isEmpty() && !shirtImages[i].isVisible()
                                            && !"shirt_classic".equals(shirtImages[i].getName())) {
                                        Image shirt = shirtImages[i];
                                        // drops in from below the place
                                        shirt.addAction(Actions.sequence(Actions.moveTo(shirt.getX(),
                                                places[i].getY() - shirtImages[i].getHeight()),
                                                Actions.moveTo(shirtImages[i].getX(), shirtImages[i].getY(), 0.2F)));
                                        shirtImages[i].setVisible(true);
                                        shown++;
                                    }
                                }
                                // The shared background appears only if at least one shirt is
                                // shown.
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
            if (controller.restartAvailable) {
                restartGroup.setVisible(true);
            }
            if (inviteButton != null && countEmptySeats() > 0) {
                inviteButton.setVisible(true);
            }
        }
    };

    JsonCallback screenCallback = new GameScreenCallback(this);

    /* Shows the remaining seconds; the last ten pulse in the alert style */
    JsonCallback countdownCallback = new JsonCallback() {
        @Override
        public void onResponse(String command, JSONObject object) {
            // Values above 10 use the dark style. 10 and below use the alert style with a pulse.
            if (object.optInt("l") > 10) {
                countdownLabel.setText("" + object.optInt("l"));
                countdownLabel.setStyle(game.getAssets().getDarkLabelStyle());
                countdownLabel.setVisible(true);
            } else {
                countdownLabel.setText("" + object.optInt("l"));
                countdownLabel.setStyle(game.getAssets().getAlertLabelStyle());
                countdownLabel.setVisible(true);
                final float x = countdownLabel.getX();
                final float y = countdownLabel.getY();
                // A Label does not draw its own scale, so it is wrapped in a Group at the same
                // bounds to make the 1.3× pulse visible. After 0.2 s it goes back to the stage at
                // its old position.
                Group group = new Group();
                group.setBounds(x, y, countdownLabel.getWidth(), countdownLabel.getHeight());
                countdownLabel.setPosition(0.0F, 0.0F);
                group.addActor(countdownLabel);
                game.stage.addActor(group);
                group.addAction(Actions.sequence(Actions.scaleTo(1.3F, 1.3F, 0.1F), Actions.scaleTo(1.0F, 1.0F, 0.1F),
                        Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        countdownLabel.setPosition(x, y);
                        game.stage.addActor(countdownLabel);
                    }
                })));
            }
        }
    };

    JsonCallback errorCallback = new JsonCallback() {
        @Override
        public void onResponse(String command, JSONObject object) {
            if (object.has("feature")) {
                warningLabel.setText(game.getLocalization().translate("Not enough coins!"));
                warningShadowLabel.setText(game.getLocalization().translate("Not enough coins!"));
                warningShadowLabel.setVisible(true);
                warningLabel.setVisible(true);
                // The warning hides itself after 2 seconds.
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        warningShadowLabel.setVisible(false);
                        warningLabel.setVisible(false);
                    }
                }, 2.0F);
                // The "dis" feature also takes the achievements button off the stage.
                if (object.optString("feature").equals("dis")) {
                    if (achievementsButton != null) {
                        achievementsButton.remove();
                    }
                }
            }
        }
    };

    public JsonCallback refreshCallback = new JsonCallback() {
        @Override
        public void onResponse(String command, JSONObject object) {
            updateTimer();
        }
    };

    int lastSeat = -1;
    com.pelmelin.MainGame game = (com.pelmelin.MainGame) Gdx.app.getApplicationListener();
    Timer scheduler = new Timer();

    private void layoutPlaces(boolean headsUp, float width, float height) {
        if (places != null) {
            Actor a = places[0];
            a.setPosition((width - a.getWidth()) * 0.5F, places[0].getHeight() * 0.05F);
            if (!headsUp) {
                // The width is split into five columns, and place i is centred in column i − 1.
                float dim = width / 5.0F;
                for (int i = 1; i < 6; i++) {
                    float x = (i - 1) * dim + dim / 2.0F - places[i].getWidth() / 2.0F;
                    // the outer places sit lower than the middle one
                    float y = height - places[i].getHeight() - game.getAssets().getWidth() * 0.1F
                            - (float) (Math.abs(3.0 - i) * 0.5 * places[i].getHeight() / 4.0);
                    places[i].setPosition(x, y);
                }
            } else {
                // The heads-up layout keeps a margin of 30% of the screen width on each side and
                // fits the five columns in the space between.
                float dim = (width - game.getAssets().getWidth() * 0.6F) / 5.0F;
                for (int i = 1; i < 6; i++) {
                    float x = game.getAssets().getWidth() * 0.3F + (i - 1) * dim + dim / 2.0F - places[i].getWidth() / 2.0F;
                    float y = height - places[i].getHeight() * 1.1F - game.getAssets().getHeight() * 0.01F;
                    places[i].setPosition(x, y);
                }
            }
        }
    }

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
        // Only the places that match the player count stay visible. With 2 that is place 3, with 3
        // places 2 and 4, with 4 places 1, 3 and 5, and with 5 all but place 3. Any other count
        // shows all five.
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

        for (int i = 0; i < 6; i++) places[i].initTimers(controller.startTime);
    }

    /* Flies a coin badge from the bank to the player's avatar */
    void animatePayout(final int player, final long amount, float delay) {
        final int placeIndex = getPlaceIndex(player);
        final Group coin = new Group();
        Actor dollar = new Image(game.getAssets().getAtlas().findRegion("dollar_above_the_avatar"));
        // The badge is scaled to the bank width while keeping its aspect ratio.
        dollar.setSize(bankGroup.getWidth(), dollar.getHeight() * bankGroup.getWidth() / dollar.getWidth());
        dollar.setPosition(0.0F, 0.0F);
        Touchable disabled = Touchable.disabled;
        ScaledLabel amountLabel = new ScaledLabel(game.formatCoins(amount), game.getAssets().getLabelStyle(), 0.22F, disabled,
                dollar.getWidth(), dollar.getHeight(), 1, 0.0F, dollar.getY());
        ScaledLabel shadowLabel = new ScaledLabel(game.formatCoins(amount), game.getAssets().getDarkLabelStyle(), 0.22F, disabled,
                dollar.getWidth(), dollar.getHeight(), 1, -2.0F, dollar.getY() + 2.0F);
        coin.setSize(dollar.getWidth(), dollar.getHeight());
        coin.addActor(dollar);
        coin.addActor(shadowLabel);
        coin.addActor(amountLabel);
        // 12 aligns the bottom-left corner of the coin to the bank position.
        coin.setPosition(bankGroup.getX(), bankGroup.getY(), 12);
        coin.setVisible(false);
        game.stage.addActor(coin);
        // The coin is added last, so the overlays that are showing are raised to z 1000 to stay
        // above it.
        if (game.getAssets().getOverlay().isVisible()) {
            game.getAssets().getOverlay().setZIndex(1000);
        }
        if (achievementsButton != null) {
            if (actionPanel != null && actionPanel.controls.resultShown) {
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
                // The bank is reduced when the coin launches, not when it is scheduled. It hides
                // once it reaches zero.
                controller.bank -= amount;
                bankLabel.setText(game.formatCoins(controller.bank));
                bankShadowLabel.setText(game.formatCoins(controller.bank));
                if (controller.bank == 0L) {
                    bankGroup.setVisible(false);
                }
                // The coin is positioned again at launch in case the bank moved during the delay.
                coin.setPosition(bankGroup.getX(), bankGroup.getY(), 12);
                coin.setVisible(true);
                if (player == controller.currentPlayer && game.getSoundManager().soundEnabled) {
                    game.getSoundManager().coinSound.play(0.3F);
                }
            }
        }), Actions.parallel(Actions.moveTo(place.getX() + place.avatar.getX(),
                place.getY() + place.avatar.getY() + place.avatar.getHeight() * 0.5F, coinFlyDuration,
                new Interpolation.Exp(2.0F, 2.0F)),
                Actions.scaleTo(place.avatar.getWidth() / coin.getWidth(), place.avatar.getWidth() / coin.getWidth(), coinFlyDuration)),
                Actions.run(new Runnable() {
            @Override
            public void run() {
                // The coin is re-parented into the place, so it takes place-local coordinates.
                coin.setPosition(places[placeIndex].avatar.getX(),
                        places[placeIndex].avatar.getY() + places[placeIndex].avatar.getHeight() * 0.5F, 12);
                places[placeIndex].addActor(coin);
                places[placeIndex].coinGroup = coin;
            }
        }), Actions.delay(5.0F - delay - coinFlyDuration), Actions.fadeOut(0.1F), Actions.removeActor()));
    }

    /* Fan angle from -6 to 6 degrees across the hand */
    float getCardAngle(int cardNumber, int numInHand) {
        // cardNumber starts at 1. With 5 cards the angles are −6, −3, 0, 3 and 6.
        if (numInHand == 1) {
            return -6.0F;
        }
        return 12.0F * (cardNumber - 1) / ((numInHand - 1) * 1.0F) + -6.0F;
    }

    float getCardX(int cardNumber, int numInHand, float width) {

        float r = 0.9f * width / numInHand;
        // If each card gets more than 0.8 card widths, the cards are centred 0.8 card widths
        // apart. Otherwise they are squeezed to fit the width.
        if (r > 0.8 * controller.cardWidth || numInHand == 1) {
            float temp = 0.5f * width - (0.5f * numInHand - cardNumber) * (0.8f * controller.cardWidth);
            // A NaN position falls back to 0.
            if (Float.isNaN(temp)) return 0;
            return temp;
        }

        float temp = width - 0.4f * controller.cardWidth * controller.handScale - (numInHand - cardNumber) * ((width - game.getAssets().getWidth() * 0.1f - 0.3f * controller.cardWidth * controller.handScale) / numInHand);
        if (Float.isNaN(temp)) return 0;
        return temp;
    }

    float getCardY(int cardNumber, int numInHand, float height, float bottomLine) {
        float temp = 0;

        // This uses the same fits-or-squeezes rule as getCardX. The result is then reshaped below
        // along a square-root curve of its distance.
        if (0.9f * height / numInHand > 0.8 * controller.cardWidth || numInHand == 1) {
            temp = 0.5f * height - (0.5f * (numInHand - 1) - cardNumber) * (0.8f * controller.cardWidth);
        } else {
            temp = height - 0.4f * controller.cardWidth - (numInHand - cardNumber) * ((0.9f * height - 0.5f * controller.cardWidth) / numInHand);
        }
        if (Float.isNaN(temp)) return 0;
        int order = controller.trickOrder[controller.currentPlayer];
        // The hand is lifted by 7% of the scaled card height unless the trick order is 6 or 7.
        float t = order != 6 && order != 7 ? controller.cardHeight * -0.07f * controller.handScale : 0f;
        try {
            float half = 0.5f * temp;
            if(game.getSettings().isTablet())
                temp = (float) (handOffset * -0.55f * game.getAssets().getWidth() + Math.sqrt(Math.abs(half)) * (0.25f * game.getAssets().getWidth()/Math.sqrt(height)));
            else {
                temp = (float) (handOffset * -0.6f * game.getAssets().getWidth() + Math.sqrt(Math.abs(half)) * (0.25f * game.getAssets().getWidth()/Math.sqrt(height)));
                // Tablets and screens with a width-to-height ratio of at least 0.75 use the
                // smaller 0.55 offset.
                if(game.getAssets().getWidth()/game.getAssets().getHeight() >= 0.75f)
                    temp = (float) (handOffset * -0.55f * game.getAssets().getWidth() + Math.sqrt(Math.abs(half)) * (0.25f * game.getAssets().getWidth()/Math.sqrt(height)));
            }

        } catch (Exception e){
            return 0;
        }

        if (Float.isNaN(temp)) return 0;
        return temp + t;
    }

    int getPlaceIndex(int playerId) {
        if (places != null) {
            for (int i = 0; i < 6; i++) {
                if (places[i].playerId == playerId) {
                    return i;
                }
            }
        }
        // An unknown player id, or places not yet created, maps to place 0, the player's own
        // place.
        return 0;
    }
}
