/*
 * A square group holding a point image and a label under it. The constructor sizes both pieces and
 * calls setState. setState picks the point's atlas region by indexing REGIONS with the state, so
 * any state other than 0, 1 or 2 throws.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.pelmelin.MainGame;

/**
 * A round of the tournament bracket: a point on the path, size wide, with its name under it.
 * State 0 is the current round, 1 a round played, 2 a round to come.
 */
public class StageNode extends Group {
    static final String[] REGIONS = {"icon_tour_stage_current", "icon_tour_stage_past", "icon_tour_stage_future"};
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    Image point;

    /** The name is labelWidth sizes wide, centred under the point, and wraps when wrap is set. */
    public StageNode(float size, String label, int state, int labelWidth, boolean wrap) {
        setSize(size, size);
        point = new Image();
        point.setSize(size, size);
        addActor(point);
        // The label is size × labelWidth wide and shifted left by half its extra width, one size
        // below the group's origin; e.g. size 40 and labelWidth 3 give a 120-wide label at x =
        // −40, y = −40.
        ScaledLabel name = new ScaledLabel(label, game.getController().getWhiteStyle(), 0.12f, Touchable.disabled,
                size * labelWidth, size, Align.top, (size - size * labelWidth) * 0.5f, -size);
        name.setWrap(wrap);
        addActor(name);
        setState(state);
    }

    public void setState(int state) {
        // A new drawable is made on each call, so the state can change at any time after
        // construction.
        point.setDrawable(new TextureRegionDrawable(game.getController().getAtlas4444().findRegion(REGIONS[state])));
    }
}
