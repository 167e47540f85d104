/*
 * Builds and lays out one user row and sends the server commands behind its buttons. The add and
 * remove buttons send fl_update and fl_delete with {user_id}, and a tap elsewhere on the row sends
 * get_user_info with {id}. The message button opens the chat overlay instead of sending anything.
 * setUserType decides which buttons show, and resizeLayout then packs the visible ones from the
 * right edge and gives the name and note whatever width is left. A button without an up drawable
 * is never added or shown.
 */
package com.pelmelin.utils;

import app.models.FriendEntry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pelmelin.MainGame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user row of the friends and user search lists, named by the user id: avatar, name, note,
 * score badge and the add, remove and message buttons that the user type shows; a tap elsewhere
 * opens the user's info. An avatar not yet cached waits in the current screen's pending map, which
 * swaps it in once loaded.
 */
public class RSTUserGroup extends Group {
    public enum USER_TYPE {NOT_FRIEND, FRIEND}

    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    long userId;
    Image delimiter, avatar;
    Label nameLabel, statusLabel;
    Group badge;
    Button plusButton, cancelButton, mailButton;

    public RSTUserGroup(float w, float h, FriendEntry entry, TextureRegionDrawable delimiterIcon, TextureRegionDrawable plus,
                        TextureRegionDrawable plusPress, TextureRegionDrawable cancel, TextureRegionDrawable cancelPress,
                        TextureRegionDrawable mail, TextureRegionDrawable mailPress) {
        userId = entry.userId;
        // The actor name is the decimal user id.
        setName("" + userId);
        setSize(w, h);
        delimiter = new Image(delimiterIcon);
        addActor(delimiter);
        avatar = new Image(game.getController().getAtlas8888().findRegion("ava_default_rounded"));
        // An uncached avatar keeps the default image. It is registered with the user search screen
        // when that screen is current, and with the friends screen otherwise.
        if (game.getAvatarCache().contains(entry.avatarUrl, true)) {
            avatar.setDrawable(game.getAvatarCache().get(entry.avatarUrl, true).getDrawable());
        } else if (game.getScreen() == game.userSearchScreen) {
            game.userSearchScreen.pendingImages.put(entry.avatarUrl, avatar);
        } else {
            game.friendsScreen.pendingAvatars.put(entry.avatarUrl, avatar);
        }
        addActor(avatar);
        nameLabel = new Label(entry.name, game.getController().getWhiteStyle());
        nameLabel.setEllipsis(true);
        addActor(nameLabel);
        statusLabel = new Label("", game.getController().getGraySecondaryStyle());
        statusLabel.setEllipsis(true);
        addActor(statusLabel);
        // fl_update {user_id} asks for the friendship (or accepts a request), fl_delete {user_id}
        // removes it (or declines); the server answers with the same names.
        plusButton = createButton(plus, plusPress, "fl_update");
        cancelButton = createButton(cancel, cancelPress, "fl_delete");
        mailButton = createButton(mail, mailPress, null);
        setUserType(entry.userType, entry.requested);
        refreshStatus();
        resizeLayout(w);
        // A tap on the row (not on a button) asks for the user's info, as a leaderboard row does.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Taps that land on a button are left to that button's own listener.
                if (event.getTarget() instanceof Button) return;
                game.getController().getViewHelper().editName(userId, nameLabel.getText().toString());
                game.stage.addActor(game.getController().getViewHelper());
                send("get_user_info", "id");
            }
        });
    }

    void send(String command, String key) {
        try {
            JSONObject data = new JSONObject();
            // The payload is one field, e.g. {"user_id": 42}. On a JSONException nothing is sent
            // and only the trace is printed.
            data.put(key, userId);
            game.getServerConnector().send(command, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    Button createButton(TextureRegionDrawable up, TextureRegionDrawable down, final String command) {
        Button button = new Button(up, down);
        button.setVisible(false);
        // Without an up drawable the button gets no listener and is never added to the row.
        if (up == null) return button;
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.getSoundAssets().soundOn) game.getSoundAssets().button.play();
                // The message button has no command, so it opens the chat overlay for this user
                // instead of sending.
                if (command == null) {
                    game.chatOverlay.setUser(userId, nameLabel.getText().toString());
                    game.setScreen(game.chatOverlay);
                    return;
                }
                send(command, "user_id");
            }
        });
        addActor(button);
        return button;
    }

    /** The delimiter under the row; the last row of a list hides it. */
    public void setBackgroundVisible(boolean visible) {
        delimiter.setVisible(visible);
    }

    /** A friend gets remove and message, anyone else add; a pending request gets add and remove. */
    public void setUserType(USER_TYPE type, boolean requested) {
        plusButton.setVisible(plusButton.getStyle().up != null && (requested || type == USER_TYPE.NOT_FRIEND));
        cancelButton.setVisible(cancelButton.getStyle().up != null && (requested || type == USER_TYPE.FRIEND));
        mailButton.setVisible(mailButton.getStyle().up != null && type == USER_TYPE.FRIEND);
        // The set of visible buttons may have changed, so the row is laid out again.
        resizeLayout(getWidth());
    }

    /** Replaces the score badge on the avatar; type 0 shows none. */
    public void updateBadge(int type, long value) {
        if (badge != null) badge.remove();
        badge = game.createBadge(value, avatar);
        // A type 0 badge is still created and added, only hidden.
        badge.setVisible(type != 0);
        addActor(badge);
    }

    public void setNameText(String name) {
        nameLabel.setText(name);
    }

    /** Shows the note kept for this user (TagStore). */
    public void refreshStatus() {
        statusLabel.setText(game.getNotes().getText(userId));
    }

    public void resizeLayout(float w) {
        float h = getHeight();
        setWidth(w);
        delimiter.setWidth(w);
        avatar.setBounds(h * 0.1f, h * 0.1f, h * 0.8f, h * 0.8f);
        float right = w;
        // Visible buttons are placed right to left in this order, and hidden ones take no space.
        Button[] buttons = {mailButton, cancelButton, plusButton};
        for (Button b : buttons) {
            if (!b.isVisible()) continue;
            // Each button is a 0.6h square with a 0.2h gap to its right. With w 1000 and h 100 and
            // all three shown, mail sits at 920, cancel at 840 and plus at 760.
            b.setBounds(right - h * 0.8f, h * 0.1f, h * 0.6f, h * 0.6f);
            right = b.getX();
        }
        nameLabel.setFontScale(game.getController().getZoom() * 0.2f);
        // The name takes the upper band and the note the lower one, both between the avatar and
        // the leftmost visible button. In the example above that gives x 100 and width 760 - 90 -
        // 20 = 650.
        nameLabel.setBounds(avatar.getRight() + h * 0.1f, h * 0.45f, right - avatar.getRight() - h * 0.2f, h * 0.45f);
        statusLabel.setFontScale(game.getController().getZoom() * 0.12f);
        statusLabel.setBounds(nameLabel.getX(), h * 0.1f, nameLabel.getWidth(), h * 0.3f);
    }
}
