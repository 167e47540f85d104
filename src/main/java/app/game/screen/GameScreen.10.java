package app.game.screen;

import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.pelmelin.MainGame;
import com.pelmelin.game101.controllers.GameController;
import com.pelmelin.game101.utils.Card;
import com.pelmelin.game101.utils.RSTGamePlace;
import com.pelmelin.net.JsonIpServerConnector;
import com.pelmelin.utils.LabelCompositeButton;
import com.pelmelin.utils.RSTCompositeButton;
import app.games.BottomBar;
import java.util.Random;
import org.json.JSONObject;

/**
 * Table screen. The build methods add their widgets to game.screenGroup, and hide() removes them
 * and unregisters every server event listener this screen uses.
 */
public class GameScreen implements Screen {
    public long gameId = -1L;
    public GameController controller;


boolean busy = false;
boolean paused = false;
boolean paused2 = false;
String message = "";

LabelCompositeButton overlay;

Random random;

public ScaledLabel scoreLabel, errorLabelTop, timerLabel;

ScaledLabel messageLabel;

RSTGamePlace[] places;

Timer delayTimer, refreshTimer;

Image bottomBar;
Group coinGroup, centerGroup;
ScaledLabel balanceLabel;

Group backGroup, inviteGroup;

Table friendsTable;

ScrollPane chatScroll;
LabelCompositeButton chipView;

Image avatarImage, frameImage, arrowImage, turnImage, glowImage;

Image[] badges;

Card deckCard;
ScaledLabel hintLabel;
ScaledLabel[] seatLabels;

ScaledLabel scoreLabel2, bonusLabel;
Group cardGroup, bonusGroup;

ScaledLabel discardLabel;
ScaledLabel infoLabel;

MainGame game = (MainGame) Gdx.app.getApplicationListener();
ScaledLabel footerLabel;
Group bannerGroup;
ScaledLabel moneyLabel;


float handHeight;

public BottomBar actionPanel;

boolean animating = false;



int turnCount = 1;



JSONObject pendingData = null;


@Override
public void hide() {
    // Listeners are cleared before the widgets are removed, so no server message can reach a
    // handler that touches a detached actor.
    game.getConnector().callbacks.clear();



    // delayTimer is null until something creates it. Clearing it drops scheduled tasks so none
    // fire after the screen is hidden.
    if (delayTimer != null) {
        delayTimer.clear();
    }

    game.getConnector().setListener("game", null);
    game.getConnector().setListener("features", null);

    game.getConnector().setListener("cp", null);
    game.getConnector().setListener("player_pos", null);
    game.getConnector().setListener("player_swap_request", null);

    game.getConnector().setListener("p", null);
    game.getConnector().setListener("p_on", null);
    game.getConnector().setListener("p_off", null);

    // "smile" is registered through the raw channel, so it has to be removed with setRawListener
    // rather than setListener.
    game.getConnector().setRawListener("smile", null);

    game.getConnector().setListener("game_public", null);
    game.getConnector().setListener("game_ready", null);
    game.getConnector().setListener("ready_timeout", null);
    game.getConnector().setListener("btn_ready_on", null);
    game.getConnector().setListener("btn_ready_off", null);

    game.getConnector().setListener("ready_on", null);
    game.getConnector().setListener("ready_off", null);
    game.getConnector().setListener("game_start", null);

    game.getConnector().setListener("hand", null);
    game.getConnector().setListener("order", null);
    game.getConnector().setListener("turn", null);
    game.getConnector().setListener("hs", null);
    game.getConnector().setListener("reverse", null);
    game.getConnector().setListener("shuffle", null);

    game.getConnector().setListener("mode", null);

    game.getConnector().setListener("t", null);
    game.getConnector().setListener("rt", null);
    game.getConnector().setListener("h", null);
    game.getConnector().setListener("discard", null);
    game.getConnector().setListener("surrender", null);
    game.getConnector().setListener("game_over", null);
    game.getConnector().setListener("game_reset", null);
    game.getConnector().setListener("game_status", null);
    game.getConnector().setListener("limit", null);


    game.getConnector().setListener("not_enough_coins", null);


    game.getConnector().setListener("uu", null);

    // The build methods all dereference controller, so none of them may run after hide() until a
    // new controller is assigned.
    controller = null;

    busy = false;
    paused = false;
    message = "";
    pendingData = null;


    // This detaches every actor the build methods added. The widget fields still point at those
    // detached actors until they are rebuilt.
    game.screenGroup.clear();

    game.getPlatform().reset();
    hideInfoIfNeeded();
}




/**
 * Counts the pendingCards entries whose "lvl" is above zero. Null entries and entries without
 * "lvl" (optInt gives 0) are skipped, and an empty map gives 0.
 */
int countLeveledPlayers() {
    int cnt = 0;
    for (JSONObject ops : controller.pendingCards.values()) {
        if (ops != null && ops.optInt("lvl") > 0) cnt++;
    }
    return (cnt);

}


/**
 * Builds the top-right coin row and, below it, a hidden bonus row. Needs controller to be set.
 * Sizes scale with base size: with a base of 1000 the icon is 70 and the group is 70 + 300 = 370
 * wide.
 */
void buildCoinBar() {

    coinGroup = new Group();
    Image image = new Image(game.getAssets().getCommonAtlas().findRegion("dollar"));
    image.setSize(game.getAssets().getBaseSize() * 0.07F, game.getAssets().getBaseSize() * 0.07F);
    coinGroup.setSize(image.getWidth() + game.getAssets().getBaseSize() * 0.30F, image.getHeight());
    // Anchored to the right edge, with a top gap of a tenth of its height: y = screenHeight − 1.1
    // × height.
    coinGroup.setPosition(game.getAssets().getScreenWidth() - coinGroup.getWidth(),
            game.getAssets().getScreenHeight() - coinGroup.getHeight() * 1.1F);
    // The icon sits at the right end of the group, and the right-aligned balance text fills the
    // 0.30 × base strip to its left.
    image.setPosition(coinGroup.getWidth() - image.getWidth(), 0);
    coinGroup.addActor(image);
    balanceLabel = new ScaledLabel(game.formatNumber(controller.endTime), game.getAssets().getInfoStyle(), 0.25f, Touchable.disabled
            , game.getAssets().getBaseSize() * 0.30F, image.getHeight(),
            Align.right, image.getX() - game.getAssets().getBaseSize() * 0.30F,
            image.getY());
    coinGroup.addActor(balanceLabel);
    game.screenGroup.addActor(coinGroup);
    // Spectators still get the coin group built, only hidden, so balanceLabel is never null here.
    if (controller.isSpectator) {
        coinGroup.setVisible(false);
    }

    // The bonus icon is 80% of the coin icon. The row sits directly under the coin row with a gap
    // of 10% of its own height.
    bonusGroup = new Group();
    Image bonusIcon = new Image(game.getAssets().getCommonAtlas().findRegion("star"));
    bonusIcon.setSize(image.getWidth() * 0.8F, image.getHeight() * 0.8F);
    bonusGroup.setSize(image.getWidth() + game.getAssets().getBaseSize() * 0.30F, bonusIcon.getHeight());
    bonusGroup.setPosition(game.getAssets().getScreenWidth() - bonusGroup.getWidth(),
            coinGroup.getY() - bonusIcon.getHeight() * 1.1F);
    // Inset from the right by 10% of the icon width, so it lines up inside the wider coin icon's
    // column.
    bonusIcon.setPosition(bonusGroup.getWidth() - bonusIcon.getWidth() * 1.1F, 0);
    bonusGroup.addActor(bonusIcon);
    bonusLabel = new ScaledLabel("+50%", game.getAssets().getInfoStyle(), 0.15f, Touchable.disabled
            , game.getAssets().getBaseSize() * 0.30F, bonusIcon.getHeight(),
            Align.right, bonusIcon.getX() - game.getAssets().getBaseSize() * 0.30F,
            bonusIcon.getY());
    bonusGroup.addActor(bonusLabel);
    bonusGroup.setVisible(false);
    game.screenGroup.addActor(bonusGroup);


    // Only private games seen by a seated player get the speed icon, which is stored in bottomBar.
    if (controller.isPrivate && !controller.isSpectator) {


        bottomBar = new Image(game.getAssets().getGameAtlas().findRegion("game_icon_speed_fast"));
        bottomBar.setSize(image.getWidth(), image.getHeight());
        // balanceLabel.getRight() − getMinWidth() is where the right-aligned text starts, in group
        // coordinates. Adding coinGroup.getX() converts it to screenGroup coordinates. Compact
        // layouts place the icon under the bonus row; otherwise it sits on the coin row, left of
        // the text with a 10% gap.
        if (game.getPlatform().isCompact()) {
            bottomBar.setPosition(coinGroup.getX() + balanceLabel.getRight() - balanceLabel.getMinWidth(), bonusGroup.getY() - bottomBar.getHeight());
        } else {
            bottomBar.setPosition(coinGroup.getX() + balanceLabel.getRight() - balanceLabel.getMinWidth()
                    - bottomBar.getWidth() * 1.1F, coinGroup.getY());
        }
        game.screenGroup.addActor(bottomBar);
    }
}

/**
 * Column to the right of centerGroup, top-aligned with infoLabel and 1.4 deck cards wide.
 * centerGroup, deckCard, infoLabel and handHeight must be set before this runs.
 */
void buildProfileGroup() {
    cardGroup = new Group();
    cardGroup.setBounds(centerGroup.getRight() + deckCard.getWidth() * 0.1F, infoLabel.getTop() - handHeight, deckCard.getWidth() * 1.4F, handHeight);

    hintLabel = new ScaledLabel("", game.getAssets().getInfoStyle(), 0.12F, Touchable.disabled, cardGroup.getWidth(), cardGroup.getHeight(), Align.top, 0, 0);
    hintLabel.setWrap(true);
    hintLabel.setTouchable(Touchable.disabled);
    hintLabel.setVisible(false);
    cardGroup.addActor(hintLabel);
    arrowImage = new Image(game.getAssets().getCommonAtlas().createPatch("title_button"));
    // A square 60% of the column width, centred both ways: x = 0.2 × width, and y leaves equal
    // space above and below.
    arrowImage.setBounds(cardGroup.getWidth() * 0.2F,
            (cardGroup.getHeight() - cardGroup.getWidth() * 0.6F) * 0.5f, cardGroup.getWidth() * 0.6F,
            cardGroup.getWidth() * 0.6F);
    arrowImage.setVisible(false);
    cardGroup.addActor(arrowImage);
    frameImage = new Image(game.getAssets().getGameAtlas().findRegion("btn_profile_press"));
    // A square 40% of the column width, centred the same way (x = 0.3 × width).
    frameImage.setBounds(cardGroup.getWidth() * 0.3F,
            (cardGroup.getHeight() - cardGroup.getWidth() * 0.4F) * 0.5f, cardGroup.getWidth() * 0.4F,
            cardGroup.getWidth() * 0.4F);
    frameImage.setVisible(false);
    cardGroup.addActor(frameImage);
    game.screenGroup.addActor(cardGroup);
}

/**
 * All four labels share one box, one base wide and 0.2 base tall, whose top edge is at the
 * vertical middle of the screen.
 */
void buildStatusLabels() {
    // The shadow-style label is shifted 3 right and 3 down, and it is added before scoreLabel, so
    // scoreLabel draws on top of it.
    errorLabelTop = new ScaledLabel("error", game.getAssets().getShadowStyle(), 0.3F, Touchable.disabled, game.getAssets().getBaseSize(), game.getAssets().getBaseSize() * 0.2F, Align.center, 3, game.getAssets().getScreenHeight() * 0.5f - game.getAssets().getBaseSize() * 0.2f - 3);
    errorLabelTop.setWrap(true);
    errorLabelTop.setTouchable(Touchable.disabled);
    errorLabelTop.setVisible(false);


    game.screenGroup.addActor(errorLabelTop);
    scoreLabel = new ScaledLabel("error", game.getAssets().getErrorStyle(), 0.3F, Touchable.disabled, game.getAssets().getBaseSize(), game.getAssets().getBaseSize() * 0.2F, Align.center, 0, game.getAssets().getScreenHeight() * 0.5f - game.getAssets().getBaseSize() * 0.2f);
    scoreLabel.setWrap(true);
    scoreLabel.setTouchable(Touchable.disabled);
    scoreLabel.setVisible(false);
    game.screenGroup.addActor(scoreLabel);
    timerLabel = new ScaledLabel(game.getLocalization().translate("Tap Ready"), game.getAssets().getHintStyle(), 0.3F, Touchable.disabled, game.getAssets().getBaseSize(), game.getAssets().getBaseSize() * 0.2F, Align.center, 0, game.getAssets().getScreenHeight() * 0.5f - game.getAssets().getBaseSize() * 0.2f);
    timerLabel.setWrap(true);
    timerLabel.setTouchable(Touchable.disabled);
    timerLabel.setVisible(false);
    game.screenGroup.addActor(timerLabel);
    footerLabel = new ScaledLabel(game.getLocalization().translate("Wait opponent"), game.getAssets().getHintStyle(), 0.3F, Touchable.disabled, game.getAssets().getBaseSize(), game.getAssets().getBaseSize() * 0.2F, Align.center, 0, game.getAssets().getScreenHeight() * 0.5f - game.getAssets().getBaseSize() * 0.2f);
    footerLabel.setWrap(true);
    footerLabel.setTouchable(Touchable.disabled);
    footerLabel.setVisible(false);
    game.screenGroup.addActor(footerLabel);
}

/**
 * Needs actionPanel to exist, because its height sets the button's y. The button is 0.7 base wide
 * and centred horizontally (x = W/2 − 0.35 base).
 */
void buildInviteButton() {
    Label label = new Label(game.getLocalization().translate("Invite friends"), game.getAssets().getButtonLabelStyle());
    chipView = new LabelCompositeButton(game.getAssets().getBaseSize() * 0.7F,
            0.099661015F * game.getAssets().getBaseSize(), game.getAssets().getScreenWidth() * 0.5F - game.getAssets().getBaseSize() * 0.35F,
            game.getAssets().getBaseSize() * 0.25F + actionPanel.getHeight(),
            RSTCompositeButton.BUTTON_TYPE.INVITE, game.getAssets().getGameAtlas(), label);
    game.screenGroup.addActor(chipView);
    // touchDown returns true so this listener also receives touchUp. This listener handles only
    // the pressed look; the click action is in the ClickListener below.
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
                backGroup.setSize(game.getAssets().getScreenWidth(), game.getAssets().getScreenHeight());
                inviteGroup = new Group();
                backGroup.setName("inviteGroup");
                Image overlayImage = new Image(game.getAssets().getGameAtlas().findRegion("overlay_smilie"));
                // Width is 0.9 base and height follows the texture's aspect ratio. If the height
                // exceeds 0.98 base minus half the panel height, both sides shrink by the same
                // factor. Example: base 1000, panel 100 gives a limit of 930, so a height of 1200
                // scales by 0.775.
                overlayImage.setSize(game.getAssets().getBaseSize() * 0.9f,
                        game.getAssets().getBaseSize() * 0.9f * overlayImage.getHeight() / overlayImage.getWidth());
                float scale = 1;
                if (overlayImage.getHeight() > game.getAssets().getBaseSize() * 0.98f - actionPanel.getHeight() * 0.5F) {
                    scale = (game.getAssets().getBaseSize() * 0.98f - actionPanel.getHeight() * 0.5F) / overlayImage.getHeight();
                }
                overlayImage.setSize(overlayImage.getWidth() * scale, overlayImage.getHeight() * scale);
                overlayImage.setPosition((game.getAssets().getScreenWidth() - overlayImage.getWidth()) * 0.5f,
                        (game.getAssets().getScreenHeight() - overlayImage.getHeight()) * 0.5f);

                // inviteGroup takes over the centred bounds and the image moves to 0,0 inside it.
                // Later children are therefore placed in panel-local coordinates.
                inviteGroup.setBounds(overlayImage.getX(), overlayImage.getY(),
                        overlayImage.getWidth(), overlayImage.getHeight());
                overlayImage.setPosition(0, 0);
                inviteGroup.addActor(overlayImage);
                Drawable close0 = new TextureRegionDrawable(game.getAssets().getGameAtlas().findRegion("round_button_cancel"));
                Drawable close1 = new TextureRegionDrawable(game.getAssets().getGameAtlas().findRegion("red circle"));
                Image image = new Image(close0);
                // The close button sits near the panel's top-left corner, sized and placed as
                // fixed fractions of the panel.
                image.setSize(inviteGroup.getWidth() * 0.08169935f, inviteGroup.getWidth() * 0.08196721f);
                image.setPosition(inviteGroup.getWidth() * 0.07540984f,
                        inviteGroup.getHeight() - inviteGroup.getHeight() * 0.042075735f - image.getHeight());
                image.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                        // The pressed drawable is shown while the finger is down, and touchUp
                        // restores the normal one.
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
                        if (game.getSounds().enabled) {
                            game.getSounds().click.play();
                        }
                        backGroup.setVisible(false);


                    }
                });
                inviteGroup.addActor(image);

                friendsTable = new Table();

                chatScroll = new ScrollPane(friendsTable);
                chatScroll.setSmoothScrolling(true);
                // Horizontal scrolling is off, so the friends list only scrolls vertically.
                chatScroll.setScrollingDisabled(true, false);
                chatScroll.setName("friendsPane");
                friendsTable.setName("friendsTable");


                // The list covers 86% × 75% of the panel, inset 7% from the left and 10% from the
                // bottom. overlayImage is at 0,0 here, so these offsets are panel-relative.
                chatScroll.setSize(overlayImage.getWidth() * 0.86F,
                        overlayImage.getHeight() * 0.75F);
                chatScroll.setPosition(overlayImage.getX() + overlayImage.getWidth() * 0.07F,
                        overlayImage.getY() + overlayImage.getHeight() * 0.10F);

                friendsTable.setSize(overlayImage.getWidth() * 0.86f,
                        overlayImage.getHeight() * 0.75F);

                // Rows stack from the top instead of being centred in the table.
                friendsTable.top();

                inviteGroup.addActor(chatScroll);
                overlayImage.setName("inviteOverlay");
                // backGroup covers the whole screen and catches every tap. Gdx.input y counts down
                // from the top, so it is flipped with screenHeight − y before it is compared with
                // the panel bounds.
                backGroup.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Close the overlay when the touch lands outside the invite panel
                        try {
                            if (Gdx.input.getX() < inviteGroup.getX()
                                    || Gdx.input.getX() > inviteGroup.getRight() || game.getAssets().getScreenHeight() -
                                    Gdx.input.getY() < inviteGroup.getY()
                                    || game.getAssets().getScreenHeight() -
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
                game.screenGroup.addActor(backGroup);
                // The friend list is requested at most once per session, and only when authorized.
                // In every other case, including not yet authorized, the list is filled from what
                // is already held.
                if (!game.session.friendListRequested && game.getConnector().status.equals(JsonIpServerConnector.USER_STATUS.AUTORIZED)) {
                    game.getConnector().send("friend_list");
                    game.session.friendListRequested = true;
                } else {


                    populateFriendList();
                }
            }


        }
    });

}

// Maps the table places to player seats counted from the local player's seat
void assignSeats(int seat0) {
    // places[0] is always the local seat. The other places get the following seats in order,
    // wrapping past the last one. Needs 0 ≤ seat0 < playerCount. Example: with 4 players and seat0
    // = 3, places 1, 3 and 5 get 0, 1 and 2. Any playerCount outside 2–6 assigns only places[0].
    places[0].playerId = seat0;
    switch (controller.playerCount) {
        case 2:
            // With two players the opponent is whichever of 0 and 1 is not seat0, placed opposite
            // at index 3.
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

    // Labels show 1-based seat numbers just below places 1–5. Index 0 stays null because the local
    // place gets no label.
    seatLabels = new ScaledLabel[6];
    for (int i = 1; i < 6; i++) {
        seatLabels[i] = new ScaledLabel("" + (places[i].playerId + 1), game.getAssets().getButtonLabelStyle(), 0.25F, Touchable.disabled, places[i].getWidth(), places[i].getHeight() * 0.2F, Align.center, places[i].getX(), places[i].getY() - places[i].getHeight() * 0.3F);
        game.screenGroup.addActor(seatLabels[i]);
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
    for (int j = 1; j < 6; j++) {
        seatLabels[j].setVisible(false);
    }


}

@Override
public void pause() {

}

/**
 * Only ranked games get this banner, centred above the action panel. It shows the password text
 * with roomName and an Open button placed right after the 0.35 base label width.
 */
void buildPasswordGroup() {
    if (controller.isRanked) {
        bannerGroup = new Group();

        bannerGroup.setBounds((game.getAssets().getScreenWidth() - game.getAssets().getBaseSize() * 0.7F) * 0.5F, actionPanel.getHeight()
                + game.getAssets().getBaseSize() * 0.12f, game.getAssets().getBaseSize() * 0.7f, game.getAssets().getBaseSize() * 0.08f);

        discardLabel = new ScaledLabel(game.getLocalization().translate("Password") + " " + controller.roomName, game.getAssets().getInfoStyle(), 0.15f, Touchable.disabled, game.getAssets().getBaseSize() * 0.35F, game.getAssets().getBaseSize() * 0.08f, Align.left, 0, 0);
        discardLabel.setTouchable(Touchable.disabled);

        bannerGroup.addActor(discardLabel);
        Label label = new Label(game.getLocalization().translate("Open"), game.getAssets().getButtonLabelStyle());
        overlay = new LabelCompositeButton(game.getAssets().getBaseSize() * 0.35f, game.getAssets().getBaseSize() * 0.35F * 0.2837838F
                , game.getAssets().getBaseSize() * 0.35F, 0, RSTCompositeButton.BUTTON_TYPE.OPEN, game.getAssets().getGameAtlas(), label);
        // This is a capture listener, and "game_publish" is sent on touchUp. Every touch that
        // starts on the button sends it, with no click check.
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


                game.getConnector().send("game_publish");


            }
        });

        bannerGroup.addActor(overlay);

        game.screenGroup.addActor(bannerGroup);
    }

}

public void buildWinPoints() {
    // Badges are 70% of the local place width. places and deckCard must already be laid out.
    float imageSize = places[0].getWidth() * 0.7F;
    glowImage = new Image(game.getAssets().getCommonAtlas().findRegion("glow"));
    badges = new Image[6];
    badges[0] = new Image(game.getAssets().getCommonAtlas().findRegion("win_pts_100_small"));
    glowImage.setOrigin(glowImage.getWidth() * 0.5F, glowImage.getHeight() * 0.5F);
    // All six badges share badges[0]'s drawable. badges[0] itself is replaced by a copy, so the
    // first image only supplies the drawable.
    for (int i = 0; i < 6; i++) {
        badges[i] = new Image(badges[0].getDrawable());
        badges[i].setOrigin(badges[i].getWidth() * 0.5F, badges[i].getHeight() * 0.5F);
        badges[i].setName("");

    }
    // The local badge sits right of the deck card, raised by one badge height.
    badges[0].setBounds(deckCard.getRight(), deckCard.getY() + imageSize,
            imageSize, imageSize);

    // Opponent badges sit 1.1 badge heights below their place. They are right-aligned for places 1
    // and 2, centred for 3 and left-aligned for 4 and 5.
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

    game.screenGroup.addActor(glowImage);
    for (int i = 0; i < 6; i++) {
        game.screenGroup.addActor(badges[i]);
        badges[i].setVisible(false);
    }
    // The glow is twice the badge size, so it can surround a badge.
    glowImage.setSize(imageSize * 2, imageSize * 2);
}


}
