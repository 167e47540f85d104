package app.game.screen;

import app.widgets.AvatarLoader;
import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.pelmelin.MainGame;
import com.pelmelin.game101.controllers.GameController;
import com.pelmelin.game101.utils.Card;
import com.pelmelin.game101.utils.RSTGamePlace;
import com.pelmelin.utils.LabelCompositeButton;
import com.pelmelin.utils.RSTUserGroup;
import app.games.BottomBar;
import app.games.MainMenu;
import app.network.JsonCallback;
import y4.FriendEntry;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

public class GameScreen implements Screen {

    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    public GameController controller;
    public long gameId = -1L;

    boolean paused = false;
    boolean paused2 = false;
    int turnCount = 1;
    Timer delayTimer;
    RSTGamePlace[] places;
    public BottomBar actionPanel;
    public boolean cameFromLobby = false;

    Table friendsTable;
    Group rowArea;

    ScaledLabel timerLabel;
    public ScaledLabel scoreLabel;
    public ScaledLabel errorLabelTop;
    public ScaledLabel statusLabel;
    Card deckCard;
    ScaledLabel infoLabel;
    Group avatarGroup;
    ScaledLabel moneyLabel, messageLabel;
    Image avatarFrame;
    Group centerGroup;
    Image directionTop, directionBottom, arrowIcon;
    ScaledLabel betLabel;
    Group cardGroup;
    ScaledLabel[] playerLabels;
    public float bottomY;
    float handHeight;
    Image championBackground;
    JSONObject pendingData = null;

    public Group dialogGroup;
    Group overlayGroup;
    Image avatarImage;
    String message2 = "";

    public MainMenu chatWindow;
    LabelCompositeButton chipView;
    Timer refreshTimer;
    ScaledLabel coinLabel;
    Image frameImage, arrowImage;
    ScaledLabel hintLabel;


    void buildTable() {
        deckCard = new Card(-1, controller);
        deckCard.setScale(controller.handScale);
        deckCard.setSize(deckCard.getWidth() * controller.handScale, deckCard.getHeight() * controller.handScale);
        deckCard.setPosition(deckCard.getWidth() * 0.2f, bottomY + (handHeight - deckCard.getHeight()) * 0.5f);
        // In compact layouts the deck's bottom edge sits at mid-height of the hand strip instead
        // of being vertically centred in it.
        if (game.layout().isCompact())
            deckCard.setY(bottomY + handHeight * 0.5f);
        deckCard.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // The deck click is forwarded to the action panel only while the current player's
                // trickOrder entry is 6. In every other state, tapping the deck does nothing.
                if (deckCard.isVisible() && controller != null && controller.trickOrder[controller.currentPlayer] == 6)
                    actionPanel.clickListener.clicked(event, x, y);
            }
        });
        game.stage.addActor(deckCard);


        // The label starts with the turn timeout and sits just above the deck, 5% of the card's
        // height clear of its top.
        infoLabel = new ScaledLabel("" + controller.turnTimeout, game.assets().font(), 0.25f, Touchable.disabled,
                deckCard.getWidth(), deckCard.getHeight() * 0.2f, Align.bottom,
                deckCard.getX(), deckCard.getTop() + deckCard.getHeight() * 0.05f);
        game.stage.addActor(infoLabel);

        avatarGroup = new Group();
        avatarFrame = new Image(game.assets().gameAtlas().findRegion("dollar_above_the_avatar"));
        // The frame is scaled to the deck card's width while keeping the region's aspect ratio.
        avatarFrame.setSize(deckCard.getWidth(), avatarFrame.getHeight() * deckCard.getWidth() / avatarFrame.getWidth());
        avatarFrame.setPosition(0, 0);

        moneyLabel = new ScaledLabel(game.formatMoney(controller.lastUpdate), game.assets().shadowFont(), 0.22f, Touchable.disabled,
                avatarFrame.getWidth(), avatarFrame.getHeight(), Align.center, 0, avatarFrame.getY());

        messageLabel = new ScaledLabel(game.formatMoney(controller.lastUpdate), game.assets().font(), 0.22f, Touchable.disabled,
                avatarFrame.getWidth(), avatarFrame.getHeight(), Align.center, -2, avatarFrame.getY() + 2);

        avatarGroup.setSize(avatarFrame.getWidth(), avatarFrame.getHeight());
        avatarGroup.setPosition(deckCard.getX(), deckCard.getY() - avatarGroup.getHeight() - deckCard.getWidth() * 0.15f);
        avatarGroup.addActor(avatarFrame);
        // messageLabel is added before moneyLabel and offset by (-2, +2), so it draws underneath
        // as a displaced copy of the same amount.
        avatarGroup.addActor(messageLabel);
        avatarGroup.addActor(moneyLabel);
        avatarGroup.setVisible(false);
        avatarGroup.setZIndex(deckCard.getZIndex() - 1);
        game.stage.addActor(avatarGroup);

        centerGroup = new Group();
        // The centre strip is the layout width minus three deck-card widths, centred on the actual
        // screen width.
        centerGroup.setSize(game.assets().width() - 3 * deckCard.getWidth(), handHeight);
        centerGroup.setPosition((game.assets().screenWidth() - centerGroup.getWidth()) * 0.5f, bottomY);
        game.stage.addActor(centerGroup);

        directionTop = new Image(game.assets().gameAtlas().findRegion("direction_tl"));
        // The direction image is 1.2 times the strip width with its aspect ratio kept; the bottom
        // image copies that size.
        directionTop.setSize(centerGroup.getWidth() * 1.2f, directionTop.getHeight() * 1.2f * centerGroup.getWidth() / directionTop.getWidth());
        directionTop.setPosition((centerGroup.getWidth() - directionTop.getWidth()) * 0.5f, centerGroup.getHeight() - directionTop.getHeight());
        directionTop.setVisible(false);
        directionTop.setTouchable(Touchable.disabled);
        centerGroup.addActor(directionTop);

        directionBottom = new Image(game.assets().gameAtlas().findRegion("direction_bl"));
        directionBottom.setSize(directionTop.getWidth(), directionTop.getHeight());
        directionBottom.setPosition((centerGroup.getWidth() - directionBottom.getWidth()) * 0.5f, 0);
        directionBottom.setVisible(false);
        directionBottom.setTouchable(Touchable.disabled);
        centerGroup.addActor(directionBottom);

        arrowIcon = new Image(game.assets().gameAtlas().findRegion("arrow"));
        arrowIcon.setSize(handHeight * 0.9f, handHeight * 0.9f);
        // A centre origin makes later rotations of the arrow turn it in place.
        arrowIcon.setOrigin(Align.center);
        arrowIcon.setPosition(centerGroup.getWidth() * 0.5f, handHeight * 0.05f, Align.bottom);
        arrowIcon.setVisible(false);
        arrowIcon.setTouchable(Touchable.disabled);
        centerGroup.addActor(arrowIcon);

        // Both sort flags are read from preferences before the tap handler below can change them.
        controller.sortByRank = game.assets().prefs().getBoolean("valueSort", false);
        controller.reversed = game.assets().prefs().getBoolean("turnSort", false);

        // tapping near the right screen edge cycles the hand sort order
        overlayGroup = new Group();
        overlayGroup.setSize(100, deckCard.getY() - bottomY);
        overlayGroup.setPosition(0, deckCard.getY() - overlayGroup.getHeight() * 1.2f);
        overlayGroup.setColor(Color.RED);

        overlayGroup.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true claims the touch; without it touchUp would never be delivered to
                // this listener.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Each tap steps through four sort states, in the order none, reversed, rank,
                // rank+reversed, then back to none. The step is skipped when the current player's
                // hand is empty or paused2 is set.
                try {
                    if (controller.handCounts[controller.currentPlayer] > 0 &&
                            Gdx.input.getX() > game.assets().screenWidth() - 100 && !paused2) {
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

                        // Restacks the hand from z-index 27 upward in sortedHand order, so each
                        // later card draws over the one before it after re-sorting.
                        int zIndex = 27;
                        for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++)
                            controller.getCard(controller.sortedHand[i]).setZIndex(zIndex++);

                        for (int i = 0; i < controller.handCounts[controller.currentPlayer]; i++) {
                            Actor card = controller.getCard(controller.sortedHand[i]);
                            // The angle index counts down (count - i) while the position index
                            // counts up (i). A hand of 5 passes angle indices 5..1 against
                            // positions 0..4. All cards move and rotate together over 0.3 s.
                            card.addAction(Actions.parallel(Actions.rotateTo(getCardAngle(controller.handCounts[controller.currentPlayer] - i, controller.handCounts[controller.currentPlayer]), 0.3f),
                                    Actions.moveTo(getCardX(i, controller.handCounts[controller.currentPlayer], game.assets().screenWidth()),
                                            getCardY(i, controller.handCounts[controller.currentPlayer], game.assets().screenWidth(), game.assets().screenHeight()), 0.3f)));
                        }

                        // Puts the action panel at the first z-index after the last card, keeping
                        // it above the whole hand.
                        actionPanel.setZIndex(zIndex);

                        // сохраняем оба флага сортировки
                        game.assets().prefs().putBoolean("turnSort", controller.reversed);
                        game.assets().prefs().putBoolean("valueSort", controller.sortByRank);
                        game.assets().prefs().flush();
                    }
                } catch (Exception e) { }
            }
        });
        game.stage.addActor(overlayGroup);

        betLabel = new ScaledLabel("300", game.assets().font(), 0.25f, Touchable.disabled,
                game.assets().width() * 0.3f, game.assets().width() * 0.07f, Align.left,
                10, game.assets().screenHeight() - game.assets().width() * 0.077f);
        betLabel.setVisible(false);
        game.stage.addActor(betLabel);
    }

    /**
     * Counts visible EMPTY places among indices 1..5 only; index 0 is never counted. Returns 0
     * when places is null.
     */
    int countEmptySeats() {
        int seats = 0;
        if (places != null)
            for (int i = 1; i < 6; i++)
                if (places[i] != null && places[i].type.equals(RSTGamePlace.PLACE_TYPE.EMPTY) && places[i].isVisible())
                    seats++;
        return seats;
    }

    public JsonCallback gameListener = new JsonCallback() {
        @Override
        public void onResult(String command, JSONObject data) {
            // Every result, whatever the command, refreshes the timer.
            updateTimer();
        }
    };

    public void refreshFriendList(long time) {
        if (friendsTable != null)
            friendsTable.clear();
        populateFriendList();
    }

    void showLoading() {
        // Clearing the stage drops every actor built in buildTable, so the table has to be rebuilt
        // after loading.
        game.stage.clear();
        if (cameFromLobby) {
            championBackground = new Image(game.atlas.findRegion("bg_champ"));
            championBackground.setSize(game.assets().width() * 1.1f, game.assets().height() * 1.1f);
            game.stage.addActor(championBackground);
        } else {
            game.stage.addActor(game.assets().background());
            // Background goes to index 0 and its overlay to 1 so the spinner and later actors draw
            // above them.
            game.assets().background().setZIndex(0);

            game.stage.addActor(game.assets().backgroundOverlay());
            game.assets().backgroundOverlay().setZIndex(1);
        }
        avatarImage = new Image(game.assets().gameAtlas().findRegion("progress"));
        avatarImage.setSize(game.assets().width() * 0.1f, game.assets().width() * 0.1f);
        avatarImage.setPosition((game.assets().screenWidth() - avatarImage.getWidth()) * 0.5f, (game.assets().screenHeight() - avatarImage.getHeight()) * 0.5f);
        game.stage.addActor(avatarImage);
        avatarImage.setOrigin(avatarImage.getWidth() * 0.5f, avatarImage.getHeight() * 0.5f);
        // Spins the loader at a steady 360 degrees per second: 120*60*60 = 432000 degrees over
        // 120*10 = 1200 s, i.e. twenty minutes of one turn per second.
        avatarImage.addAction(Actions.rotateTo(120 * 60 * 60, 120 * 10));
        if (actionPanel != null) {
            actionPanel.remove();
            actionPanel = null;
        }
        if (places != null) {
            // All six places must be non-null here; the loop dereferences each one before clearing
            // it.
            for (int i = 0; i < 6; i++) {
                places[i].remove();
                places[i] = null;
            }
            places = null;
        }
    }

    public void populateFriendList() {
        // Builds nothing until both the table and rowArea exist, since slot sizes derive from
        // rowArea.
        if (friendsTable != null && rowArea != null) {
            friendsTable.clear();
            for (Long userId : (Set<Long>) game.userGroups.users.keySet()) {
                FriendEntry entry = (FriendEntry) game.userGroups.users.get(userId);
                // Only entries of type FRIEND get a row; other users in userGroups are skipped.
                if (entry.userType.equals(RSTUserGroup.USER_TYPE.FRIEND)) {
                    Group friendSlot = new Group();
                    friendSlot.setSize(rowArea.getWidth() * 0.86f, rowArea.getHeight() * 0.15f);

                    Image shadowImage = new Image(game.assets().uiAtlas().findRegion("ava_88x88_with_shadow"));
                    shadowImage.setSize(friendSlot.getHeight() * 0.85f, friendSlot.getHeight() * 0.85f);
                    shadowImage.setPosition(friendSlot.getHeight() * 0.07f, friendSlot.getHeight() * 0.08f);

                    friendSlot.addActor(shadowImage);

                    Image userAvatar = new Image(game.assets().uiAtlas().findRegion("ava_default_rounded"));
                    // A cached avatar is shown at once. Otherwise the default image stays until
                    // AvatarLoader replaces it, and no load starts for an empty URL.
                    if (game.avatars().has(entry.avatarUrl, true))
                        userAvatar.setDrawable(game.avatars().get(entry.avatarUrl, true).getDrawable());
                    userAvatar.setSize(friendSlot.getHeight() * 0.7f, friendSlot.getHeight() * 0.7f);
                    // Centres the 0.7-high avatar inside the 0.85-high shadow: half the 0.15
                    // difference (0.075) is added to the shadow's 0.07/0.08 offsets.
                    userAvatar.setPosition(friendSlot.getHeight() * 0.07f + friendSlot.getHeight() * 0.075f,
                            friendSlot.getHeight() * 0.08f + friendSlot.getHeight() * 0.075f);
                    userAvatar.setName(entry.name);
                    friendSlot.addActor(userAvatar);
                    if (!entry.avatarUrl.isEmpty() && !game.avatars().has(entry.avatarUrl, true)) {
                        AvatarLoader loader = new AvatarLoader(userAvatar, true, false);
                        loader.load(entry.avatarUrl);
                    }

                    Label userName = new Label(entry.name, game.assets().labelStyle());
                    userName.setFontScale(game.metrics().fontScale * 0.2f);
                    userName.setSize(friendSlot.getWidth() * 0.65f, friendSlot.getHeight() * 0.65f);
                    userName.setPosition(userAvatar.getRight() + friendSlot.getHeight() * 0.07f, friendSlot.getHeight() * 0.05f);
                    userName.setEllipsis(true);
                    friendSlot.addActor(userName);

                    TextureRegionDrawable addButton = new TextureRegionDrawable(game.assets().uiAtlas().findRegion("game_button_add_red"));
                    TextureRegionDrawable addButton2 = new TextureRegionDrawable(game.assets().uiAtlas().findRegion("game_button_add_red_press"));
                    Image addIcon = new Image(addButton);
                    addIcon.setSize(friendSlot.getHeight() * 0.8f, friendSlot.getHeight() * 0.8f);
                    addIcon.setPosition(friendSlot.getWidth() - addIcon.getWidth() * 1.1f, friendSlot.getHeight() * 0.1f);
                    friendSlot.addActor(addIcon);

                    // The capture listener swaps the pressed look on touch and restores it on
                    // release, before the click listener runs.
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

                    friendSlot.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            addIcon.setDrawable(new TextureRegionDrawable(game.assets().uiAtlas().findRegion("game_button_red_check")));
                            // After one tap the row shows a check and stops taking input, so each
                            // rebuilt list sends at most one invite per friend.
                            friendSlot.setTouchable(Touchable.disabled);
                            try {
                                JSONObject request = new JSONObject();
                                request.put("user_id", entry.userId);
                                game.connection().send("invite_to_game", request);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // The slot is named with the user id so it can be looked up by id later.
                    friendSlot.setName("" + entry.userId);
                    friendsTable.add(friendSlot).colspan(1);
                    friendsTable.row();
                }
            }
        }
    }

    void showHints(JSONObject hintData) {
        hintLabel.setText("");
        hintLabel.setVisible(false);
        arrowImage.setVisible(false);
        frameImage.setVisible(false);

        // The "showHints" preference only controls the text label; the suit frame and arrow are
        // shown regardless.
        boolean showHint = game.assets().prefs().getBoolean("showHints", true);
        // 1) Direction change
        if (hintData.has("r")) {
            hintLabel.setText(game.texts().translate("Direction change") + "\n\n");
            hintLabel.setVisible(showHint);
        }

        // 2) Player takes cards
        int takeCount = hintData.optInt("t");
        if (takeCount > 0) {
            hintLabel.setText(hintLabel.getText()
                    + game.texts().translate("Take n") + " " + hintData.optInt("t") + " " + getCardsLabel(hintData.optInt("t")) + "\n\n");
            if (hintData.has("sv")) {
                hintLabel.setText(hintLabel.getText()
                        + game.texts().translate("Play same value") + "\n\n");
            } else if (hintData.has("a")) {
                hintLabel.setText(hintLabel.getText()
                        + game.texts().translate("Play from hand") + "\n\n");
            } else {
                hintLabel.setText(hintLabel.getText()
                        + game.texts().translate("Play from hand") + "\n\n");
            }
            hintLabel.setVisible(showHint);
        } else if (!hintData.has("ps")) {
            hintLabel.setText(hintLabel.getText()
                    + game.texts().translate("Skip") + "\n\n");
            hintLabel.setText(hintLabel.getText()
                    + game.texts().translate("Play from hand") + "\n\n");
            hintLabel.setVisible(showHint);
        }

        // 3) Suit change
        if (hintData.has("s") && !hintData.has("ps")) {
            hintLabel.setText(hintLabel.getText()
                    + game.texts().translate("Suit change") + "\n\n");
            hintLabel.setVisible(showHint);
            int suitId = hintData.optInt("s");
            // Only suit ids 0..3 change the frame image. Any other value keeps the previous
            // drawable but still makes the frame visible.
            switch (suitId) {
                case 0:
                    frameImage.setDrawable(
                            new TextureRegionDrawable(game.assets().uiAtlas().findRegion("btn_search_games_press"))
                    );
                    break;
                case 1:
                    frameImage.setDrawable(
                            new TextureRegionDrawable(game.assets().uiAtlas().findRegion("btn_create_game_press"))
                    );
                    break;
                case 2:
                    frameImage.setDrawable(
                            new TextureRegionDrawable(game.assets().uiAtlas().findRegion("btn_private_games_press"))
                    );
                    break;
                case 3:
                    frameImage.setDrawable(
                            new TextureRegionDrawable(game.assets().uiAtlas().findRegion("btn_profile_press"))
                    );
                    break;

            }
            arrowImage.setVisible(true);
            frameImage.setVisible(true);
        } else if (hintData.has("ps")) {
            hintLabel.setText(hintLabel.getText()
                    + game.texts().translate("Pick suit") + "\n\n");
            hintLabel.setVisible(showHint);
        }
    }

    /**
     * Maps a slot in 0..24 to a slot index: 0..4 become 16..20, and 9, 14, 19 and 24 become
     * 21..24. The runs 5..8, 10..13, 15..18 and 20..23 fill 0..15 in order, so 12 gives 6 and 22
     * gives 14. Every input outside 0..24 also yields 0, the same result as 5.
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
