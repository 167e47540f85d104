/*
 * Draws a horizontally stretchable button from three images: a left cap and a right cap that keep
 * their aspect ratio, and a center piece that fills the width between them. The constructor picks
 * the up-state and pressed-state regions from the atlas by button type and lays the images out
 * once. showPressed and showReleased then only swap drawables on those images, so callers drive
 * the look from their own input handling.
 */
package com.pelmelin.utils;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class RSTCompositeButton extends Group {
    /**
     * WITH_OUTLINE, INVITE and OPEN share the big left and center regions and differ only in the
     * right cap. CREATE uses its own regions in both states. WITHOUT_OUTLINE uses the plain
     * "left", "center" and "right" regions when up but the big pressed regions when pressed.
     */
    public enum BUTTON_TYPE {WITH_OUTLINE, INVITE, OPEN, WITHOUT_OUTLINE, CREATE}
    /**
     * Both sets of drawables are built in the constructor, so switching state needs no atlas
     * lookups.
     */
    Drawable upLeftDrawable, upCenterDrawable, upRightDrawable, pressLeftDrawable, pressCenterDrawable, pressRightDrawable;
    Image leftImage, rightImage, centerImage;

    public RSTCompositeButton(float buttonWidth, float buttonHeight, float buttonX, float buttonY, BUTTON_TYPE buttonType, TextureAtlas mainAtlas) {
        this.setBounds(buttonX, buttonY, buttonWidth, buttonHeight);
        if (buttonType.equals(BUTTON_TYPE.WITH_OUTLINE) || buttonType.equals(BUTTON_TYPE.INVITE) || buttonType.equals(BUTTON_TYPE.OPEN)) {
            upLeftDrawable = new TextureRegionDrawable(mainAtlas.findRegion("button_big_left"));
            upCenterDrawable = new TextureRegionDrawable(mainAtlas.findRegion("button_big_center"));
            if (buttonType.equals(BUTTON_TYPE.INVITE)) {
                upRightDrawable = new TextureRegionDrawable(mainAtlas.findRegion("game_button_invite_right"));
            } else if (buttonType.equals(BUTTON_TYPE.OPEN)) {
                upRightDrawable = new TextureRegionDrawable(mainAtlas.findRegion("unlock_private_game_right"));
            } else {
                upRightDrawable = new TextureRegionDrawable(mainAtlas.findRegion("button_big_right"));
            }
        } else if (buttonType.equals(BUTTON_TYPE.CREATE)) {
            upLeftDrawable = new TextureRegionDrawable(mainAtlas.findRegion("button_create_left"));
            upCenterDrawable = new TextureRegionDrawable(mainAtlas.findRegion("button_create_middle"));
            upRightDrawable = new TextureRegionDrawable(mainAtlas.findRegion("button_create_right"));
        } else {
            upLeftDrawable = new TextureRegionDrawable(mainAtlas.findRegion("left"));
            upCenterDrawable = new TextureRegionDrawable(mainAtlas.findRegion("center"));
            upRightDrawable = new TextureRegionDrawable(mainAtlas.findRegion("right"));
        }
        // The big pressed left and center regions serve every type except CREATE, which replaces
        // them in the branch below.
        pressLeftDrawable = new TextureRegionDrawable(mainAtlas.findRegion("button_big_press_left"));
        pressCenterDrawable = new TextureRegionDrawable(mainAtlas.findRegion("button_big_press_center"));
        if (buttonType.equals(BUTTON_TYPE.INVITE)) {
            pressRightDrawable = new TextureRegionDrawable(mainAtlas.findRegion("game_button_invite_press_right"));
        } else if (buttonType.equals(BUTTON_TYPE.OPEN)) {
            pressRightDrawable = new TextureRegionDrawable(mainAtlas.findRegion("unlock_private_game_press_right"));
        } else if (buttonType.equals(BUTTON_TYPE.CREATE)) {
            pressLeftDrawable = new TextureRegionDrawable(mainAtlas.findRegion("button_create_press_left"));
            pressCenterDrawable = new TextureRegionDrawable(mainAtlas.findRegion("button_create_press_middle"));
            pressRightDrawable = new TextureRegionDrawable(mainAtlas.findRegion("button_create_press_right"));
        } else {
            pressRightDrawable = new TextureRegionDrawable(mainAtlas.findRegion("button_big_press_right"));
        }

        leftImage = new Image(upLeftDrawable);
        rightImage = new Image(upRightDrawable);
        centerImage = new Image(upCenterDrawable);
        // Caps are scaled to the button height while keeping the aspect ratio of their region; a
        // 20 by 60 region with buttonHeight 30 becomes 10 wide.
        leftImage.setWidth(leftImage.getWidth()*buttonHeight/leftImage.getHeight());
        leftImage.setHeight(buttonHeight);
        leftImage.setPosition(0, 0);
        // The center takes whatever width is left after two left-cap widths. For a 200-wide button
        // with 10-wide caps, the center is 180 wide at x = 10 and the right cap lands at x = 190.
        // The right edge meets the button's width exactly when the right cap scales to the same
        // width as the left one. A button narrower than two caps gives the center a negative
        // width.
        centerImage.setWidth(this.getWidth() - leftImage.getWidth()*2);
        centerImage.setHeight(buttonHeight);
        centerImage.setPosition(leftImage.getWidth(), 0);
        rightImage.setWidth(rightImage.getWidth()*buttonHeight/rightImage.getHeight());
        rightImage.setHeight(buttonHeight);
        rightImage.setPosition(leftImage.getWidth() + centerImage.getWidth(), 0);
        addActor(leftImage);
        addActor(centerImage);
        addActor(rightImage);
    }

    /**
     * Only the drawables change; the images keep the sizes set from the up-state regions, so the
     * pressed regions are stretched to those sizes.
     */
    public void showPressed() {
        leftImage.setDrawable(pressLeftDrawable);
        centerImage.setDrawable(pressCenterDrawable);
        rightImage.setDrawable(pressRightDrawable);
    }

    /**
     * Restores the drawables chosen at construction; calling it without an earlier showPressed
     * changes nothing visible.
     */
    public void showReleased() {
        leftImage.setDrawable(upLeftDrawable);
        centerImage.setDrawable(upCenterDrawable);
        rightImage.setDrawable(upRightDrawable);
    }
}
