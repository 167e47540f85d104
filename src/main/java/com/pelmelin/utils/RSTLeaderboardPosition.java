/*
 * Builds one leaderboard row as a scene2d Group: a highlight and a background across the row, a
 * square content group at the left with the avatar and its decorations, and to its right the name,
 * title and place labels, with the rank icon and number at the right edge. Nearly every size and
 * position is derived from the row height or from the content group's bounds, so content must be
 * laid out before the labels, which start at content.getRight(). Touching the avatar area opens
 * the view helper for this user and sends a get_user_info request. After construction, setStreak,
 * updateTitle and resize change parts of the row in place.
 */
package com.pelmelin.utils;

import com.pelmelin.MainGame;
import app.models.LeaderboardEntry;
import app.widgets.PlayerCard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RSTLeaderboardPosition extends Group {
    public enum LEADERBOARD_TYPE {
        POINTS_WIN,
        SCORE,
        NONE
    }
    /**
     * Resolved once when the row is created, so the application listener must already be a
     * MainGame by then, or the cast throws ClassCastException.
     */
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    LeaderboardEntry entry;
    Image highlight;
    public Image background;
    Group content;
    Image avatarFrame;
    Image progress;
    Image avatar;
    Image streakLight;
    Group badge;
    Image crown;
    Image primaryFrame;
    Image secondaryFrame;
    Label nameLabel;
    Label titleLabel;
    Label placeLabel;
    Image rankIcon;
    Label rankLabel;

    public RSTLeaderboardPosition(float width, float height,
                                  LEADERBOARD_TYPE leadType,
                                  LeaderboardEntry le,
                                  TextureRegionDrawable bkgDrawable,
                                  TextureRegionDrawable avatarFrameDrawable,
                                  TextureRegionDrawable rankIconDrawable)
    {
        // Kept for later use by the touch listener, getPlace and updateTitle.
        entry = le;

        setSize(width, height);
        
        highlight = new Image(game.getController().getDrawable());
        // The highlight spans the full row and is added first, so it draws beneath everything
        // else.
        highlight.setSize(getWidth(), height);
        // only the current user's row is highlighted
        if(entry.userId!=game.getServerConnector().userId) highlight.setVisible(false);
        addActor(highlight);

        background = new Image(bkgDrawable);
        background.setWidth(getWidth());
        addActor(background);

        content = new Group();
        // A square of side 0.85 × height, inset 0.07 × height from the left and 0.08 × height from
        // the bottom; at height 100 it is 85 × 85 at (7, 8). Every child below is positioned in
        // this square's coordinates.
        content.setBounds(getHeight()*0.07f, getHeight()*0.08f, getHeight()*0.85f, getHeight()*0.85f);

        avatarFrame = new Image(avatarFrameDrawable);
        // The inset of 0.0875 on each side plus 0.825 in the middle adds up to 1, so the frame is
        // centred in the square.
        avatarFrame.setBounds(content.getWidth()*0.0875f, content.getHeight()*0.0875f, content.getWidth()*0.825f, content.getHeight()*0.825f);

        progress = new Image(game.getController().getAtlas4444().findRegion("progress"));
        progress.setBounds(avatarFrame.getX()+avatarFrame.getWidth()*0.35f, avatarFrame.getY()+avatarFrame.getHeight()*0.35f,
                avatarFrame.getWidth()*0.3f, avatarFrame.getHeight()*0.3f);
        content.addActor(progress);
        // The origin is set after the bounds so it sits at the spinner's centre and the rotation
        // turns it in place.
        progress.setOrigin(progress.getWidth()*0.5f, progress.getHeight()*0.5f);
        // 432000 degrees over 1200 seconds is 1200 full turns, one per second, for twenty minutes.
        progress.addAction(Actions.rotateTo(432000f, 1200f));

        // A cached avatar reuses its drawable. A real URL gets an empty Image, so the spinner
        // drawn beneath it stays visible until the download fills it in. Anything else gets the
        // default rounded avatar.
        if (game.getAvatarCache().contains(entry.avatarUrl, true)) {
            avatar = new Image(game.getAvatarCache().get(entry.avatarUrl, true).getDrawable());
        } else if (!entry.avatarUrl.isEmpty()&& !entry.avatarUrl.equals("null")) {
            // the avatar is filled in once its download completes
            avatar = new Image();
            List<Image> iList = game.getAvatarLoader().pendingImages.get(entry.avatarUrl);
            // The list is created on the first request for a URL, so every row showing the same
            // URL adds its Image to one shared list.
            if(iList==null) {
                iList = new ArrayList<>();
                game.getAvatarLoader().pendingImages.put(entry.avatarUrl, iList);
            }
            iList.add(avatar);
        } else {
            avatar = new Image(game.getController().getAtlas8888().findRegion("ava_default_rounded"));
        }
        // All three avatar cases take the frame's bounds, so they line up with it whichever branch
        // ran.
        avatar.setBounds(avatarFrame.getX(), avatarFrame.getY(), avatarFrame.getWidth(), avatarFrame.getHeight());

        streakLight = new Image(game.getController().getAtlas8888().findRegion("pw_light_7_"));
        streakLight.setSize(avatar.getWidth()*0.8f, avatar.getWidth()*0.8f);
        streakLight.setPosition(avatar.getRight()-streakLight.getWidth()*0.64453125f, avatar.getTop()-streakLight.getHeight()*0.64453125f);
        streakLight.setVisible(false);
        // Added before the avatar, so the glow draws behind it and shows only around its top-right
        // corner.
        content.addActor(streakLight);
        // streakLight must exist before this call, because setStreak sets its drawable and
        // visibility.
        setStreak(entry.streakDays);

        content.addActor(avatar);

        badge = game.createBadge(entry.badge, avatar);
        // Both axes are shifted by 20% of the badge's width, moving it down and to the left.
        badge.setPosition(badge.getX()-badge.getWidth()*0.2f, badge.getY()-badge.getWidth()*0.2f);
        content.addActor(badge);

        crown = new Image(game.getController().getAtlas4444().findRegion("crown_small"));
        // A square as wide as the badge, at the badge's x, resting on the frame's top edge.
        crown.setBounds(badge.getX(), avatarFrame.getTop(), badge.getWidth(), badge.getWidth());
        crown.setVisible(false);
        if(game.hasCrown(entry.crown))
            crown.setVisible(true);
        content.addActor(crown);

        // Added after the avatar, badge and crown, so the frame draws over them.
        content.addActor(avatarFrame);

        // If loading either overlay throws, its field stays null and nothing is added for it. The
        // secondary overlay is added last, so it draws on top.
        try {
            Texture t = PlayerCard.loadOverlay(entry.primaryFrameId);
            primaryFrame = new Image(t);
            primaryFrame.setBounds(0, 0, content.getWidth(), content.getHeight());
            content.addActor(primaryFrame);
        } catch (Exception ignored) {
        }

        try {
            Texture t = PlayerCard.loadOverlay(entry.secondaryFrameId);
            secondaryFrame = new Image(t);
            secondaryFrame.setBounds(0, 0, content.getWidth(), content.getHeight());
            content.addActor(secondaryFrame);
        } catch (Exception ignored) {
        }

        // A capture listener on content receives touches on any of its children before they do.
        // Returning true claims the touch.
        content.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                game.getController().getViewHelper().editName(entry.userId, entry.name);
                game.stage.addActor(game.getController().getViewHelper());

                JSONObject requestParams = new JSONObject();
                // If building the request fails, the error is only printed, but the view helper
                // has already been shown.
                try {
                    requestParams.put("id", entry.userId);
                    game.getServerConnector().send("get_user_info", requestParams);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                return true;
            }
        });

        addActor(content);

        nameLabel = new Label(le.name, game.getController().getWhiteStyle());
        nameLabel.setFontScale(game.getController().getZoom()*0.2f);
        nameLabel.setHeight(getHeight()*0.45f);
        nameLabel.setWidth(width-content.getRight()-getHeight()*0.07f);
        // This only shrinks the text, never enlarges it. The new scale is the current scale times 0.9
        // times the available width over the measured width; at scale 1, 300 and 400 give 0.675.
        if(nameLabel.getMinWidth()>nameLabel.getWidth()) {
            nameLabel.setFontScale(nameLabel.getFontScaleX() * nameLabel.getWidth() * 0.9f / nameLabel.getMinWidth());
        }
        nameLabel.setPosition(content.getRight()+getHeight()*0.07f, getHeight()*0.2f);
        addActor(nameLabel);

        Label.LabelStyle styleTitle;
        // Any colour id not matched below, including an empty one, falls back to the white
        // secondary style. BLUE maps to the cyan style. updateTitle repeats this mapping, so a
        // change must be made in both places.
        String colorId = game.getNotes().getColor(le.userId);
        if(colorId.equals("ORANGE"))
            styleTitle = game.getController().getOrangeStyle();
        else if(colorId.equals("YELLOW"))
            styleTitle = game.getController().getYellowStyle();
        else if(colorId.equals("GREEN"))
            styleTitle = game.getController().getGreenStyle();
        else if(colorId.equals("BLUE"))
            styleTitle = game.getController().getCyanStyle();
        else if(colorId.equals("PURPLE"))
            styleTitle = game.getController().getPurpleStyle();
        else if(colorId.equals("BROWN"))
            styleTitle = game.getController().getBrownStyle();
        else if(colorId.equals("BLACK"))
            styleTitle = game.getController().getBlackStyle();
        else
            styleTitle = game.getController().getWhiteSecondaryStyle();

        titleLabel = new Label(game.getNotes().getText(le.userId), styleTitle);
        titleLabel.setFontScale(game.getController().getZoom()*0.1f);
        titleLabel.setHeight(getHeight()*0.16f);
        titleLabel.setWidth(width-content.getRight()-getHeight()*0.07f);
        if(titleLabel.getMinWidth()>titleLabel.getWidth()) {
            titleLabel.setFontScale(titleLabel.getFontScaleX() * titleLabel.getWidth() * 0.9f / titleLabel.getMinWidth());
        }
        titleLabel.setPosition(content.getRight()+getHeight()*0.07f, getHeight()*0.04f);
        addActor(titleLabel);

        // The width is fixed to the text's measured width, so no shrink-to-fit is applied to the
        // place.
        placeLabel = new Label(game.formatNumber(Long.toString(entry.place)), game.getController().getWhiteStyle());
        placeLabel.setFontScale(game.getController().getZoom()*0.18f);
        placeLabel.setHeight(getHeight()*0.2f);
        placeLabel.setWidth(placeLabel.getMinWidth());
        placeLabel.setPosition(content.getRight()+getHeight()*0.07f, getHeight()*0.65f);
        addActor(placeLabel);
        // A negative place hides the label.
        if(entry.place<0)
            placeLabel.setVisible(false);

        rankIcon = new Image(rankIconDrawable);
        rankIcon.setSize(getHeight()*0.55f, getHeight()*0.5f);
        // The icon is 0.55 × height wide with its right edge at width − 0.05 × height; with width
        // 500 and height 100 it spans 440 to 495.
        rankIcon.setPosition(getWidth()-getHeight()*0.6f, getHeight()*0.4f);
        addActor(rankIcon);

        rankLabel = new Label(game.formatNumber(Long.toString(entry.rank)), game.getController().getWhiteStyle());
        // The number sits over the row and ignores touches, so they reach the actors behind it.
        rankLabel.setTouchable(Touchable.disabled);
        rankLabel.setFontScale(game.getController().getZoom()*0.2f);
        rankLabel.setHeight(getHeight()*0.5f);
        // Subtracting its measured width makes the number end exactly at the icon's left edge.
        rankLabel.setPosition(getWidth()-getHeight()*0.6f - rankLabel.getMinWidth(), getHeight()*0.4f);
        addActor(rankLabel);
        // Only a negative rank hides both the number and its icon; zero is still shown.
        if(entry.rank<0) {
            rankLabel.setVisible(false);
            rankIcon.setVisible(false);
        }


    }

    /**
     * Returns the raw place, which is negative for rows whose place label is hidden.
     */
    public long getPlace() {
        return entry.place;
    }

    /**
     * Fewer than 7 days hides the glow; 7–13, 14–20, 21–27 and 28 or more pick the four regions.
     * For example, 15 days selects pw_light_14_. A new drawable is built on every call that shows
     * the glow.
     */
    public void setStreak(int days) {
        if(days < 7)
            streakLight.setVisible(false);
        else {
            if(days < 14)
                streakLight.setDrawable(new TextureRegionDrawable(game.getController().getAtlas8888().findRegion("pw_light_7_")));
            else if(days < 21)
                streakLight.setDrawable(new TextureRegionDrawable(game.getController().getAtlas8888().findRegion("pw_light_14_")));
            else if(days < 28)
                streakLight.setDrawable(new TextureRegionDrawable(game.getController().getAtlas8888().findRegion("pw_light_21_")));
            else
                streakLight.setDrawable(new TextureRegionDrawable(game.getController().getAtlas8888().findRegion("pw_light_28_")));

            streakLight.setVisible(true);
        }

    }

    /**
     * Re-reads this user's colour and text from the notes, so a title change shows without
     * rebuilding the row. An empty title hides the label instead of setting empty text.
     */
    public void updateTitle() {
        Label.LabelStyle styleTitle;
        String colorId = game.getNotes().getColor(entry.userId);
        if(colorId.equals("ORANGE"))
            styleTitle = game.getController().getOrangeStyle();
        else if(colorId.equals("YELLOW"))
            styleTitle = game.getController().getYellowStyle();
        else if(colorId.equals("GREEN"))
            styleTitle = game.getController().getGreenStyle();
        else if(colorId.equals("BLUE"))
            styleTitle = game.getController().getCyanStyle();
        else if(colorId.equals("PURPLE"))
            styleTitle = game.getController().getPurpleStyle();
        else if(colorId.equals("BROWN"))
            styleTitle = game.getController().getBrownStyle();
        else if(colorId.equals("BLACK"))
            styleTitle = game.getController().getBlackStyle();
        else
            styleTitle = game.getController().getWhiteSecondaryStyle();

        titleLabel.setStyle(styleTitle);

        String title = game.getNotes().getText(entry.userId);
        if(title.isEmpty()) titleLabel.setVisible(false);
        else {
            titleLabel.setText(title);
            titleLabel.setVisible(true);
        }
    }

    /**
     * Only horizontal layout changes; the height and the left-anchored place label stay as they
     * are.
     */
    public void resize(float w) {

        setWidth(w);
        background.setWidth(w);
        // The same right-anchored formulas as in the constructor, so the rank icon and number
        // follow the new right edge.
        rankIcon.setX(w-getHeight()*0.6f);
        rankLabel.setX(w-getHeight()*0.6f - rankLabel.getMinWidth());

        // The scale is reset to its base before fitting, so repeated resizes do not compound the
        // shrink, and the text can grow back when the row widens.
        nameLabel.setFontScale(game.getController().getZoom()*0.2f);
        nameLabel.setWidth(w-content.getRight()-getHeight()*0.07f);
        if(nameLabel.getMinWidth()>nameLabel.getWidth()) {
            nameLabel.setFontScale(nameLabel.getFontScaleX() * nameLabel.getWidth() * 0.9f / nameLabel.getMinWidth());
        }

        // The title gets the same reset-then-shrink treatment as the name.
        titleLabel.setFontScale(game.getController().getZoom()*0.1f);
        titleLabel.setWidth(w-content.getRight()-getHeight()*0.07f);
        if(titleLabel.getMinWidth()>titleLabel.getWidth()) {
            titleLabel.setFontScale(titleLabel.getFontScaleX() * titleLabel.getWidth() * 0.9f / titleLabel.getMinWidth());
        }

    }
}
