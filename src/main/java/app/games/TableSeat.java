/*
 * Builds one row of a table list from a JSON description. The row shows the table name, a lock
 * icon when the table has a password, a square action button at the right, a group with the bet,
 * player count and crown marker, and hand-size, deck and speed icons left of the button. On
 * tablets the info group sits left of the button and the name fills the space between lock and
 * info group; on phones the info group follows the lock and the name runs across the top. update
 * replaces the name and counts in place, resize moves actors for a new width, and the
 * listener-taking constructor adds press feedback.
 */
package app.games;

import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import org.json.JSONObject;

public class TableSeat extends Group {
    
    com.pelmelin.MainGame app = (com.pelmelin.MainGame)Gdx.app.getApplicationListener();

    /**
     * Capacity, current occupants and crown count are first read from the "p", "cp" and "pc" keys
     * and later replaced by update; a missing key reads as 0.
     */
    public int players;
    public int currentPlayers;
    public int crownCount;
    String tableName;
    Image highlight;
    ScaledLabel nameLabel;
    Image divider;
    Image lockIcon;
    Image button;
    /**
     * Side of the square info icons, derived once in the constructor and reused by resize.
     */
    float iconSize;
    Group infoGroup;
    ScaledLabel chipsLabel;
    Image crownIcon;
    Image handIcon;
    ScaledLabel handLabel;
    Image deckIcon;
    Image speedIcon;
    TextureRegionDrawable normalDrawable;
    TextureRegionDrawable pressedDrawable;
    /**
     * The base font scale is kept so update can rebuild the name label from the unshrunk size.
     */
    float fontScale;


    public int getCrownCount() {
        return crownCount;
    }

    public void setDividerVisible(boolean visible) {
        divider.setVisible(visible);
    }

    /**
     * Rebuilds the name label instead of changing its text, so the fit-to-width shrink starts
     * again from fontScale rather than compounding the previous reduction. On tablets it relies on
     * lockIcon and infoGroup already being placed by the constructor or resize.
     */
    public void update(int current, int p, int crowns, String name) {
        currentPlayers = current;
        players = p;
        crownCount = crowns;
        
        nameLabel.remove();
        nameLabel = new ScaledLabel(name, app.getController().getWhiteStyle(), fontScale, Touchable.disabled, getWidth()*0.9f, getHeight()*0.3f, Align.center, getWidth()*0.05f, getHeight()*0.7f);
        // shrink the name to fit, but not below a readable height
        if(nameLabel.getMinWidth() > nameLabel.getWidth()) {
            // The scale shrinks by available width over needed width, so a label 180 wide that
            // needs 240 has its scale multiplied by 0.75. If the text is then under 14 units tall,
            // for example 10, the scale is raised again by 14/10 = 1.4 and the overflow is cut
            // with an ellipsis.
            nameLabel.setFontScale(nameLabel.getFontScaleX() * (nameLabel.getWidth() / nameLabel.getMinWidth()));
            if(nameLabel.getMinHeight() < 14) {
                nameLabel.setFontScale(nameLabel.getFontScaleX() * (14f / nameLabel.getMinHeight()));
                nameLabel.setEllipsis(true);
            }
        }
        
        addActor(nameLabel);
        if(app.getPlatformHost().isTablet()) {
            // The name spans from the lock icon's right edge to the info group, vertically
            // centred. lockIcon bounds are set even when the icon was not added, so this gap also
            // appears on tables without a password.
            nameLabel.setBounds(lockIcon.getRight(), (getHeight() - nameLabel.getHeight())*0.5f, infoGroup.getX() - lockIcon.getRight(), getHeight()*0.3f);
            nameLabel.setAlignment(Align.left);
            if(nameLabel.getMinWidth() > nameLabel.getWidth()) {
                nameLabel.setFontScale(nameLabel.getFontScaleX() * (nameLabel.getWidth() / nameLabel.getMinWidth()));
            }
        }
        // With no current players the previous count text is left as it was; otherwise the label
        // shows "current/capacity", such as "2/4".
        if(currentPlayers > 0) {
            chipsLabel.setText(currentPlayers + "/" + players);
        }
        crownIcon.setVisible(crownCount > 0);
    }
    
    /**
     * Only x positions and widths change; heights and icon sizes stay as built.
     */
    public void resize(float newWidth) {
        setWidth(newWidth);
        highlight.setWidth(newWidth);
        divider.setWidth(newWidth);
        // Keeps the button 1.5 button sizes from the right edge, the same rule the constructor
        // uses.
        button.setX(newWidth - app.getController().getButtonSize() * 1.5f);
        if(app.getPlatformHost().isTablet()) {
            infoGroup.setX(button.getX() - infoGroup.getWidth() - iconSize*6);
        } else {
            nameLabel.setWidth(newWidth);
            infoGroup.setX(app.getController().getButtonSize()*0.1f + lockIcon.getWidth());
        }
        handIcon.setX(button.getX() - iconSize);
        // The hand label sits flush left of the hand icon, one label width away. The deck and
        // speed icons then follow 1.2 and 2.5 icon sizes further left.
        handLabel.setX(handIcon.getX() - handLabel.getWidth());
        deckIcon.setX(handLabel.getX() - iconSize*1.2f);
        speedIcon.setX(handLabel.getX() - iconSize*2.5f);
    }

    public TableSeat(float width, float height, float fontScale, JSONObject tableInfo, boolean hasPassword,
                     final TextureRegionDrawable normalBG, final TextureRegionDrawable pressedBG) {
        super();
        normalDrawable = normalBG;
        pressedDrawable = pressedBG;
        this.fontScale = fontScale;
        setBounds(0, 0, width, height);
        players = tableInfo.optInt("p");
        currentPlayers = tableInfo.optInt("cp");
        crownCount = tableInfo.optInt("pc");
        tableName = tableInfo.optString("name");
        
        highlight = new Image(app.getController().getDrawable());
        highlight.setSize(getWidth(), getHeight());
        highlight.setVisible(false);
        addActor(highlight);
        
        // Phone placement: centred, 90% of the row width with 5% side margins, in the top 30% of
        // the row (y grows upward).
        nameLabel = new ScaledLabel(tableInfo.optString("name"), app.getController().getWhiteStyle(), fontScale, Touchable.disabled, getWidth()*0.9f, getHeight()*0.3f, Align.center, getWidth()*0.05f, getHeight()*0.7f);
        // shrink the name to fit, but not below a readable height
        if(nameLabel.getMinWidth() > nameLabel.getWidth()) {
            nameLabel.setFontScale(nameLabel.getFontScaleX() * (nameLabel.getWidth() / nameLabel.getMinWidth()));
            if(nameLabel.getMinHeight() < 14) {
                nameLabel.setFontScale(nameLabel.getFontScaleX() * (14f / nameLabel.getMinHeight()));
                nameLabel.setEllipsis(true);
            }
        }
        addActor(nameLabel);
        
        divider = new Image(app.getController().getAtlas4444().findRegion("delimiter_for_lists"));
        divider.setWidth(getWidth());
        addActor(divider);

        lockIcon = new Image(app.getController().getAtlas4444().findRegion("game_icon_lock"));
        // Bounds are set unconditionally because both layouts measure from the lock icon even when
        // it is not shown.
        lockIcon.setBounds(app.getController().getButtonSize()*0.1f, getHeight()*0.35f, getHeight()*0.3f, getHeight()*0.3f);
        if(hasPassword) {
            addActor(lockIcon);
        }
        
        button = new Image(normalBG);
        button.setBounds(width - app.getController().getButtonSize() * 1.5f, (getHeight() - app.getController().getButtonSize()) * 0.5f,
                app.getController().getButtonSize(), app.getController().getButtonSize());
        addActor(button);

        infoGroup = new Group();
        iconSize = getHeight() * 0.48f;
        // The icon side is 48% of the row height but at most 6.5% of its width. A 600 by 60 row
        // gives min(28.8, 39) = 28.8; a 400 by 60 row gives 26.
        if(iconSize > getWidth() * 0.065f) iconSize = getWidth() * 0.065f;
        // Leaves room for the money label (14% of the row width), the dollar and man icons, and
        // the count label between them.
        infoGroup.setSize(getWidth()*0.14f + iconSize*2.8f, iconSize);

        
        Actor chipsIcon, moneyLabel;
        
        moneyLabel = new ScaledLabel(app.formatNumber(tableInfo.optLong("bet")) + "", app.getController().getWhiteStyle(), fontScale*1.1f, Touchable.disabled, getWidth()*0.14f, getHeight()*0.3f, Align.bottomRight, 0, 0);
        infoGroup.addActor(moneyLabel);
        
        chipsIcon = new Image(app.getController().getAtlas4444().findRegion("game_icon_dollar"));
        chipsIcon.setBounds(getWidth()*0.14f, 0, this.iconSize, this.iconSize);
        infoGroup.addActor(chipsIcon);

        // Starts as the capacity alone; a positive current count turns it into "current/capacity"
        // just below.
        chipsLabel = new ScaledLabel(String.valueOf(tableInfo.optInt("p")), app.getController().getWhiteStyle(), fontScale*1.1f, Touchable.disabled, chipsIcon.getWidth()*0.4f, getHeight()*0.3f, Align.bottomLeft,
                chipsIcon.getRight() + this.iconSize * 0.2f, moneyLabel.getY());
        infoGroup.addActor(chipsLabel);
        if(currentPlayers > 0) {
            chipsLabel.setText(currentPlayers+"/"+chipsLabel.getText());
        }
        
        Actor playersIcon = new Image(app.getController().getAtlas4444().findRegion("game_icon_man"));
        // Placed after the label's text width, so the man icon follows the rendered count rather
        // than the label's full box.
        playersIcon.setBounds(chipsLabel.getX() + chipsLabel.getMinWidth(), 0, this.iconSize, this.iconSize);
        infoGroup.addActor(playersIcon);

        crownIcon = new Image(app.getController().getAtlas4444().findRegion("crown_small"));
        // The half-size crown overlaps the man icon's upper right corner, shifted back 15% of its
        // width and up 20% of its height.
        crownIcon.setBounds(playersIcon.getRight()  - (playersIcon.getWidth()*0.15f), playersIcon.getY() + playersIcon.getHeight() * 0.2f,
                playersIcon.getHeight() * 0.5f, playersIcon.getHeight() * 0.5f);
        crownIcon.setVisible(crownCount > 0);
        infoGroup.addActor(crownIcon);
        
        if(app.getPlatformHost().isTablet()) {
            // On tablets the info group ends six icon sizes left of the button, leaving room for
            // the hand, deck and speed icons.
            infoGroup.setPosition(button.getX() - infoGroup.getWidth() - iconSize * 6f, (height - iconSize) * 0.5f);
        } else {
            infoGroup.setPosition(lockIcon.getWidth() + app.getController().getButtonSize()*0.1f, (height - iconSize) * 0.5f);
        }
        if(app.getPlatformHost().isTablet()) {
            // Must run after infoGroup is placed, since the name's width is the gap up to
            // infoGroup's x.
            nameLabel.setBounds(lockIcon.getRight(), (height - nameLabel.getHeight())*0.5f, infoGroup.getX() - lockIcon.getRight(), height*0.3f);
            nameLabel.setAlignment(Align.left);
            if(nameLabel.getMinWidth() > nameLabel.getWidth()) {
                nameLabel.setFontScale(nameLabel.getFontScaleX() * (nameLabel.getWidth() / nameLabel.getMinWidth()));
            }
        }
        addActor(infoGroup);
        
        handIcon = new Image(app.getController().getAtlas4444().findRegion("game_icon_hand"));
        handIcon.setBounds(button.getX() - iconSize, (height - iconSize) * 0.5f, iconSize, iconSize);
        addActor(handIcon);

        // Its y adds the money label's offset to the group's y, lining it up with the bet text
        // inside infoGroup.
        handLabel = new ScaledLabel(String.valueOf(tableInfo.optInt("hand")), app.getController().getWhiteStyle(), fontScale*1.1f, Touchable.disabled, handIcon.getWidth()*0.4f, getHeight()*0.3f, Align.bottomRight,
                handIcon.getX() - handIcon.getWidth() * 0.45f, infoGroup.getY() + moneyLabel.getY());
        addActor(handLabel);

        // A deck value of 36 shows the 36-card icon; any other value, including a missing one read
        // as 0, shows the 52-card icon.
        if(tableInfo.optInt("deck") == 36) {
            deckIcon = new Image(app.getController().getAtlas4444().findRegion("game_icon_36_"));
        } else {
            deckIcon = new Image(app.getController().getAtlas4444().findRegion("game_icon_52_"));
        }
        deckIcon.setBounds(handLabel.getX() - iconSize*1.2f , (height - iconSize) * 0.5f, iconSize, iconSize);
        addActor(deckIcon);

        speedIcon = new Image(app.getController().getAtlas4444().findRegion("game_icon_speed_fast"));
        speedIcon.setBounds(handLabel.getX() - iconSize*2.5f, (height - iconSize) * 0.5f, iconSize, iconSize);
        // Hidden unless "fast" is true; a missing key reads as false.
        speedIcon.setVisible(tableInfo.optBoolean("fast"));
        addActor(speedIcon);
        
    }

    public TableSeat(float width, float height, float fontScale, JSONObject tableInfo, boolean hasPassword,
                     final TextureRegionDrawable normalBG, final TextureRegionDrawable pressedBG, ClickListener clickListener) {
        // Builds the row first so the button, highlight and drawables exist before the listeners
        // touch them.
        this(width, height, fontScale, tableInfo, hasPassword, normalBG, pressedBG);
        addListener(clickListener);
        // Added after the caller's click listener; it only swaps the button image and shows the
        // highlight while the row is pressed.
        addListener(new InputListener(){
            // Returning true claims the touch, so touchUp arrives to restore the normal image and
            // hide the highlight.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                TableSeat.this.button.setDrawable(pressedDrawable);
                highlight.setVisible(true);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                TableSeat.this.button.setDrawable(normalDrawable);
                highlight.setVisible(false);
            }
        });
    }
}
