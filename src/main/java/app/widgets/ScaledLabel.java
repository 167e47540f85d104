/*
 * A Label whose constructor sets the font scale, touchability, bounds and alignment in one step,
 * with scale multiplied by the controller's zoom; e.g. scale 0.2 at zoom 2 draws the font at 0.4.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.pelmelin.MainGame;

/**
 * A label placed and sized in one call, its font scaled by scale times the game's font zoom.
 */
public class ScaledLabel extends Label {

    public ScaledLabel(CharSequence text, LabelStyle style, float scale, Touchable touchable,
                       float width, float height, int align, float x, float y) {
        super(text, style);
        setFontScale(scale * ((MainGame) Gdx.app.getApplicationListener()).getController().getZoom());
        setTouchable(touchable);
        setBounds(x, y, width, height);
        setAlignment(align);
    }
}
