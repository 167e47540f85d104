/*
 * Builds one account row for a list: an avatar block with spinner, score badge, optional crown and
 * overlay images, a name, a deletion notice, stats, a choice button and a cancel button that asks
 * the game to delete the account. A ClickHandler handles taps on the row using deletePending and
 * isOverCancel, while a capture listener shows the press overlay. When data holds dtdel, the
 * cancel button is hidden and a Timer refreshes the remaining time each minute. When the
 * countdown's remainder check reaches zero or below, it hands over to a one-shot reload of
 * settingsScreen's entries. Overlay textures are shared by all cards through a static cache.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.pelmelin.MainGame;

public class PlayerCard extends Group {

    MainGame game;
    /**
     * Server JSON for the account; this class reads avatar, score, dtp, frame, achieve, name,
     * dtdel, wins, points and coins, and ClickHandler reads rid.
     */
    JSONObject data;
    String userId;

    /**
     * The countdown or restart timer now running, or null; cancelTimer runs before each new timer,
     * so only one is alive per card.
     */
    Timer refreshTimer;

    Image pressOverlay;
    public Image delimiter;
    Group frameGroup;
    Image avatarFrame;
    Image progressIcon;
    Image frameImage;
    Image achieveImage;
    Image avatarImage;
    Group scoreGroup;
    Image crownIcon;
    ScaledLabel nameLabel;
    ScaledLabel deleteLabel;
    Image choiceButton;
    Button cancelButton;
    Group statsGroup;

    /**
     * Set from whether data has dtdel; ClickHandler reads it to offer recovery instead of
     * switching.
     */
    boolean deletePending = false;

    public PlayerCard(String userId, JSONObject data, float width, float height) {
        this.userId = userId;
        this.data = data;
        game = (MainGame) Gdx.app.getApplicationListener();
        setSize(width, height);

        // Covers the whole row but stays hidden except while the capture listener below sees a
        // press.
        pressOverlay = new Image(game.getController().getDrawable());
        pressOverlay.setSize(width, height);
        pressOverlay.setVisible(false);
        addActor(pressOverlay);

        delimiter = new Image(game.getController().getAtlas4444().findRegion("delimiter_for_lists"));
        delimiter.setWidth(getWidth());
        addActor(delimiter);
        
        frameGroup = new Group();
        // Square avatar block at 85% of the row height, inset 7% of it from the left and 8% from
        // the bottom: height 100 gives an 85×85 block at (7, 8).
        frameGroup.setBounds(getHeight()*0.07f, getHeight()*0.08f, getHeight()*0.85f, getHeight()*0.85f);
        
        avatarFrame = new Image(game.getController().getAtlas8888().findRegion("ava_frame"));
        // Inset 8.75% on each side, so 0.0875 + 0.825 + 0.0875 spans the whole block.
        avatarFrame.setBounds(frameGroup.getWidth()*0.0875f, frameGroup.getHeight()*0.0875f, frameGroup.getWidth()*0.825f, frameGroup.getHeight()*0.825f);
        
        progressIcon = new Image(game.getController().getAtlas4444().findRegion("progress"));
        // Spinner at 30% of the frame size; a 35% offset plus half of 30% puts its centre at the
        // frame's centre.
        progressIcon.setBounds(avatarFrame.getX() + avatarFrame.getWidth()*0.35f, avatarFrame.getY() + avatarFrame.getHeight()*0.35f, avatarFrame.getWidth()*0.3f, avatarFrame.getHeight()*0.3f);
        frameGroup.addActor(progressIcon);
        // Origin set after the size so rotation turns the icon about its own centre.
        progressIcon.setOrigin(progressIcon.getWidth()*0.5f, progressIcon.getHeight()*0.5f);
        // 432000 degrees over 1200 seconds is 360 degrees per second: one turn a second for twenty
        // minutes.
        progressIcon.addAction(Actions.rotateTo(432000.0f, 1200f));

        // Same bounds as the frame and added after the spinner, so the avatar draws over it.
        avatarImage = new Image(game.getController().getAtlas8888().findRegion("ava_default_rounded"));
        avatarImage.setBounds(avatarFrame.getX(), avatarFrame.getY(), avatarFrame.getWidth(), avatarFrame.getHeight());
        String avatar = data.optString("avatar");
        // Skips an empty value and the literal text "null", leaving the default avatar.
        if (avatar != null && !avatar.isEmpty() && !avatar.equals("null")) {
            AvatarLoader aLoader = new AvatarLoader(avatarImage, true, false);
            avatarImage.setName(avatar);
            aLoader.load(avatar);
        }
        frameGroup.addActor(avatarImage);

        scoreGroup = game.createBadge(data.optLong("score"), avatarImage);
        // Moves the badge left and down by 20% of its width: a 40-wide badge moves 8 units each
        // way.
        scoreGroup.setPosition(scoreGroup.getX() - scoreGroup.getWidth()*0.2f, scoreGroup.getY() - scoreGroup.getWidth()*0.2f);
        frameGroup.addActor(scoreGroup);

        crownIcon = new Image(game.getController().getAtlas4444().findRegion("crown_small"));
        // Square of the badge's width, set on the top edge of the avatar frame; hidden unless
        // hasCrown accepts dtp.
        crownIcon.setBounds(scoreGroup.getX(), avatarFrame.getTop(), scoreGroup.getWidth(), scoreGroup.getWidth());
        crownIcon.setVisible(false);
        if (game.hasCrown(data.optString("dtp"))) {
            crownIcon.setVisible(true);
        }
        frameGroup.addActor(crownIcon);

        // Added after the avatar, badge and crown so the frame draws over them; the frame and
        // achievement overlays added next draw on top of everything.
        frameGroup.addActor(avatarFrame);

        // frame_classic means no extra overlay; any other value is loaded, and if loading throws,
        // the trace is printed and the card is built without it.
        if (!data.optString("frame").equals("frame_classic")) {
            try {
                // loadOverlay builds mipmaps, which the MipMap min filter needs.
                Texture frameTex = loadOverlay(data.optString("frame"));
                frameImage = new Image(frameTex);
                frameImage.setBounds(0, 0, frameGroup.getWidth(), frameGroup.getHeight());
                frameGroup.addActor(frameImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!data.optString("achieve").equals("no_achieve")) {
            try {
                Texture achieveTex = loadOverlay(data.optString("achieve"));
                achieveImage = new Image(achieveTex);
                achieveImage.setBounds(0, 0, frameGroup.getWidth(), frameGroup.getHeight());
                frameGroup.addActor(achieveImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        addActor(frameGroup);
        
        // Starts 7% of the row height right of the avatar block, runs to the row's right edge, and
        // fills the top 40% of the row.
        nameLabel = new ScaledLabel(data.optString("name"), game.getController().getWhiteStyle(), 0.18f, Touchable.disabled, width - frameGroup.getRight() - getHeight()*0.07f, getHeight()*0.4f, Align.left, frameGroup.getRight() + getHeight()*0.07f, getHeight()*0.6f);
        nameLabel.setEllipsis(true);
        addActor(nameLabel);

        // Same horizontal span, low in the row at 15% of its height; stays empty unless the
        // deletion countdown writes to it.
        deleteLabel = new ScaledLabel("", game.getController().getWhiteStyle(), 0.1f, Touchable.disabled, width - frameGroup.getRight() - getHeight()*0.07f, getHeight()*0.08f, Align.left, frameGroup.getRight() + getHeight()*0.07f, getHeight()*0.15f);
        deleteLabel.setEllipsis(true);
        addActor(deleteLabel);

        choiceButton = new Image(game.getController().getAtlas4444().findRegion("button_choise"));
        // Square at half the row height, vertically centred, with half a button width of margin on
        // the right: width 800 and height 100 put it at x 725.
        choiceButton.setSize(height*0.5f, height*0.5f);
        choiceButton.setPosition(width - choiceButton.getWidth()*1.5f, height*0.25f);
        addActor(choiceButton);

        cancelButton = new Button(new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_cancel")), new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_cancel_press")));
        cancelButton.setSize(height*0.5f, height*0.5f);
        // Two button widths left of the choice button: the same 800×100 row puts it at x 650.
        cancelButton.setPosition(width - cancelButton.getWidth()*3.0f, height*0.25f);

        cancelButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Passes this card's token to the game's delete request.
                game.deleteAccount(userId);
            }
        });
        addActor(cancelButton);

        // The assignment stores and tests at once: a row with dtdel is pending deletion, loses its
        // cancel button and shows the countdown.
        if (deletePending = data.has("dtdel")) {
            cancelButton.setVisible(false);
            startDeleteCountdown();
        }

        ClickListener listener = new ClickHandler(this, userId, data);
        addListener(listener);
        // Capture phase runs before child actors' listeners, so the overlay appears even when a
        // child handles the touch.
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A press on the cancel button shows that button's own pressed look instead of the
                // row tint.
                if (!isOverCancel(x, y)) {
                    pressOverlay.setVisible(true);
                }
                // Claiming the touch makes touchUp arrive, which hides the overlay again.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                pressOverlay.setVisible(false);
            }
        });

        statsGroup = new Group();
        // Half of the controller's getOriginY value wide and 30% of the row height tall, starting
        // at the avatar block's right edge.
        statsGroup.setSize(game.getController().getOriginY()*0.5f, getHeight()*0.3f);
        statsGroup.setPosition(frameGroup.getRight(), getHeight()*0.25f);

        Image gobletIcon = new Image(game.getController().getAtlas4444().findRegion("icon_goblet"));
        // Each icon is scaled to the group height, keeping its aspect (a 40×20 region in a 30-tall
        // group becomes 60×30), and the goblet is aligned to the group's right edge.
        gobletIcon.setBounds(statsGroup.getWidth() - gobletIcon.getWidth()*statsGroup.getHeight()/gobletIcon.getHeight(), 0, gobletIcon.getWidth()*statsGroup.getHeight()/gobletIcon.getHeight(), statsGroup.getHeight());
        statsGroup.addActor(gobletIcon);

        Image dollarIcon = new Image(game.getController().getAtlas4444().findRegion("dollar"));
        // Right edge at two thirds of the group width; the coin's right edge below is at one
        // third.
        dollarIcon.setBounds(statsGroup.getWidth()*0.6666667f - dollarIcon.getWidth()*statsGroup.getHeight()/dollarIcon.getHeight(), 0, dollarIcon.getWidth()*statsGroup.getHeight()/dollarIcon.getHeight(), statsGroup.getHeight());
        statsGroup.addActor(dollarIcon);

        Image coinIcon = new Image(game.getController().getAtlas4444().findRegion("coin"));
        coinIcon.setBounds(statsGroup.getWidth()/3.0f - coinIcon.getWidth()*statsGroup.getHeight()/coinIcon.getHeight(), 0, coinIcon.getWidth()*statsGroup.getHeight()/coinIcon.getHeight(), statsGroup.getHeight());
        statsGroup.addActor(coinIcon);

        // Fills the gap between the dollar icon and the goblet and is right-aligned, so the wins
        // number sits against the goblet.
        ScaledLabel winsLabel = new ScaledLabel(game.formatNumber(data.optLong("wins", 0)), game.getController().getWhiteStyle(), 0.12f, Touchable.disabled, gobletIcon.getX() - dollarIcon.getRight(), gobletIcon.getHeight(), Align.right, dollarIcon.getRight(), 0);
        statsGroup.addActor(winsLabel);

        // Fills the gap between the coin icon and the dollar icon, showing the points value.
        ScaledLabel peckLabel = new ScaledLabel(game.formatNumber(data.optLong("points", 0)), game.getController().getWhiteStyle(), 0.12f, Touchable.disabled, dollarIcon.getX() - coinIcon.getRight(), dollarIcon.getHeight(), Align.right, coinIcon.getRight(), 0);
        statsGroup.addActor(peckLabel);

        // Runs from the group's left edge to the coin icon.
        ScaledLabel coinsLabel = new ScaledLabel(game.formatNumber(data.optLong("coins", 0)), game.getController().getWhiteStyle(), 0.12f, Touchable.disabled, coinIcon.getX(), coinIcon.getHeight(), Align.right, 0, 0);
        statsGroup.addActor(coinsLabel);

        addActor(statsGroup);
    }

    final boolean isOverCancel(float x, float y) {
        // Card-local coordinates with inclusive edges; it checks only the bounds, not whether the
        // button is visible.
        return x >= cancelButton.getX() && x <= cancelButton.getRight() && y >= cancelButton.getY() && y <= cancelButton.getTop();
    }

    /**
     * Shared by every card and by any other caller of loadOverlay.
     */
    private static final Map<String, Texture> overlayTextures = new HashMap<String, Texture>();
    /**
     * The game instance the cached textures were loaded for.
     */
    private static MainGame overlayOwner;

    /**
     * Returns one shared texture per overlay name, so cards, leaderboard rows and reloads reuse it.
     */
    public static Texture loadOverlay(String name) {
        // A different application listener empties the map, so textures loaded for an earlier game
        // instance are not handed out again.
        if (overlayOwner != Gdx.app.getApplicationListener()) {
            overlayTextures.clear();
            overlayOwner = (MainGame) Gdx.app.getApplicationListener();
        }
        Texture tex = overlayTextures.get(name);
        // Only the first request for a name loads a file; later requests return the same Texture
        // object.
        if (tex == null) {
            tex = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + name + "/frame.png"), true);
            // MipMap filter when minified and Linear when magnified.
            tex.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
            overlayTextures.put(name, tex);
        }
        return tex;
    }

    private void startDeleteCountdown() {
        // Stops any earlier timer so a repeated call never leaves two tasks updating the label.
        cancelTimer();
        // The task below runs once at once (delay 0) and then every 60 seconds.
        refreshTimer = new Timer();
        // Updates the remaining time until deletion once a minute
        refreshTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                try {
                    Date currTime;
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    // The server's clock, when known, is the current time in place of the device
                    // clock. Both times use the same pattern without a zone, so both are read in
                    // the default time zone.
                    if (game.getServerConnector().serverTime != null) {
                        currTime = df.parse(game.getServerConnector().serverTime);
                    } else {
                        currTime = new Date();
                    }
                    Date targetTime = df.parse(data.optString("dtdel"));
                    // Whole seconds until deletion; negative once the deadline has passed.
                    long lastTime = (targetTime.getTime() - currTime.getTime())/1000L;
                    // Peels off whole units: 90061 seconds gives 1 day, then 3661 left gives 1
                    // hour, then 61 left gives 1 minute, and lastTime stays 61.
                    long days = lastTime / (60L*60L*24L);
                    lastTime -= days*60L*60L*24L;
                    long hours = lastTime / (60L*60L);
                    lastTime -= hours*60L*60L;
                    long minutes = lastTime / 60L;

                    String rez = "";

                    if (days > 0) {
                        rez += days + " " + game.getLocalization().get("d.") + " ";
                    }
                    // Keeps the hour slot when days and minutes are both shown: 1 day, 0 hours, 5
                    // minutes displays "0 h.".
                    if (hours > 0 || (days > 0 && minutes > 0)) {
                        rez += hours + " " + game.getLocalization().get("h.") + " ";
                    }
                    if (minutes > 0) {
                        rez += minutes + " " + game.getLocalization().get("m.");
                    }

                    // All three at zero replaces the text with the "Less min" string after "< ".
                    if (days == 0 && hours == 0 && minutes == 0) {
                        rez = "< " + game.getLocalization().get("Less min");
                    }

                    rez = game.getLocalization().get("Delete time") + rez;
                    deleteLabel.setText(rez);

                    // lastTime here is what remains after days and hours. A deadline already
                    // passed makes it negative, e.g. −30 seconds gives 0 d 0 h 0 m and −30, so the
                    // restart is scheduled.
                    if (lastTime <= 0) {
                        scheduleRestart();
                    }

                } catch (ParseException e) {
                    // A date that fails to parse leaves the label unchanged; the next tick tries
                    // again.
                    e.printStackTrace();
                }
            }
        }, 0, 60f);
    }

    public void scheduleRestart() {
        // Runs from inside the countdown task and stops that timer, so no further countdown
        // updates follow.
        cancelTimer();
        refreshTimer = new Timer();
        // One-shot: ten seconds later the settings screen's entries are reloaded.
        refreshTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                game.settingsScreen.reloadEntries();
            }
        }, 10);
    }

    public void setChoicePressed(boolean pressed) {
        if (pressed) {
            // Builds a new drawable from the atlas region on each call.
            choiceButton.setDrawable(new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_choise_press")));
        } else {
            choiceButton.setDrawable(new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_choise")));
        }
    }

    public void cancelTimer() {
        if (refreshTimer != null) {
            // Stops the timer and drops its tasks; the field is nulled so later calls do nothing.
            refreshTimer.stop();
            refreshTimer.clear();
            refreshTimer = null;
        }
    }

    public void resizeContent(float width) {
        // Only horizontal layout follows the new width; the avatar block, labels and heights keep
        // their sizes.
        setWidth(width);
        pressOverlay.setWidth(width);
        delimiter.setWidth(width);

        // Same right-anchored formulas as the constructor, so both buttons keep their distance
        // from the new right edge.
        choiceButton.setX(width - choiceButton.getWidth()*1.5f);

        cancelButton.setX(width - cancelButton.getWidth()*3.0f);

        statsGroup.setX(frameGroup.getRight());
    }
}
