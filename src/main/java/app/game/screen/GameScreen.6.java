package app.game.screen;

import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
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

import app.games.BottomBar;
import app.games.MainMenu;
import app.games.ResultOverlay;

public class GameScreen implements Screen {
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    RSTGamePlace[] places;
    ScaledLabel[] seatLabels;
    Image background, avatarImage;
    public BottomBar actionPanel;
    public ResultOverlay achievementsButton;

    float handHeight;

    Image directionTop;
    Image[] badges;
    Image arrowImage;

    ScaledLabel betLabel;
    Image bottomBar;
    ScaledLabel balanceLabel, bottomLabel, scoreLabel2, headerBar;
    ScaledLabel coinIcon;
    public ScaledLabel scoreLabel, timerLabel;
    ScaledLabel footerLabel;
    Group coinGroup, bonusGroup;

    public ScaledLabel errorLabelTop;

    ScaledLabel hintLabel;
    ScaledLabel infoLabel;
    Image frameImage;
    Card deckCard;
    ScaledLabel discardLabel;
    Group avatarGroup;
    Image avatarFrame;
    ScaledLabel moneyLabel,messageLabel;
    Group cardGroup, cardsGroup, centerGroup;
    public Group dialogGroup;
    public MainMenu chatWindow;
    Group bannerGroup;
    LabelCompositeButton chipView;
    Group backGroup, winBanner;
    LabelCompositeButton overlay;
    Group overlayGroup;

    Image championBackground;

    public float bottomY;
    public GameController controller;
    public long gameId = -1L;

    boolean busy = false;
    int turnCount = 1;
    float dealSpeed =1.2f;
    float bottomMargin = 0.14f;
    public boolean cameFromLobby = false;
    Image glowImage;
    Image arrowIcon;

    Timer delayTimer, refreshTimer;

    /**
     * Returns -1 while places is null.
     */
    int getPlayerId(int placeIndex) {
        return places!=null ? places[placeIndex].playerId : -1;
    }

    /**
     * The tour screen is chosen only when coming from the lobby and it exists. The stored game,
     * position and inGame flag are reset and flushed so they persist.
     */
    void leaveFromGameScreen() {
        game.getDisplay().setGameMode(false);
        if (cameFromLobby && game.tourScreen != null) {
            game.setScreen(game.tourScreen);
        } else {
            game.setScreen(game.lobbyScreen);
        }
        game.getAssets().getPreferences().putLong("currentGame", -1L);
        game.getAssets().getPreferences().putInteger("currentPosition", -1);
        game.getAssets().getPreferences().putBoolean("inGame", false);
        game.getAssets().getPreferences().flush();
        game.logger.info("Set inGame false in leavefromGameScreen cmd");
    }

    /**
     * Only entries 1 to 5 are removed, so the array needs at least six slots. The labels are then
     * rebuilt from scratch by assignSeats.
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
     * The size arguments are not used. Each name sits 30% of its place's height below the place.
     */
    void positionPlayerNames(float screenWidth, float screenHeight){
        for (int i = 1; i < 6; i++) {
            seatLabels[i].setPosition(places[i].getX(),places[i].getY() - places[i].getHeight() * 0.3f);
        }
    }

    public void positionBadges() {
        if (badges != null && places!=null) {
            badges[0].setPosition(deckCard.getRight(), deckCard.getY() + (deckCard.getHeight() - badges[0].getHeight()) * 0.5f);
            badges[1].setPosition(places[1].getRight() - badges[1].getWidth(), places[1].getY() - badges[1].getWidth() * 1.1f);
            badges[2].setPosition(places[2].getRight() - badges[2].getWidth(), places[2].getY() - badges[2].getWidth() * 1.1f);
            badges[3].setPosition(places[3].getX() + places[3].getWidth() * 0.5f - badges[3].getWidth() * 0.5f, places[3].getY() - badges[3].getWidth() * 1.1f);
            badges[4].setPosition(places[4].getX(), places[4].getY() - badges[4].getWidth() * 1.1f);
            badges[5].setPosition(places[5].getX(), places[5].getY() - badges[4].getWidth() * 1.1f);
            if (glowImage.getName() != null) {
                // The glow's name holds a badge index as decimal text. Anything non-numeric makes
                // parseInt throw.
                int index = Integer.parseInt(glowImage.getName());
                glowImage.setPosition(badges[index].getX() - badges[index].getWidth() * 0.5f,
                        badges[index].getY() - badges[index].getHeight() * 0.5f
                );
            }
        }
    }

    /**
     * In portrait the card group rests at half the action panel's height. In landscape it is
     * centred vertically instead.
     */
    void layoutOverlay(float screenWidth, float screenHeight) {
        dialogGroup.setSize(screenWidth, screenHeight);

        cardsGroup.setPosition((screenWidth - cardsGroup.getWidth()) * 0.5f,
                actionPanel.getHeight()*0.5f);
        if (screenWidth > screenHeight) {
            cardsGroup.setY((screenHeight - cardsGroup.getHeight()) * 0.5f);
        }
    }

    /**
     * Order matters throughout. bottomY and handHeight feed the deck card. The deck card feeds
     * infoLabel, avatarGroup, overlayGroup, cardGroup and centerGroup, and centerGroup feeds the
     * direction images, arrowIcon and table cards. Badges are placed after everything they anchor
     * to, and layers are reordered last.
     */
    void layoutScreen(float screenWidth, float screenHeight) {
        if (cameFromLobby && championBackground != null) {
            if (screenWidth > screenHeight) {
                // With the origin at the bottom-left corner, a -90 turn makes the image hang below
                // Y. Setting Y to its width brings its lower edge to 0.
                championBackground.setRotation(-90);
                championBackground.setY(championBackground.getWidth());
            } else {
                championBackground.setRotation(0);

                championBackground.setPosition(0, 0);
            }
        }
        // Centres the avatar as if its side were 10% of the base size.
        avatarImage.setPosition((screenWidth-game.getAssets().getBaseSize() * 0.1f)*0.5f,
                (screenHeight-game.getAssets().getBaseSize() * 0.1f)*0.5f
        );

        if (actionPanel != null)
            actionPanel.resize(screenWidth);

        layoutPlaces(game.getDisplay().isLandscape(), screenWidth, screenHeight);
        if (seatLabels != null)
         positionPlayerNames(screenWidth,screenHeight);
        scoreLabel.setPosition((screenWidth - scoreLabel.getWidth()) * 0.5f, screenHeight * 0.5f - scoreLabel.getHeight());
        timerLabel.setPosition((screenWidth - scoreLabel.getWidth()) * 0.5f + 3, screenHeight * 0.5f - scoreLabel.getHeight() - 3);
        errorLabelTop.setPosition((screenWidth - errorLabelTop.getWidth()) * 0.5f, screenHeight * 0.5f - errorLabelTop.getHeight());
        footerLabel.setPosition((screenWidth - footerLabel.getWidth()) * 0.5f, screenHeight * 0.5f - footerLabel.getHeight());
        if (coinGroup != null)
            coinGroup.setPosition(screenWidth - coinGroup.getWidth(), screenHeight - coinGroup.getHeight() * 1.1f);
        if (bonusGroup != null)
            bonusGroup.setPosition(screenWidth - bonusGroup.getWidth(), coinGroup.getY() - bonusGroup.getHeight() * 1.1f);
        if (headerBar != null) {
            headerBar.setAlignment(game.getDisplay().isLandscape() ? Align.right : Align.bottom);
            headerBar.setPosition(game.getDisplay().isLandscape() ? screenWidth - headerBar.getWidth() * 1.1f : (screenWidth - headerBar.getWidth()) * 0.5f, screenHeight - game.getAssets().getBaseSize() * 0.06f);
        }
        if (scoreLabel2 != null) {
            scoreLabel2.setAlignment(game.getDisplay().isLandscape() ? Align.right : Align.bottom);
            if (game.getDisplay().isLandscape()) {
                // Landscape chains right to left: coinIcon, then scoreLabel2, then bottomLabel.
                // Portrait centres scoreLabel2 with bottomLabel on its left and coinIcon on its
                // right. headerBar, coinIcon and bottomLabel must be non-null whenever scoreLabel2
                // is.
                coinIcon.setPosition(headerBar.getRight() - coinIcon.getWidth(), game.getAssets().getScreenHeight() - game.getAssets().getBaseSize() * 0.1f);
                scoreLabel2.setPosition(coinIcon.getX() - scoreLabel2.getWidth(), coinIcon.getY());
                bottomLabel.setPosition(scoreLabel2.getX() - bottomLabel.getWidth(), coinIcon.getY());
            } else {

                scoreLabel2.setPosition((screenWidth - scoreLabel2.getWidth()) * 0.5f, game.getAssets().getScreenHeight() - game.getAssets().getBaseSize() * 0.1f);
                bottomLabel.setPosition(scoreLabel2.getX() - bottomLabel.getWidth(), scoreLabel2.getY());
                coinIcon.setPosition(scoreLabel2.getRight(), scoreLabel2.getY());
            }
        }
        if (bottomBar != null) {
            if (game.getDisplay().isLandscape()) {
                // Needs coinGroup, bonusGroup and balanceLabel to be present whenever bottomBar
                // is.
                bottomBar.setPosition(coinGroup.getX() + balanceLabel.getRight() - balanceLabel.getMinWidth(), bonusGroup.getY() - bottomBar.getHeight());
            } else {
                bottomBar.setPosition(coinGroup.getX() + balanceLabel.getRight() - balanceLabel.getMinWidth() - bottomBar.getWidth() * 1.1f, coinGroup.getY());
            }
        }


        // These scales must be set before bottomY and the deck card are computed below, since both
        // read them. The rest of layoutScreen also dereferences controller without a null check.
        if (controller != null) {
            if (game.getDisplay().isLandscape()) {
                controller.cardScale = 1f;
                controller.sizeRatio = 0.5f;
                controller.handScale = 0.5f;
            } else {
                controller.cardScale = 1.1f;
                controller.sizeRatio = 0.80f;
                controller.handScale = 0.65f;
            }
        }
        if (places != null) {
            if (game.getDisplay().isLandscape()) {
                // Worked example, landscape: screenHeight 1000, cardScale 1, baseSize 1000,
                // cardHeight 200 gives 300 - 140 + 130 = 290. With a place height of 100,
                // handHeight = 1000 - 290 - 150 = 560.
                bottomY = screenHeight * 0.3f * controller.cardScale - bottomMargin * game.getAssets().getBaseSize() + controller.cardHeight*0.65f;
                handHeight = screenHeight - bottomY - places[1].getHeight() * 1.5f;


            } else {
                // Portrait with the same numbers and cardScale 1.1: 330 - 140 + 80 = 270, and
                // handHeight = 1000 - 270 - 200 = 530.
                bottomY = screenHeight * 0.3f * controller.cardScale - bottomMargin * game.getAssets().getBaseSize() + controller.cardHeight*.4f;

                handHeight = screenHeight - bottomY - places[1].getHeight() * 2.0f;

            }
        }
        if (deckCard != null) {
            // setSize multiplies the current size by handScale. Repeated layout passes would
            // compound the shrink unless resizeLayout resets the size first.
            deckCard.resizeLayout();
            deckCard.setScale(controller.handScale);
            deckCard.setSize(deckCard.getWidth() * controller.handScale, deckCard.getHeight() * controller.handScale);
            deckCard.setPosition(deckCard.getWidth() * 0.2f, bottomY + (handHeight - deckCard.getHeight()) * 0.5f);

            if (game.getDisplay().isLandscape()) {
                deckCard.setY(bottomY + handHeight * 0.5f);
            }
            infoLabel.setWidth(deckCard.getWidth());
            infoLabel.setPosition(deckCard.getX(), deckCard.getTop() + deckCard.getHeight() * 0.05f);

            infoLabel.setAlignment(Align.bottom);
            // Matching the deck card's width while scaling height by the same factor keeps the
            // frame's aspect ratio.
            avatarFrame.setSize(deckCard.getWidth(), avatarFrame.getHeight() * deckCard.getWidth() / avatarFrame.getWidth());
            avatarFrame.setPosition(0, 0);

            moneyLabel.setSize(avatarFrame.getWidth(), avatarFrame.getHeight());
            moneyLabel.setPosition(0, 0);
            moneyLabel.setAlignment(Align.center);
            messageLabel.setSize(avatarFrame.getWidth(), avatarFrame.getHeight());
            messageLabel.setPosition(-2,2);
            messageLabel.setAlignment(Align.center);
            avatarGroup.setSize(avatarFrame.getWidth(), avatarFrame.getHeight());
            avatarGroup.setPosition(deckCard.getX(), deckCard.getY() - avatarGroup.getHeight() - deckCard.getWidth() * 0.15f);
            // A moveTo without a duration jumps at the next act, sliding the deck and its label
            // two card widths off the left edge once the round has ended.
            if (controller.state == GameController.GAME_STATE.END_ROUND) {
                deckCard.addAction(Actions.moveTo(deckCard.getWidth() * -2, deckCard.getY()));
                infoLabel.addAction(Actions.moveTo(deckCard.getWidth() * -2, infoLabel.getY()));
            }
            if (game.getDisplay().isLandscape()) {
                overlayGroup.setPosition(0, deckCard.getY() - overlayGroup.getHeight());
            } else {
                overlayGroup.setPosition(0, deckCard.getY() - overlayGroup.getHeight() * 1.2f);
            }
            if (game.getDisplay().isLandscape()) {
                // Landscape: the table spans from place 2's left edge to place 4's right edge, and
                // cardGroup fills the rest of the width to the right.
                centerGroup.setSize(places[4].getRight() - places[2].getX(), handHeight);
                centerGroup.setPosition(places[2].getX(), bottomY);
                cardGroup.setBounds(places[4].getRight() + places[4].getWidth()*0.2f,centerGroup.getY(), screenWidth - places[4].getRight() - places[4].getWidth()*0.2f, handHeight);
                hintLabel.setSize(cardGroup.getWidth(), cardGroup.getHeight());
                arrowImage.setBounds(cardGroup.getWidth() * 0.4f, 0, cardGroup.getWidth() * 0.18f, cardGroup.getWidth() * 0.18f);
                frameImage.setBounds(cardGroup.getWidth() * 0.42f, cardGroup.getWidth() * 0.02f, cardGroup.getWidth() * 0.14f, cardGroup.getWidth() * 0.14f);

            } else {


                // Portrait: cardGroup sits at the right edge with its top level with infoLabel's
                // top.
                cardGroup.setBounds(screenWidth - deckCard.getWidth() * 1.5f, infoLabel.getTop() - handHeight, deckCard.getWidth() * 1.4f, handHeight);
                hintLabel.setSize(cardGroup.getWidth(), cardGroup.getHeight());
                arrowImage.setBounds(cardGroup.getWidth() * 0.2f, (cardGroup.getHeight() - cardGroup.getWidth() * 0.6f) * 0.5f, cardGroup.getWidth() * 0.6f, cardGroup.getWidth() * 0.6f);
                frameImage.setBounds(cardGroup.getWidth() * 0.3f, (cardGroup.getHeight() - cardGroup.getWidth() * 0.4f) * 0.5f, cardGroup.getWidth() * 0.4f, cardGroup.getWidth() * 0.4f);
                centerGroup.setSize(screenWidth - deckCard.getWidth() * 3.0f, handHeight);
                centerGroup.setPosition((screenWidth - centerGroup.getWidth()) * 0.5f, bottomY);
            }

            // Re-running with delay 0 only when already shown redraws the direction images at the
            // new size without a visible flip.
            if (directionTop.isVisible() == true) {
                showDirection(controller.ready, 0);
            }


            if (game.getDisplay().isLandscape()) {
                arrowIcon.setSize(handHeight * 1.4f, handHeight * 1.4f);
                arrowIcon.setOrigin(Align.center);
                arrowIcon.setPosition(centerGroup.getWidth() * 0.5f, handHeight * -0.2f, Align.bottom);
            } else {
                arrowIcon.setSize(handHeight * 0.9f, handHeight * 0.9f);
                arrowIcon.setOrigin(Align.center);
                arrowIcon.setPosition(centerGroup.getWidth() * 0.5f, handHeight * 0.05f, Align.bottom);
            }
            betLabel.setPosition(10,screenHeight - game.getAssets().getBaseSize() * 0.077f);
        }

        if (dialogGroup != null && cardsGroup != null) {
            layoutOverlay(screenWidth, screenHeight);

        }

        if (controller.isRanked)
            bannerGroup.setX((screenWidth - bannerGroup.getWidth()) * 0.5f);
        if (chipView != null)
            chipView.setX((screenWidth - chipView.getWidth()) * 0.5f);

        if (backGroup != null) {
            backGroup.setSize(screenWidth, screenHeight);
            winBanner.setPosition((screenWidth - winBanner.getWidth()) * 0.5f, (screenHeight - winBanner.getHeight()) * 0.5f);
        }
        if (controller != null) {
            if (controller.cardCounts != null) {
                // The loop variable counts hand cards, not players. handCards must hold at least
                // cardCounts[playerIndex] entries.
                for (int player = 0; player < controller.cardCounts[controller.playerIndex]; player++) {
                    controller.getCard(controller.handCards[player]).setScale(controller.cardScale);
                    controller.getCard(controller.handCards[player]).setPosition(getCardX(player, controller.cardCounts[controller.playerIndex], screenWidth), getCardY(player, controller.cardCounts[controller.playerIndex], screenWidth, screenHeight));
                }
            }
            if (controller.tableCards != null)
                for (int player = 0; player < controller.tableCardCount
                        ; player++) {
                    Actor card = controller.getCard(controller.tableCards[player]);
                    // shift so that the rotated card stays centred on its slot
                    float x_centering_offset = (float) (card.getWidth() * 0.5f * controller.sizeRatio * (1d - Math.cos(Math.toRadians(controller.tablePlacements[player].angle))) + card.getHeight() * 0.5f * controller.sizeRatio * Math.sin(Math.toRadians(controller.tablePlacements[player].angle)));
                    // The two offsets correct for the card turning about its bottom-left corner,
                    // keeping its centre on the slot. At angle 0 both are zero. At 90 degrees with
                    // width 100, height 140 and sizeRatio 0.5: x gets 25 + 35 = 60 and y gets 35 -
                    // 25 = 10.
                    float y_centering_offset = (float) (card.getHeight() * 0.5f * controller.sizeRatio * (1d - Math.cos(Math.toRadians(controller.tablePlacements[player].angle))) - card.getWidth() * 0.5f * controller.sizeRatio * Math.sin(Math.toRadians(controller.tablePlacements[player].angle)));

                    card.setScale(controller.sizeRatio);
                    card.setPosition((centerGroup.getWidth() - card.getWidth() * controller.sizeRatio) * 0.5f + controller.tablePlacements[player].offsetX + x_centering_offset,
                            (centerGroup.getHeight() - card.getHeight() * controller.sizeRatio) * 0.5f + controller.tablePlacements[player].offsetY + y_centering_offset);
                }
            if (controller.state == GameController.GAME_STATE.END_ROUND) {
                for (int player = 0; player < controller.playerCount; player++) {
                    if (controller.cardCounts[player] > 0 && player != controller.playerIndex) {
                        float offset;
                        if (game.getDisplay().isLandscape()) {
                            // Opponents' cards go in rows of three, and offset is the vertical
                            // step between rows. The guard keeps the divisor at least 1: more than
                            // 6 cards means count/3 - 1 >= 1, and more than 15 in portrait means
                            // >= 4. Example, landscape with 9 cards: step = -(cardHeight * 0.5 *
                            // dimScale) / 2.
                            offset = controller.cardCounts[player] > 6 ? -(controller.cardHeight * 0.5f * controller.dimScale) / (controller.cardCounts[player] / 3 - 1) : -controller.cardHeight * 0.5f * controller.dimScale;
                        } else {
                            offset = controller.cardCounts[player] > 15 ? -(controller.cardHeight * controller.dimScale) / (controller.cardCounts[player] / 3 - 1) : -controller.cardHeight * 0.5f * controller.dimScale * 1;
                        }
                        // Cards are found by the name player followed by the card index, e.g. "13"
                        // for player 1, card 3. Cards not found are skipped.
                        for (int j = 0; j < controller.cardCounts[player]; j++) {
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
            // The title sits 85% of a scaled card height above where the first card of a one-card
            // hand would be.
            float p0y = getCardY(0, 1, screenWidth, screenHeight);
            float y = p0y + controller.cardHeight * 0.85f * controller.cardScale;
            actionPanel.titleLabel.setWidth(screenWidth);
            actionPanel.titleLabel.setY(y);
        }
        if (chatWindow != null) {
            chatWindow.resize(screenWidth, screenHeight);
        }
        // The overlay is resized only while the chip panel is expanded.
        if (achievementsButton != null && actionPanel != null && actionPanel.chipPanel.expanded) {
            achievementsButton.resizeOverlay(screenWidth, screenHeight);
        }
        if (badges != null)
            positionBadges();
        reorderLayers();
    }

    /**
     * Stores the flag in controller.ready. Rotation and position are reset first so repeated calls
     * start from the same state. Each image flips by squashing its x scale to 0, swapping the
     * drawable, then scaling back, each half taking delay seconds.
     */
    void showDirection(boolean show, float delay) {
        controller.ready = show;
        directionTop.setRotation(0);
        background.setRotation(0);
        directionTop.setPosition(0, 0);
        background.setPosition(0, 0);

        if (game.getDisplay().isLandscape()) {
            // Width takes centerGroup's height because the -90 turn makes width the vertical
            // extent, and height keeps the image's aspect ratio.
            directionTop.setSize(centerGroup.getHeight(), directionTop.getHeight() * centerGroup.getHeight() / directionTop.getWidth());
            directionTop.setRotation(-90);
            directionTop.setOrigin(Align.center);
            // After a -90 turn about its centre the image's footprint is its height wide and its
            // width tall. This x puts that footprint's middle on the right edge of centerGroup,
            // and this y puts its lower edge at 0. setOrigin must follow setSize because
            // Align.center uses the current size.
            directionTop.setPosition(centerGroup.getWidth() - directionTop.getWidth() * 0.5f, directionTop.getWidth() * 0.5f - directionTop.getHeight() * 0.5f);


            background.setSize(directionTop.getWidth(), directionTop.getHeight());
            background.setRotation(-90);
            background.setOrigin(Align.center);
            // Same footprint rule as above, but x = -width/2 centres the turned background on
            // centerGroup's left edge.
            background.setPosition(background.getWidth() * -0.5f, background.getWidth() * 0.5f - background.getHeight() * 0.5f);


        } else {
            // Portrait: 1.2 times centerGroup's width with the aspect ratio kept. directionTop
            // sits at the top of centerGroup and the background at its bottom.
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
                            background.setDrawable(new TextureRegionDrawable(game.getAssets().getAtlas().findRegion("direction_bl")));
                        }
                    }),
                    Actions.scaleTo(1, 1, delay)
            ));
            directionTop.addAction(Actions.sequence(
                    Actions.scaleTo(0, 1, delay),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            directionTop.setDrawable(new TextureRegionDrawable(game.getAssets().getAtlas().findRegion("direction_tl")));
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
                            background.setDrawable(new TextureRegionDrawable(game.getAssets().getAtlas().findRegion("direction_br")));

                        }
                    }),
                    Actions.scaleTo(1, 1, delay)
            ));

            directionTop.addAction(Actions.sequence(
                    Actions.scaleTo(0, 1, delay),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            directionTop.setDrawable(new TextureRegionDrawable(game.getAssets().getAtlas().findRegion("direction_tr")));
                        }
                    }),
                    Actions.scaleTo(1, 1, delay)
            ));
        }
        directionTop.setVisible(true);
        background.setVisible(true);
    }


    /**
     * clear() drops any pending check, so only one is ever queued. The task fires after half of
     * greenTimer's frameCount in seconds. It then shows the hint only if place 0's blue or green
     * timer is running and at least halfway through.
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
                     if(game.getSoundSettings().soundOn) {
                         game.getSoundSettings().clickSound.play(0.5f);
                     }
                     actionPanel.arrowHint.clearActions();
                     actionPanel.arrowHint.setVisible(false);
                     actionPanel.arrowHint.setPosition(actionPanel.actionButton.getX() + (actionPanel.actionButton.getWidth() - actionPanel.arrowHint.getWidth()) * 0.5f,
                             actionPanel.getTop() + 20
                     );

                     // The position is set again when the action starts, but the moveTo target is
                     // taken from the position set just above: a 20-unit drop over dealSpeed
                     // seconds.
                     actionPanel.arrowHint.addAction(Actions.sequence(
                             Actions.run(new Runnable() {
                                 @Override
                                 public void run() {
                                     actionPanel.arrowHint.setPosition(actionPanel.actionButton.getX() + (actionPanel.actionButton.getWidth() - actionPanel.arrowHint.getWidth()) * 0.5f,
                                             actionPanel.getTop() + 20
                                     );
                                     actionPanel.arrowHint.setVisible(true);
                                     if(game.getSoundSettings().soundOn) {
                                         game.getSoundSettings().clickSound.play(0.5f);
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
                     if (game.getSoundSettings().vibrationOn) {
                         Gdx.input.vibrate(500);
                     }
                 }
             }
         }, places[0].greenTimer.frameCount*0.5f);
}


    /**
     * Calls setInfoShown only when the session does not already mark the info as hidden.
     */
    void hideInfoIfNeeded() {
        if(!game.getSession().infoHidden)
            game.setInfoShown(false,true);
    }


}
