/*
 * A centred yellow label that ignores touches, inside a group as wide as the controller's width
 * and half a row high. resize keeps the group and label widths equal, so the centring follows the
 * screen width.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.pelmelin.MainGame;

/** The title of one group of a hall list, a row of the list's table. */
public class LeaderboardTitle extends Group {
    ScaledLabel label;

    public LeaderboardTitle(String title) {
        MainGame game = (MainGame) Gdx.app.getApplicationListener();
        // Half of getRowHeight(), so a title takes half the height of a list row; e.g. a row
        // height of 80 gives a 40-high title.
        setSize(game.getController().getWidth(), game.getController().getRowHeight() * 0.5f);
        label = new ScaledLabel(title, game.getController().getYellowStyle(), 0.2f, Touchable.disabled,
                getWidth(), getHeight(), Align.center, 0, 0);
        addActor(label);
    }

    public void resize(float width) {
        setWidth(width);
        label.setWidth(width);
    }
}
