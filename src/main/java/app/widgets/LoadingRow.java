/*
 * Builds a full-width row pinned to the top of the controller area, made of a white background, a
 * text label, a gray divider and two right-edge slots that both start hidden: a placeholder icon
 * and a spinner. showSpinner hides the icon and starts an endless rotation, and hideSpinner stops
 * and hides it. resizeRow stretches the row to a new width and moves the right-edge items so they
 * keep their gaps.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.MainGame;

public class LoadingRow extends Group {

    MainGame game;
    Image background, divider, spinner;
    public ScaledLabel label;
    public Image icon;

    public LoadingRow(String text, int align) {

        // Row height is 0.284 of the banner height, and y puts the row's top edge on the
        // controller's top; e.g. height 1000 and banner 200 give a 56.8 tall row at y 943.2. This
        // expression also stores the game reference the rest of the constructor uses.
        this.setBounds(0, (game = (MainGame) (Gdx.app.getApplicationListener())).getController().getHeight() - game.getController().getBanner().getHeight() * 0.284f, game.getController().getWidth(), game.getController().getBanner().getHeight() * 0.284f);

        background = new Image(game.getController().getAtlas8888().findRegion("white"));
        background.setBounds(0, 0, this.getWidth(), this.getHeight());
        this.addActor(background);

        label = new ScaledLabel(text, game.getController().getBlackStyle(), 0.2f, Touchable.disabled, game.getController().getWidth(), this.getHeight(), align, 0, 0);
        this.addActor(label);

        divider = new Image(game.getController().getAtlas4444().findRegion("delimiter_for_lists"));
        divider.setSize(game.getController().getWidth(), divider.getHeight() * 0.5f);
        divider.setColor(Color.GRAY);
        this.addActor(divider);

        // One shared placeholder texture from the asset manager, not a new one for each row.
        game.getAssetManager().load("data/general_textures/temp.png", Texture.class);
        icon = new Image(game.getAssetManager().<Texture>finishLoadingAsset("data/general_textures/temp.png"));
        icon.setHeight(this.getHeight());
        // Keeps a 140:88 width to height shape at full row height, so a 56.8 tall row gets an icon
        // about 90.4 wide.
        icon.setWidth(icon.getHeight() * 140f / 88f);
        icon.setX(this.getWidth() - icon.getWidth() * 1.2f);
        icon.setVisible(false);
        this.addActor(icon);

        spinner = new Image(game.getController().getAtlas4444().findRegion("progress"));
        // Spinner is 80% of the row height with 10% margins above and below, and its gap from the
        // right edge is half its own width.
        spinner.setSize(this.getHeight() * 0.8f, this.getHeight() * 0.8f);
        spinner.setPosition(this.getWidth() - spinner.getWidth() * 1.5f, this.getHeight() * 0.1f);
        // A centered origin makes the spinner turn in place instead of around its corner.
        spinner.setOrigin(Align.center);
        spinner.setVisible(false);
        this.addActor(spinner);

    }

    public void hideSpinner() {
        // Clearing actions is what stops the endless rotation; hiding alone would leave it
        // running, and the next showSpinner would add a second one.
        spinner.clearActions();
        spinner.setVisible(false);
    }

    public void resizeRow(float w, float i) {
        this.setWidth(w);
        // i is the new top edge, so the row hangs below it by its own height.
        this.setY(i - this.getHeight());
        background.setWidth(w);
        divider.setWidth(w);
        label.setWidth(w);
        icon.setX(this.getWidth() - icon.getWidth() * 1.2f);
        spinner.setX(this.getWidth() - spinner.getWidth() * 1.5f);
    }

    public void showSpinner() {
        icon.setVisible(false);
        spinner.setVisible(true);
        // One full turn per second, repeated until hideSpinner clears it.
        spinner.addAction(Actions.forever(Actions.rotateBy(360, 1)));
    }

}
