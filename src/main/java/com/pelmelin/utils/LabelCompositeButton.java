/*
 * Button that lays a caller-supplied label over the center image of an RSTCompositeButton. It
 * shrinks the label's font when the text is too wide and centers the label over that image. The
 * label ignores touches so taps reach the button.
 */
package com.pelmelin.utils;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

public class LabelCompositeButton extends RSTCompositeButton {
    
    public Label label;
    
    public LabelCompositeButton(float widthP, float heightP, float xP, float yP, BUTTON_TYPE buttonType,
            TextureAtlas atlasP, Label labelP) {
        super(widthP, heightP, xP, yP, buttonType, atlasP);
        
        label = labelP;
        // Shrinks the font only when the text is wider than 90% of the center image. For example,
        // a center width of 200 and a label min width of 250 multiply the scale by 180/250 = 0.72.
        if (label.getMinWidth() > centerImage.getWidth() * 0.9f) {
            label.setFontScale(label.getFontScaleX() * (centerImage.getWidth() * 0.9f / label.getMinWidth()));
        }
        
        label.setSize(centerImage.getWidth(), super.getHeight());
        label.setAlignment(Align.center);
        label.setX(centerImage.getX());
        // Disabled so the label never becomes the hit target and touches fall through to the
        // button underneath.
        label.setTouchable(Touchable.disabled);
        addActor(label);
    }
}
