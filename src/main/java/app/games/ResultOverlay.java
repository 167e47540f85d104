/*
 * Builds a full-screen overlay holding a panel with a smiley background, a close button, and a
 * spinner that turns for ten minutes and then hides. Clicking the close button, or anywhere
 * outside the panel, removes the overlay, and any click on it clears discardRequested on
 * game.gameScreen.actionPanel.chipPanel. layoutCards adds one card image per id from a JSON array
 * in a column-and-row grid. resizeOverlay repositions the panel for a new screen size.
 */
package app.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.MainGame;
import com.pelmelin.game101.controllers.GameController;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class ResultOverlay extends Group {

    MainGame game;
    Group panel;
    public Image spinnerImage;
    Image smileyImage;

    public ResultOverlay() {

        // Game parent
        game = ((MainGame) Gdx.app.getApplicationListener());

        // Main group that fills the whole screen
        setBounds(0, 0, game.getController().getWidth(), game.getController().getHeight());

        // Background image of the panel
        smileyImage = new Image(game.getController().getAtlas8888().findRegion("overlay_smilie"));
        // The width is 0.8 of originY, and the height keeps the region's aspect ratio, because
        // getWidth and getHeight are read before setSize runs. If that height exceeds originY,
        // both are scaled down to fit: with originY 500 and a 400 by 600 region, the first pass
        // gives 400 by 600, which becomes 333 by 500.
        smileyImage.setSize(game.getController().getOriginY() * 0.8f, smileyImage.getHeight() * 0.8f * game.getController().getOriginY() / smileyImage.getWidth());
        if (smileyImage.getHeight() > game.getController().getOriginY()) {
            smileyImage.setSize(smileyImage.getWidth() * game.getController().getOriginY() / smileyImage.getHeight(), game.getController().getOriginY());
        }

        // Panel holding the card images
        panel = new Group();
        panel.setBounds((getWidth() - smileyImage.getWidth()) * .5f, game.gameScreen.bottomY,
                smileyImage.getWidth(), smileyImage.getHeight());

        // In landscape the panel is centred vertically. Otherwise it uses the screen's bottomY.
        if (game.getPlatformHost().isLandscape()) {
            panel.setY((game.getController().getHeight() - panel.getHeight()) * .5f);
        }
        panel.addActor(smileyImage);
        addActor(panel);

        // Close overlay on click outside panel
        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Gdx.input reports y from the top of the screen, so it is flipped against the
                // controller height before being compared with the panel's bounds.
                if ((Gdx.input.getX() < panel.getX() || Gdx.input.getX() > panel.getRight())
                        || (game.getController().getHeight() - Gdx.input.getY() < panel.getY() || game.getController().getHeight() - Gdx.input.getY() > panel.getTop())) {
                    remove();
                }

                // This runs on every click, including ones inside the panel that leave the overlay
                // open.
                game.gameScreen.actionPanel.chipPanel.discardRequested = false;
            }
        });

        // Cancel button on overlay panel
        final Drawable normalDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("round_button_cancel"));
        final Drawable pressedDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("red circle"));
        final Image closeImage = new Image(normalDrawable);
        // The size and position are fixed fractions of the panel, so the button scales with the
        // smiley image.
        closeImage.setSize(panel.getWidth() * .08169935f, panel.getWidth() * .08196721f);
        closeImage.setPosition(panel.getWidth() * .07540984f,
                panel.getHeight() - panel.getHeight() * .042075735f - closeImage.getHeight());
        // touchDown returns true so this listener also receives the matching touchUp, which
        // restores the normal drawable.
        closeImage.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                closeImage.setDrawable(pressedDrawable);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                closeImage.setDrawable(normalDrawable);
            }
        });
        closeImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }
                remove();
                game.gameScreen.actionPanel.chipPanel.discardRequested = false;
            }
        });
        panel.addActor(closeImage);

        // Spinner image that rotates and then hides itself
        spinnerImage = new Image(game.getController().getAtlas4444().findRegion("progress"));
        spinnerImage.setSize(closeImage.getWidth(), closeImage.getWidth());
        spinnerImage.setOrigin(Align.center);
        spinnerImage.setPosition(panel.getWidth() * .36659878f, closeImage.getY());
        panel.addActor(spinnerImage);
        // The rotation is 216000 degrees over 600 seconds, which is 360 degrees a second, or one
        // turn per second for ten minutes. The custom action then hides the image, clears its
        // actions and returns true to finish.
        spinnerImage.addAction(Actions.sequence(Actions.rotateTo(216000f, 600f),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        if (spinnerImage.isVisible()) spinnerImage.setVisible(false);
                        spinnerImage.clearActions();
                        return true;
                    }
                })
        );
    }

    // Places one card image per id: column from id / 4, row from id % 4
    public void layoutCards(JSONArray cards, int last, GameController controller) {
        try {
            int[] c = new int[cards.length()];
            for (int i = 0; i < cards.length(); i++) {
                c[i] = cards.getInt(i);
            }
            // The sorted order means images are added, and drawn, in ascending id order, with
            // higher ids over lower ones.
            Arrays.sort(c);
            // The column count comes from last / 4, and a last of 36 shifts every column index
            // back by 4; for example, last 36 gives 9 columns and puts card 16 in column 0.
            int col = last / 4;
            float start = .0f;
            if (last == 36) {
                start = 4f;
            }
            // Card height and row spacing are fixed fractions of the panel height. The width
            // follows the card aspect ratio in game.gameScreen.controller, while the regions come
            // from the controller argument.
            float height = panel.getHeight() * 440.80002f / 2584;
            float width = height * game.gameScreen.controller.cardWidth / game.gameScreen.controller.cardHeight;
            for (int i = 0; i < cards.length(); i++) {
                Actor image;
                // Ids below 10 get a leading zero, so 5 loads region c05 and 12 loads c12.
                if (c[i] < 10) {
                    image = new Image(controller.getAtlas().findRegion("c0" + c[i]));
                } else {
                    image = new Image(controller.getAtlas().findRegion("c" + c[i]));
                }
                image.setSize(width, height);
                // The x position steps across the inner width so that columns 0 and col - 1 span
                // it. The y position puts ids with id % 4 == 0 on the top row (row 3) and ids with
                // id % 4 == 3 at the bottom.
                image.setPosition(panel.getWidth() * .01f + panel.getWidth() * 47f / 548f +
                                (c[i] / 4 - start) * ((panel.getWidth() - panel.getWidth() * 94f / 548f) * .98f - width) / (col - 1),
                        panel.getHeight() * .01f + panel.getHeight() * 47f / 646f +
                                (3 - c[i] % 4) * (panel.getHeight() * 500f / 2584f));
                panel.addActor(image);
            }

        } catch (JSONException e) {
            // sneakyThrow throws the JSONException itself; the throw keyword here only tells the
            // compiler that this path ends.
            throw sneakyThrow(e);
        }
    }

    public void resizeOverlay (float width, float height) {
        setSize(width, height);
        // Portrait uses bottomY and anything else is centred. This mirrors the constructor but
        // decides by size rather than display orientation, so a square size is centred.
        if (height > width) {
            panel.setPosition((width - panel.getWidth()) * .5f, game.gameScreen.bottomY);
        } else {
            panel.setPosition((width - panel.getWidth()) * .5f,
                    (height - panel.getHeight()) * .5f);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original checked exception propagates
        // unchanged and unwrapped.
        throw (T) thrown;
    }
}
