/*
 * Shows a modal overlay over the controller area with a smiley-frame image at the given spot and
 * size, and, when the file loads, a shirt picture from the asset folder named by path that slides
 * in from the right. The cancel button in the frame's corner or a click outside the frame closes
 * it, and remove also frees the shirt texture loaded here. resizeCentered lets the owner resize
 * the overlay and center the frame again.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.pelmelin.MainGame;

public class ShirtPopup extends Group {

    Image smileyImage;
    Image shirtImage;
    Image cancelButton;
    Drawable cancelDrawable, pressedDrawable;
    Group container;
    // The shirt loaded for this popup, freed when it is removed.
    Texture texture;

    public ShirtPopup(float x, float y, float w, float h, final String path) {

        MainGame game = (MainGame) (Gdx.app.getApplicationListener());
        // Covering the whole controller area is what lets the overlay catch clicks outside the
        // frame.
        this.setBounds(0, 0, game.getController().getWidth(), game.getController().getHeight());
        smileyImage = new Image(game.getController().getAtlas8888().findRegion("overlay_smilie"));
        container = new Group();

        smileyImage.setSize(w, h);
        container.setBounds(x, y, smileyImage.getWidth(), smileyImage.getHeight());
        container.addActor(smileyImage);

        try {
            // Loaded with mipmaps, which the MipMap minification filter on the next line needs.
            texture = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + path + "/shirt.png"), true);
            texture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
            shirtImage = new Image(texture);
            // Shirt height is 60% of the frame and its width keeps the texture's aspect ratio,
            // centered both ways; e.g. a 500 by 400 frame and a 200 by 100 texture give a 480 by
            // 240 shirt at (10, 80).
            shirtImage.setBounds((smileyImage.getWidth() - smileyImage.getHeight() * 0.6f * shirtImage.getWidth() / shirtImage.getHeight()) * 0.5f,
                    (smileyImage.getHeight() - smileyImage.getHeight() * 0.6f) * 0.5f,
                    smileyImage.getHeight() * 0.6f * shirtImage.getWidth() / shirtImage.getHeight(),
                    smileyImage.getHeight() * 0.6f);
            // The first move is instant, to a start x taken from the container's right edge, and
            // the second slides the shirt back to its centered place over 0.1 seconds.
            shirtImage.addAction(Actions.sequence(Actions.moveTo(container.getRight() - shirtImage.getWidth(), shirtImage.getY()),
                    Actions.moveTo(shirtImage.getX(), shirtImage.getY(), 0.1f)));
            container.addActor(shirtImage);
        } catch (Exception ignored) {}

        cancelDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("round_button_cancel"));
        pressedDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("red circle"));
        cancelButton = new Image(cancelDrawable);
        // Cancel button sits in the top-left corner of the frame, sized relative to it
        cancelButton.setSize(container.getWidth() * 0.08169935f, container.getWidth() * 0.08196721f);
        cancelButton.setPosition(container.getWidth() * 0.07540984f, container.getHeight() - container.getHeight() * 0.042075735f - cancelButton.getHeight());
        cancelButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                cancelButton.setDrawable(pressedDrawable);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                cancelButton.setDrawable(cancelDrawable);
            }
        });
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The button sound plays only when the sound setting is on.
                if(game.getSoundAssets().soundOn) game.getSoundAssets().button.play();
                remove();
            }
        });
        container.addActor(cancelButton);

        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Gdx.input y counts from the top, so it is flipped against the controller height
                // before being compared with the frame's bottom-up bounds; a click inside the
                // frame, including one on the cancel button, leaves the popup open.
                if (Gdx.input.getX() < container.getX() || Gdx.input.getX() > container.getRight()
                        || game.getController().getHeight() - Gdx.input.getY() < container.getY() || game.getController().getHeight() - Gdx.input.getY() > container.getTop()) {
                    remove();
                }
            }
        });
        this.addActor(container);
    }

    @Override
    public boolean remove() {
        // texture stays null when loading failed, and then there is nothing to free.
        if (texture != null) texture.dispose();
        return super.remove();
    }

    public void resizeCentered(float w, float h) {
        this.setSize(w, h);
        // Only the frame moves; it keeps the size given to the constructor.
        container.setPosition((w - container.getWidth()) * 0.5f, (h - container.getHeight()) * 0.5f);
    }

}
