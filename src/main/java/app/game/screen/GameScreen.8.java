package app.game.screen;

import app.widgets.AvatarLoader;
import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.pelmelin.MainGame;
import com.pelmelin.game101.controllers.GameController;
import com.pelmelin.game101.utils.Card;
import com.pelmelin.game101.utils.RSTGamePlace;
import com.pelmelin.utils.LabelCompositeButton;
import org.json.JSONException;
import org.json.JSONObject;
import app.games.BottomBar;
import app.games.ResultOverlay;

public class GameScreen implements Screen {
    Image[] badges;
    public ScaledLabel scoreLabel;
    public ScaledLabel errorLabelTop;
    public ScaledLabel hintLabel;
    int dealerPosition;
    Group cardGroup;
    long lastDealTime;
    Group overlayGroup;
    ScaledLabel footerLabel;
    public Group dialogGroup;
    Group bannerGroup;
    LabelCompositeButton chipView;
    Group backGroup;
    Group friendsGroup;
    Table friendsTable;
    ScrollPane friendsScroll;
    Group coinGroup;
    ScaledLabel messageLabel;
    ScaledLabel headerBar;
    ScaledLabel scoreLabel2;
    ScaledLabel bottomLabel;
    ScaledLabel coinIcon;
    Group bonusGroup;
    ScaledLabel captionLabel;
    Image shadowImage;
    public GameController controller;
    public ResultOverlay achievementsButton;
    ScaledLabel noticeLabel;
    Image avatarImage;
    public BottomBar actionPanel;
    RSTGamePlace[] places;
    ScaledLabel[] seatLabels;
    Card deckCard;
    ScaledLabel infoLabel;
    Group avatarGroup;
    Group centerGroup;
    Image glowImage;
    public long gameId = -1L;
    boolean initialized = false;
    String pendingMessage = "";
    JSONObject pendingJson = null;
    int turnCount = 1;
    float delaySeconds = 1.5f;
    boolean hasSelection = false;
    String selectedShirtId = "shirt_classic";
    boolean autoPlayPending = false;
    MainGame game = (MainGame) Gdx.app.getApplicationListener();

    /**
     * Only seat labels 1 to 5 are touched, and index 0 never is.
     */
    void setSeatsVisible(boolean visible) {
        for (int i = 1; i < 6; i++) {
            this.seatLabels[i].setVisible(visible);
        }
        // By player count, 2 hides seats 1, 2, 4 and 5, 3 hides 1, 3 and 5, 4 hides 2 and 4, and 5
        // hides 3. Other counts hide none.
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
        int i3 = 1;
        while (i3 < 6) {
            this.seatLabels[i3].setVisible(visible);
            i3++;
        }
    }

    void reconnectIfNeeded() {
        if (!this.game.getConnection().connected) {
            this.game.reconnect(true, true);
        }
    }

    public void setInteractive(boolean z) {
        this.autoPlayPending = z;
    }

    void updateShirtSlot(final JSONObject shirt, final int userIndex, final JSONObject player, final boolean visible) {
        if (shirt == null) {
            return;
        }
        // With the "Always my shirt" preference on, badges are left untouched and only the current
        // player's shirt replaces the card back.
        if (this.game.getAssets().getPreferences().getBoolean("Always my shirt", false)) {
            // Only the local player's shirt is applied to the card backs
            if (userIndex == this.controller.currentPlayer) {
                // Low-resolution devices load the half-size "@0_5x" image.
                String str = this.game.getAssets().isLowResolution() ? "shirt@0_5x" : "shirt";
                try {
                    // The second argument generates mipmaps, which the MipMap minification filter
                    // below needs.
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
                    this.badges[placeIndex].addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            GameScreen.this.hasSelection = true;
                            GameScreen.this.selectedShirtId = shirt.optString("id");
                            GameScreen.this.dealerPosition = userIndex;
                            GameScreen.this.lastDealTime = player.optLong("id");
                            GameScreen.this.glowImage.setVisible(false);
                            GameScreen.this.glowImage.addAction(Actions.scaleTo(1.0f, 1.0f));
                            // The glow is offset by half the badge's size toward the lower left of
                            // the badge.
                            GameScreen.this.glowImage.setPosition(GameScreen.this.badges[placeIndex].getX() - (GameScreen.this.badges[placeIndex].getWidth() * 0.5f), GameScreen.this.badges[placeIndex].getY() - (GameScreen.this.badges[placeIndex].getHeight() * 0.5f));
                            GameScreen.this.glowImage.setName("" + placeIndex);
                            // The glow takes the badge's z-index and the badge moves one above it,
                            // so the badge draws over its glow.
                            GameScreen.this.glowImage.setZIndex(GameScreen.this.badges[placeIndex].getZIndex());
                            GameScreen.this.badges[placeIndex].setZIndex(GameScreen.this.badges[placeIndex].getZIndex() + 1);
                            GameScreen.this.glowImage.setVisible(true);
                            GameScreen.this.badges[placeIndex].addAction(Actions.scaleTo(1.1f, 1.1f, 0.1f));
                            GameScreen.this.glowImage.addAction(Actions.scaleTo(1.1f, 1.1f, 0.1f));
                            // Every other badge shrinks back to normal size, so only one badge
                            // looks selected.
                            for (int i2 = 0; i2 < 6; i2++) {
                                if (i2 != placeIndex) {
                                    GameScreen.this.badges[i2].addAction(Actions.scaleTo(1.0f, 1.0f, 0.1f));
                                }
                            }
                            String str2 = GameScreen.this.game.getAssets().isLowResolution() ? "shirt@0_5x" : "shirt";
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
                    // Badges are shown only when more than one player has a leveled shirt. A
                    // "shirt_classic" badge is never made visible here.
                    if (countLeveledPlayers() > 1) {
                        if (!"shirt_classic".equals(this.badges[placeIndex].getName())) {
                            this.badges[placeIndex].setVisible(true);
                        }
                        // Badges that appear for the first time slide in from below their seat
                        for (int i2 = 1; i2 < 6; i2++) {
                            // Badges with an empty name are skipped, so only seats that already
                            // received a shirt take part.
                            if (!this.badges[i2].getName().isEmpty() && !this.badges[i2].isVisible() && !"shirt_classic".equals(this.badges[i2].getName())) {
                                this.badges[i2].addAction(Actions.sequence(Actions.moveTo(this.badges[i2].getX(), this.places[i2].getY() - this.badges[i2].getHeight()), Actions.moveTo(this.badges[i2].getX(), this.badges[i2].getY(), 0.2f)));
                                this.badges[i2].setVisible(true);
                            }
                        }
                        this.badges[0].setVisible(true);
                    }
                    if (this.hasSelection) {
                        int selected = 0;
                        // Keeps the last visible badge that carries the selected shirt id.
                        for (int i4 = 0; i4 < 6; i4++) {
                            if (this.selectedShirtId.equals(this.badges[i4].getName()) && this.badges[i4].isVisible()) {
                                selected = i4;
                            }
                        }
                        // Prefer the badge of the player whose shirt was chosen
                        for (int i5 = 0; i5 < 6; i5++) {
                            // A badge whose seat belongs to the player stored in lastDealTime wins
                            // over the plain id match from the loop above. If neither loop
                            // matches, badge 0 stays selected.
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
                                // The glow waits 0.2 s, the same time newly shown badges take to
                                // slide into place, before it appears and the chosen badge grows
                                // to 1.1×.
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
                // A shirt without a level hides the badge but still records its id, which the
                // slide-in and selection loops compare against.
                this.badges[placeIndex].setVisible(false);
                this.badges[placeIndex].setName(shirt.optString("id"));
            }
            // This also runs when building the badge threw, because that exception is dropped.
            updateShirt(visible);
        }
        // Both branches end with the deck card drawn as a card back. A null shirt returns before
        // this and changes nothing.
        this.deckCard.setViewType(Card.CARD_VIEW_TYPE.BACKGROUND);
    }

    // Stacks all layers from the background up to the global overlays.
    public void reorderLayers() {
        // Each actor gets the next z-index in turn, so its place in this method decides what draws
        // over what, and later actors draw on top. Null members are skipped without using up an
        // index.
        this.game.getAssets().getBackgroundImage().setZIndex(0);
        this.game.getAssets().getBackgroundShade().setZIndex(1);
        this.avatarImage.setZIndex(2);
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
            // Hand cards are stacked in sortedHand order, up to the current player's hand count.
            // Slots holding -1 are skipped and take no index.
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
        // These four labels are not null-checked, so they must exist before this runs. They take
        // four consecutive indices.
        this.errorLabelTop.setZIndex(zIndex);
        this.scoreLabel.setZIndex(zIndex + 1);
        this.hintLabel.setZIndex(zIndex + 2);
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
        // dialogGroup is placed a second time here, so it ends up above the badges and backGroup.
        if (this.dialogGroup != null) {
            this.dialogGroup.setZIndex(zIndex);
            zIndex++;
        }
        if (this.game.getAssets().getPopup() != null) {
            this.game.getAssets().getPopup().setZIndex(zIndex);
            zIndex++;
        }
        if (this.achievementsButton != null) {
            this.achievementsButton.setZIndex(zIndex);
            zIndex++;
        }
        if (this.game.dialogOverlay != null) {
            this.game.dialogOverlay.setZIndex(zIndex);
            zIndex++;
        }
        if (this.game.toastActor != null) {
            this.game.toastActor.setZIndex(zIndex);
        }
        // When continuous rendering is off, this redraws the new order without waiting for input.
        Gdx.graphics.requestRendering();
    }

    void showWait(boolean z) {
        this.hintLabel.clearActions();
        this.hintLabel.setVisible(true);
        // The hint label shows at once, and the HintTimerTask runs after delaySeconds, which is
        // 1.5 s unless changed.
        Timer.schedule(new HintTimerTask(this, z), this.delaySeconds);
    }

    public void showError(int errorCode) {
        String message = this.game.getLocalization().translate("You can`t do in that way");
        // Codes 1 to 11 have their own text. Zero, negative codes and codes of 12 or more use the
        // generic message.
        if (errorCode > 0 && errorCode < 12) {
            message = this.game.getLocalization().translate("game error " + errorCode);
        }
        this.errorLabelTop.setText(message);
        // An index past the last child moves the label to the top of its parent.
        this.errorLabelTop.setZIndex(1000);
        this.errorLabelTop.setVisible(true);
        // Clearing stops an earlier fade, and fadeIn(0) restores full alpha so a repeated error
        // shows at once. The message holds for 1 s and then fades over 0.2 s.
        this.errorLabelTop.clearActions();
        this.errorLabelTop.addAction(Actions.sequence(Actions.fadeIn(0.0f), Actions.delay(1.0f, Actions.fadeOut(0.2f))));
        this.scoreLabel.setText(message);
        this.scoreLabel.setZIndex(1000);
        this.scoreLabel.setVisible(true);
        this.scoreLabel.clearActions();
        this.scoreLabel.addAction(Actions.sequence(Actions.fadeIn(0.0f), Actions.delay(1.0f, Actions.fadeOut(0.2f))));
    }

    void hideOverlay() {
        this.avatarImage.setVisible(false);
        this.avatarImage.clearActions();
        this.avatarImage.remove();
    }

    String getCardsLabel(int count) {
        // A count of 0 or 1 gives "card", 2 to 4 gives "card2", and 5 or more gives "cards". For
        // example, 3 gives "card2".
        return count < 2 ? this.game.getLocalization().translate("card") : count < 5 ? this.game.getLocalization().translate("card2") : this.game.getLocalization().translate("cards");
    }

    /**
     * Expects six places, with indices 0 to 5.
     */
    public void resetPlaces() {
        if (this.places != null) {
            for (int i = 0; i < 6; i++) {
                this.places[i].clearPlayer();
            }
        }
    }

    public void addFriend(final JSONObject notification) {
        // Only notifications of kind "FRIEND" add a row. The "user" object is then read without a
        // null check.
        if (notification == null || this.friendsTable == null || this.friendsGroup == null || !notification.optString("kind").equals("FRIEND")) {
            return;
        }
        final int userId = notification.optJSONObject("user").optInt("id");
        Array children = this.friendsTable.getChildren();
        boolean isNew = true;
        // Rows are named by user id, so a user already in the table is not added twice.
        for (int i = 0; i < children.size; i++) {
            if (((Actor) children.get(i)).getName().equals("" + userId)) {
                isNew = false;
            }
        }
        if (isNew) {
            final Group group = new Group();
            group.setSize(this.friendsGroup.getWidth() * 0.86f, this.friendsGroup.getHeight() * 0.15f);
            Image avatarFrame = new Image(this.game.getAssets().getCommonAtlas().findRegion("ava_88x88_with_shadow"));
            avatarFrame.setSize(group.getHeight() * 0.85f, group.getHeight() * 0.85f);
            avatarFrame.setPosition(group.getHeight() * 0.07f, group.getHeight() * 0.08f);
            group.addActor(avatarFrame);
            final Image avatarIcon = new Image(this.game.getAssets().getCommonAtlas().findRegion("ava_default_rounded"));
            avatarIcon.setSize(group.getHeight() * 0.7f, group.getHeight() * 0.7f);
            avatarIcon.setPosition((group.getHeight() * 0.07f) + (group.getHeight() * 0.075f), (group.getHeight() * 0.08f) + (group.getHeight() * 0.075f));
            group.addActor(avatarIcon);
            String avatarUrl = notification.optJSONObject("user").optString("avatar");
            avatarIcon.setName(avatarUrl);
            // A cached avatar is used at once, and a non-empty URL that is not cached yet is
            // loaded into the icon. An empty URL keeps the default picture.
            if (this.game.getAvatarCache().contains(avatarUrl, true)) {
                avatarIcon.setDrawable(this.game.getAvatarCache().get(avatarUrl, true).getDrawable());
            }
            if (!avatarUrl.isEmpty() && !this.game.getAvatarCache().contains(avatarUrl, true)) {
                new AvatarLoader(avatarIcon, true, false).load(avatarUrl);
            }
            Label label = new Label(notification.optJSONObject("user").optString("name"), this.game.getAssets().getLabelStyle());
            label.setFontScale(this.game.getDisplay().scale * 0.2f);
            label.setHeight(group.getHeight() * 0.65f);
            label.setPosition(avatarIcon.getRight() + (group.getHeight() * 0.07f), group.getHeight() * 0.05f);
            group.addActor(label);
            final TextureRegionDrawable addDrawable = new TextureRegionDrawable(this.game.getAssets().getCommonAtlas().findRegion("game_button_add_red"));
            final TextureRegionDrawable pressedDrawable = new TextureRegionDrawable(this.game.getAssets().getCommonAtlas().findRegion("game_button_add_red_press"));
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
            group.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    addButton.setDrawable(new TextureRegionDrawable(GameScreen.this.game.getAssets().getCommonAtlas().findRegion("game_button_red_check")));
                    // Disabling the row after the first click means the invite is sent only once.
                    // The check mark stays even if building the request fails.
                    group.setTouchable(Touchable.disabled);
                    try {
                        JSONObject request = new JSONObject();
                        request.put("user_id", userId);
                        GameScreen.this.game.getConnection().send("invite_to_game", request);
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
        if (this.controller == null || this.actionPanel == null) {
            return;
        }
        // In the START state the label shows serverTime minus endTime. In any other state it shows
        // serverTime as is.
        if (this.controller.state == GameController.GAME_STATE.START) {
            this.actionPanel.statusPanel.timeLabel.setText(this.game.formatTime(this.game.getConnection().serverTime - this.controller.endTime));
        } else {
            this.actionPanel.statusPanel.timeLabel.setText(this.game.formatTime(this.game.getConnection().serverTime));
        }
    }

    void playSkipAnimation(final int placeIndex) {
        final Image image = new Image(this.game.getAssets().getGameAtlas().findRegion("skip"));
        // The icon is square, with a side of 0.8 of the center group's width.
        image.setSize(this.centerGroup.getWidth() * 0.8f, this.centerGroup.getWidth() * 0.8f);
        // Origin 1 is the center, so later scaling keeps the icon centered. Alignment 12 places it
        // by its bottom-left corner.
        image.setOrigin(1);
        image.setVisible(false);
        image.setPosition(this.centerGroup.getX() + ((this.centerGroup.getWidth() - image.getWidth()) * 0.5f), this.centerGroup.getY() + ((this.centerGroup.getHeight() - image.getHeight()) * 0.5f), 12);
        this.game.stage.addActor(image);
        // The new icon is added on top of the stage, so overlays that are showing are raised above
        // it again.
        if (this.game.getAssets().getPopup().isVisible()) {
            this.game.getAssets().getPopup().setZIndex(1000);
        }
        if (this.achievementsButton != null && this.actionPanel != null && this.actionPanel.statusPanel.expanded) {
            this.achievementsButton.setZIndex(1000);
        }
        if (this.dialogGroup.isVisible()) {
            this.dialogGroup.setZIndex(1000);
        }
        if (this.game.stage.getRoot().findActor("achievements") != null) {
            this.game.stage.getRoot().findActor("achievements").setZIndex(1000);
        }
        // This scale makes the icon 1.4× the avatar's width. An avatar 100 wide and an icon 200
        // wide give 0.7. The icon fades in over 0.2 s while moving and scaling for 0.4 s, holds
        // for 0.8 s, then grows to 1.5× that scale and fades out in 0.08 s before it is removed.
        // That is about 1.28 s in all.
        float width = (this.places[placeIndex].avatar.getWidth() * 1.4f) / image.getWidth();
        if (this.game.getSoundManager().soundEnabled) {
            ((Sound) this.game.getSoundManager().sounds.get(1)).play();
        }
        // Fly the icon from the table center onto the player's avatar, then pop it away
        image.addAction(Actions.sequence(Actions.alpha(0.0f, 0.0f), Actions.run(new Runnable() {
            @Override
            public void run() {
                image.setVisible(true);
            }
        }), Actions.parallel(Actions.alpha(1.0f, 0.2f), Actions.scaleTo(width, width, 0.4f), Actions.moveTo(this.places[placeIndex].getX() + this.places[placeIndex].avatar.getX() + ((this.places[placeIndex].avatar.getWidth() - image.getWidth()) * 0.5f), this.places[placeIndex].getY() + this.places[placeIndex].avatar.getY() + ((this.places[placeIndex].avatar.getHeight() - image.getHeight()) * 0.5f), 0.4f, Interpolation.pow2Out)), Actions.delay(0.8f), Actions.parallel(Actions.scaleTo(width * 1.5f, width * 1.5f, 0.08f), Actions.alpha(0.0f, 0.08f)), Actions.removeActor()));
    }
}
