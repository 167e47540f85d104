/*
 * A strip across the full width that drawing the "info_bar" atlas region stretched to its bounds
 * and ignores touches. The constructor sets its position and both sizes, and resize later moves it
 * and widens it.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.pelmelin.MainGame;

/**
 * The strip right under a list screen's header (the hall, the paged leaderboard, the tournament
 * results); the list below overlaps it by 0.947 of its height.
 */
public class InfoBar extends Group {
    Image background;

    public InfoBar(float w, float h, float y) {
        MainGame game = (MainGame) Gdx.app.getApplicationListener();
        setBounds(0, y, w, h);
        setTouchable(Touchable.disabled);
        background = new Image(game.getController().getAtlas8888().findRegion("info_bar"));
        background.setSize(w, h);
        addActor(background);
    }

    /** h is the screen height; the strip keeps its own height. */
    public void resize(float w, float h, float y) {
        // The strip keeps the height it was built with, so only y and the width follow the screen,
        // and the image is widened to match while its height stays as set in the constructor.
        setBounds(0, y, w, getHeight());
        background.setWidth(w);
    }
}
