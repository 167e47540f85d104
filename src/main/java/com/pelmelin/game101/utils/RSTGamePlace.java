/*
 * A seat widget for one player at the table. It builds a fixed stack of images and labels:
 * placeholder, clock, frames, avatar, power icon, crown, name, status, check mark and disconnect
 * icon. It shows or hides them to present an empty seat, the local player's seat or another
 * player. reset returns to the empty look, setMyPlace sets the local player's look, and setPlayer
 * fills in a player, with each one first calling hideAll and then re-enabling only what it needs.
 * The order of addActor calls in the constructor sets draw order, while the badge and the optional
 * overlay get z indices relative to the avatar. A PlaceClickListener reads type, playerId, userId
 * and nameLabel to decide what a tap does.
 */
package com.pelmelin.game101.utils;

import app.widgets.AvatarLoader;
import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.pelmelin.MainGame;
import com.pelmelin.RotatingDrawableAnimation;

public class RSTGamePlace extends Group {
    /**
     * Seat index sent with "player_swap" requests; it stays -1 unless assigned from outside this
     * class.
     */
    public int playerId = -1;
    /**
     * Server id of the seated user; -1 means no player. reset restores -1, and updateStatus checks
     * for it.
     */
    public long userId = -1;
    /**
     * Last timestamp passed to createBadge, from either setPlayer or updateBadge.
     */
    public long timestamp;
    /**
     * Read from the application listener when the place is constructed, so a place can only be
     * built once the running listener is the MainGame.
     */
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    public PLACE_TYPE type;
    Image playerImage;
    Image clockButton;
    public Image greenFrame;
    public Image redFrame;
    Image avatarShadow;
    Image progressImage;
    public Image avatar;
    Image powerIcon;
    public Group badge;
    public Image crownIcon;
    Image nameFrame;
    public ScaledLabel nameLabel;
    Image achieveFrame;
    Image frameOverlay;
    AvatarLoader avatarLoader;
    /**
     * Textures loaded from files for the achievement frame and the overlay frame. Each is kept so
     * that the previous texture is disposed when a new one replaces it.
     */
    private Texture achieveTexture;
    private Texture overlayTexture;
    /**
     * Folder name of the overlay frame last requested, or "" after reset.
     */
    public String frameName;
    public Image disconnectIcon;
    public ScaledLabel statusLabel;
    Image checkIcon;
    /**
     * Assigned from outside; when it is non-null, setPlayer and updateBadge keep it one z step
     * above the badge.
     */
    public Group overlay;
    public int powerLevel;
    /**
     * Created only by initTimers; they stay null until it is called.
     */
    public RotatingDrawableAnimation blueTimer;
    public RotatingDrawableAnimation greenTimer;

    public enum PLACE_TYPE {
        EMPTY,
        MY,
        PLAYER
    }

    public RSTGamePlace(float width, float height) {

        // All child bounds below are fractions of this width and height, and the order of addActor
        // calls is the drawing order.
        setSize(width, height);

        type = PLACE_TYPE.EMPTY;

        // The placeholder and clock are what an empty seat shows, and reset turns them back on.
        playerImage = new Image(game.getController().getAtlas8888().findRegion("expected_player"));
        playerImage.setBounds(0,0, width, height);
        addActor(playerImage);

        clockButton = new Image(game.getController().getAtlas4444().findRegion("button_clock"));
        clockButton.setBounds(0.375f * width, 0.375f * height, 0.25f * width, 0.25f * height);
        addActor(clockButton);

        greenFrame = new Image(game.getController().getAtlas8888().findRegion("ava_green_frame"));
        redFrame = new Image(game.getController().getAtlas8888().findRegion("ava_red_frame"));

        // The frames are slightly larger than the seat: with width 100 they start about 0.2
        // outside and are about 100.4 wide. The y offset is taken from width as well.
        greenFrame.setBounds(-0.0020661354f * width, -0.0020661354f * width, 1.0041323f * width,
                1.0041323f * height);
        redFrame.setBounds(-0.0020661354f * width, -0.0020661354f * width, 1.0041323f * width,
                1.0041323f * height);
        addActor(greenFrame);
        addActor(redFrame);

        avatarShadow = new Image(game.getController().getAtlas8888().findRegion("ava_88x88_with_shadow"));
        avatarShadow.setBounds(0.0090909f * width, 0.0090909f * width, 0.9818182f * width, 0.9818182f * height);
        addActor(avatarShadow);

        progressImage = new Image(game.getController().getAtlas4444().findRegion("progress"));
        progressImage.setBounds(0.35f * width, 0.35f * height, 0.3f * width, 0.3f * height);
        addActor(progressImage);

        avatar = new Image(game.getController().getAtlas8888().findRegion("ava_default_rounded"));
        avatar.setBounds(0.1f * width, 0.1f * height, 0.8f * width, 0.8f * height);

        // The avatar's name records which link was loaded into it. An empty name or "noplayer"
        // means no remote image, and setPlayer compares it with the new link to avoid reloading.
        avatar.setName("");

        // The power icon is added before the avatar, so the avatar draws over it. It is placed so
        // that about 64% of it overlaps the avatar's top-right corner. With width 100 the avatar's
        // right edge is 90 and the icon is 80 wide, so x = 90 - 51.5625 = 38.4375.
        powerIcon = new Image(game.getController().getAtlas8888().findRegion("pw_light_7_"));
        powerIcon.setSize(0.8f * width, 0.8f * width);
        powerIcon.setPosition(avatar.getRight() - 0.64453125f * powerIcon.getWidth(), avatar.getTop() - 0.64453125f * powerIcon.getHeight());
        powerIcon.setVisible(false);
        addActor(powerIcon);

        addActor(avatar);

        // Starts as an empty group that is not yet attached; setPlayer and updateBadge replace it
        // with one built by createBadge.
        badge = new Group();

        crownIcon = new Image(game.getController().getAtlas4444().findRegion("crown_small"));
        // The crown is a square 20% of the seat height, resting on the avatar's top edge and flush
        // with its right edge.
        crownIcon.setBounds(avatar.getRight() - 0.2f * height, avatar.getTop(), 0.2f * height, 0.2f * height);
        crownIcon.setVisible(false);
        addActor(crownIcon);

        nameFrame = new Image(game.getController().getAtlas8888().findRegion("ava_place_for_name"));
        nameFrame.setBounds(0.1f * width, .1f * height, 0.8f * width, 0.8f * height);
        addActor(nameFrame);

        nameLabel = new ScaledLabel("", game.getController().getWhiteStyle(),0.13f, Touchable.disabled,
                0.8f * width, 0.16f * height, Align.center, 0.1f*width, 0.1f*height);
        nameLabel.setEllipsis(true);
        addActor(nameLabel);

        achieveFrame = new Image(game.getController().getAtlas8888().findRegion("ava_default_rounded"));
        // The frame is 1.2121212 times the avatar size and centred horizontally. With width 100
        // and an 80-wide avatar it is about 97 wide and starts at about 1.5. The y position also
        // comes from width, which matches only on square seats.
        achieveFrame.setBounds(0.5f * (width - 1.2121212f * avatar.getWidth()), 0.5f * (width - 1.2121212f * avatar.getWidth()),
                1.2121212f * avatar.getWidth(), 1.2121212f * avatar.getHeight());

        achieveFrame.setVisible(false);
        addActor(achieveFrame);

        frameOverlay = new Image(game.getController().getAtlas8888().findRegion("ava_default_rounded"));
        frameOverlay.setBounds(0.5f * (width - 1.2121212f * avatar.getWidth()), 0.5f * (width - 1.2121212f * avatar.getWidth()),
                1.2121212f * avatar.getWidth(), 1.2121212f * avatar.getHeight());
        frameOverlay.setVisible(false);
        addActor(frameOverlay);

        frameName = "";

        disconnectIcon = new Image(game.getController().getAtlas4444().findRegion("disconnect"));
        // The disconnect icon keeps its region's aspect ratio at 26% of the seat height. It is
        // centred with a small rightward nudge, and its top edge lines up with 10% of the height.
        disconnectIcon.setSize(disconnectIcon.getWidth() * height * 0.26f / disconnectIcon.getHeight(),
                height * 0.26f);
        disconnectIcon.setPosition(
                (width - disconnectIcon.getWidth()) * 0.5f + 0.045454547f * disconnectIcon.getWidth(),
                0.1f * height - disconnectIcon.getHeight()
        );
        addActor(disconnectIcon);

        // The status label spans the full width and has its bottom at the green frame's top edge,
        // so it sits just above the seat.
        statusLabel = new ScaledLabel("",
                game.getController().getWhiteStyle(),
                0.12f, Touchable.disabled,
                getWidth(), 0.1f * getHeight(), Align.bottom, 0, greenFrame.getTop());
        statusLabel.setEllipsis(true);
        statusLabel.setVisible(false);
        addActor(statusLabel);

        checkIcon = new Image(game.getController().getAtlas4444().findRegion("game_check"));
        checkIcon.setBounds(avatar.getX(), avatar.getY() + 0.5f * avatar.getHeight(), avatar.getWidth(), avatar.getHeight());
        addActor(checkIcon);

        addListener(new PlaceClickListener(this));
    }

    /**
     * Adds a temporary image over the upper half of the avatar. It rocks to 15, -15, 30 and -30
     * degrees around a point near its lower left, for 2.7 seconds in total, and then removes
     * itself. Each call adds a separate image.
     */
    public void playSurrender() {
        Image surrenderImage = new Image(game.getController().getAtlas4444().findRegion("surrender"));
        surrenderImage.setSize(avatar.getWidth(),avatar.getHeight());
        surrenderImage.setPosition(avatar.getX(), avatar.getY() + 0.5f * avatar.getHeight(), Align.bottomLeft);
        surrenderImage.setOrigin(0.375f * surrenderImage.getWidth(), 0.175f * surrenderImage.getHeight());
        addActor(surrenderImage);
        surrenderImage.addAction(Actions.sequence(
                Actions.rotateTo(15, 0.5f),
                Actions.rotateTo(-15,0.5f),
                Actions.rotateTo(30, 0.7f),
                Actions.rotateTo(-30,1),
                Actions.removeActor()
        ));
    }

    /**
     * Hides every child the constructor added except the badge, which is removed separately by
     * reset and replaced by setPlayer and updateBadge.
     */
    public void hideAll() {
        playerImage.setVisible(false);
        clockButton.setVisible(false);
        progressImage.setVisible(false);
        greenFrame.setVisible(false);
        redFrame.setVisible(false);
        avatarShadow.setVisible(false);
        avatar.setVisible(false);
        crownIcon.setVisible(false);
        powerIcon.setVisible(false);
        achieveFrame.setVisible(false);
        frameOverlay.setVisible(false);
        nameFrame.setVisible(false);
        nameLabel.setVisible(false);
        checkIcon.setVisible(false);
        disconnectIcon.setVisible(false);
        statusLabel.setVisible(false);
    }

    /**
     * Acts only for users listed in game.hiddenIds: it puts back the default avatar and blanks the
     * name. For other users it leaves the seat unchanged.
     */
    public void clearPlayer() {
        if (game.hiddenIds.contains(userId)) {
            avatar.setDrawable(new Image(game.getController().getAtlas8888()
                    .findRegion("ava_default_rounded")).getDrawable());
            avatar.setName("noplayer");
            avatar.setVisible(true);
            nameLabel.setText("");
        }
    }

    public void setDisconnectVisible(boolean val) {
        if (val)
            disconnectIcon.setVisible(true);
        else
            disconnectIcon.setVisible(false);
    }

    public void reset() {
        hideAll();

        // Detaches the badge without replacing it; the next setPlayer or updateBadge builds a new
        // one.
        badge.remove();

        playerImage.setVisible(true);
        clockButton.setVisible(true);
        type = PLACE_TYPE.EMPTY;
        frameName = "";
        userId = -1;
        avatar.setName("noplayer");
        statusLabel.setText("");
        statusLabel.setStyle(game.getController().getWhiteStyle());

        // A level of 0 is below 7, so this hides the power icon.
        setPowerLevel(0);
    }

    public void setPlayer(String name, String avatarLink, String achieveName, String frame,
                          long id, long ts, int level, boolean currentTurn,
                          Group returnShape, Image returnImage) {
        timestamp = ts;
        // The check mark and green frame are captured before hideAll, so refreshing a player keeps
        // them as they were.
        boolean wasCheck = checkIcon.isVisible();
        boolean wasGreen = greenFrame.isVisible();

        hideAll();

        // userId has to be set before updateStatus, because updateStatus looks up the status by
        // this id and does nothing visible for -1.
        userId = id;

        updateStatus();

        setPowerLevel(level);

        progressImage.setVisible(true);
        avatarShadow.setVisible(true);

        frameName = frame;

            // A remote avatar is used only for a real link: not null, not empty, not the literal
            // text "null", and the user not hidden. Any other case falls back to the default
            // rounded avatar.
            if (avatarLink != null && !avatarLink.isEmpty() && !avatarLink.equals("null")
            && !game.hiddenIds.contains(userId)) {
                if (!avatar.getName().equals(avatarLink)) {
                    avatar.setName(avatarLink);
                    this.progressImage.setOrigin(Align.center);
                    // The progress image turns 432000 degrees over 1200 seconds, which is one full
                    // turn per second for twenty minutes, acting as a loading spinner.
                    this.progressImage.addAction(Actions.rotateTo(432000f, 1200f));
                    avatarLoader = new AvatarLoader(avatar,true, false);
                    avatarLoader.load(avatarLink);
                } else {
                    avatar.setName("noplayer");
                    avatar.setVisible(true);
                }
            } else {
                avatar.setDrawable(new Image(game.getController().getAtlas8888()
                        .findRegion("ava_default_rounded")).getDrawable());
                avatar.setName("noplayer");
                avatar.setVisible(true);
            }

        // The old badge is removed before the new one is built from ts and the avatar. The new
        // badge is inset from the avatar's top-right corner by 7% of its own height and given the
        // avatar's z index.
        badge.remove();

        badge = game.createBadge(ts,avatar);
        badge.setPosition(avatar.getRight() - badge.getWidth() - 0.07f * badge.getHeight(), avatar.getTop() - badge.getHeight() - 0.07f * badge.getHeight());
        badge.setZIndex(avatar.getZIndex());
        addActor(badge);

        try {
            // The achievement frame is loaded with mipmaps from an internal folder named by
            // achieveName. If loading throws (for example, there is no such file), the exception
            // is swallowed and the frame stays hidden. The old texture is disposed only once the
            // new one is in place.
            Texture framesAtlasTexture = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + achieveName + "/frame.png"), true);
            framesAtlasTexture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
            achieveFrame.setDrawable(new TextureRegionDrawable(new TextureRegion(framesAtlasTexture)));
            if (achieveTexture != null)
                achieveTexture.dispose();
            achieveTexture = framesAtlasTexture;
            achieveFrame.setVisible(true);
        } catch (Exception ignored) {}

        try {
            Texture framesAtlasTexture = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + frame + "/frame.png"), true);
            framesAtlasTexture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
            frameOverlay.setDrawable(new TextureRegionDrawable(new TextureRegion(framesAtlasTexture)));
            if (overlayTexture != null)
                overlayTexture.dispose();
            overlayTexture = framesAtlasTexture;
            frameOverlay.setVisible(true);
        } catch (Exception ignored) {}

        // Keeps the overlay group drawing above the newly added badge.
        if (overlay != null)
            overlay.setZIndex(badge.getZIndex() + 1);

        if (currentTurn)
            crownIcon.setVisible(true);

        nameFrame.setVisible(true);

        // Hidden users get a blank name, matching the default avatar chosen above.
        if (game.hiddenIds.contains(userId))
            nameLabel.setText("");
        else
            nameLabel.setText(name);

        nameLabel.setVisible(true);

        if (wasCheck)
            checkIcon.setVisible(true);

        if (wasGreen)
            greenFrame.setVisible(true);

        // Only an empty seat becomes PLAYER, so a seat already marked MY keeps its type.
        if (type==PLACE_TYPE.EMPTY)
            type = PLACE_TYPE.PLAYER;
    }

    public void setCheckVisible(boolean val) {
        if (val)
            checkIcon.setVisible(true);
        else
            checkIcon.setVisible(false);
    }

    /**
     * turnTime is in milliseconds. The frame count is whole seconds minus 2, so 30000 gives 28
     * frames. Each call loads new textures from file paths.
     */
    public void initTimers(long turnTime) {
        //timer animations
        greenTimer = new RotatingDrawableAnimation(
                game,
                new Texture("data/general_textures/ava_green_frame.png"),
                turnTime, "grtim"
        );
        blueTimer = new RotatingDrawableAnimation(game, new Texture("data/general_textures/ava_blue_frame.png"), turnTime, "bltim");
        greenTimer.setFrameCount(turnTime/1000-2);
        blueTimer.setFrameCount(turnTime/1000-2);
    }

    public void setMyPlace() {
        hideAll();
        progressImage.setVisible(true);
        avatarShadow.setVisible(true);
        nameFrame.setVisible(true);
        // Marks the seat as the local player's, which makes PlaceClickListener toggle the dialog
        // group instead of requesting a swap.
        type = PLACE_TYPE.MY;
    }

    public void setFrame(String frame) {
        try {
            // frameName is updated even if loading the texture then fails, so it can name a frame
            // that is not shown.
            frameName = frame;
            Texture framesAtlasTexture = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + frame + "/frame.png"), true);
            framesAtlasTexture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
            frameOverlay.setDrawable(new TextureRegionDrawable(new TextureRegion(framesAtlasTexture)));
            if (overlayTexture != null)
                overlayTexture.dispose();
            overlayTexture = framesAtlasTexture;
            frameOverlay.setVisible(true);
        } catch (Exception ignored) {}
    }

    public void setPowerLevel(int level) {
        powerLevel = level;
        // Levels step by 7: levels 0 to 6 hide the icon, 7 to 13 use pw_light_7_, 14 to 20 use
        // pw_light_14_, 21 to 27 use pw_light_21_, and 28 and above use pw_light_28_. For example,
        // level 15 shows pw_light_14_. Negative levels also hide it.
        if (level < 7)
            powerIcon.setVisible(false);
        else {
            if (level < 14)
                powerIcon.setDrawable(new TextureRegionDrawable(game.getController().getAtlas8888().findRegion("pw_light_7_")));
            else if (level < 21)
                powerIcon.setDrawable(new TextureRegionDrawable(game.getController().getAtlas8888().findRegion("pw_light_14_")));
            else if (level < 28)
                powerIcon.setDrawable(new TextureRegionDrawable(game.getController().getAtlas8888().findRegion("pw_light_21_")));
            else
                powerIcon.setDrawable(new TextureRegionDrawable(game.getController().getAtlas8888().findRegion("pw_light_28_")));

            powerIcon.setVisible(true);
        }
    }

    public void updateBadge(long ts) {
        timestamp = ts;
        badge.remove();

        badge = game.createBadge(ts,avatar);
        // Unlike setPlayer, the inset here is 20% of the badge width on both axes; a badge 20 wide
        // sits 4 units in from the avatar's top-right corner.
        badge.setPosition(avatar.getRight() - badge.getWidth() - 0.2f * badge.getWidth(), avatar.getTop() - badge.getHeight() - 0.2f * badge.getWidth());
        badge.setZIndex(avatar.getZIndex());
        addActor(badge);

        if (overlay != null)
            overlay.setZIndex(badge.getZIndex() + 1);
    }

    public void updateStatus() {
        if (userId != -1) {

            String colorName = game.getNotes().getColor(userId);
            // The colour name from the notes selects a label style, with "BLUE" mapping to the
            // cyan style. Any other name falls back to the white secondary style.
            Label.LabelStyle labelStyle =
                    colorName.equals("ORANGE") ? game.getController().getOrangeStyle() :
                            colorName.equals("YELLOW") ? game.getController().getYellowStyle() :
                                    colorName.equals("GREEN") ? game.getController().getGreenStyle() :
                                            colorName.equals("BLUE") ? game.getController().getCyanStyle() :
                                                    colorName.equals("PURPLE") ? game.getController().getPurpleStyle() :
                                                            colorName.equals("BROWN") ? game.getController().getBrownStyle() :
                                                                    colorName.equals("BLACK") ? game.getController().getBlackStyle() :
                                                                            game.getController().getWhiteSecondaryStyle();

            statusLabel.setStyle(labelStyle);

            String status = game.getNotes().getText(userId);
            // The status is shown only when the note text is not empty; otherwise the label is
            // hidden but keeps its previous text.
            if (!status.isEmpty()) {
                statusLabel.setText(status);
                statusLabel.setVisible(true);
            } else
                statusLabel.setVisible(false);
        } else
            statusLabel.setVisible(false);
    }
}
