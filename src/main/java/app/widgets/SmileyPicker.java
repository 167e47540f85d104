/*
 * Shows a modal overlay with a smiley frame that holds a 5 by 5 grid of smileys, each picture
 * taken from the asset folder named by path when its file loads and otherwise from the atlas. When
 * enabled, touching a smiley plays the button sound if sound is on, sends a "smile" message with
 * that smiley's id through the server connector and closes the picker; when not enabled, the grid
 * only displays. The cancel button or a click outside the frame closes it, and remove frees every
 * texture loaded here.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelmelin.MainGame;

public class SmileyPicker extends Group {

    Image smileyImage;
    Group grid;
    Image cancelButton;
    Drawable cancelDrawable, pressedDrawable;
    // The smileys loaded for this picker, freed when it is removed.
    Array<Texture> textures = new Array<Texture>();

    public SmileyPicker(float x, float y, float w, float h, final String path, boolean enabled) {
        MainGame game = (MainGame) (Gdx.app.getApplicationListener());
        this.setBounds(0, 0, game.getController().getWidth(), game.getController().getHeight());
        smileyImage = new Image(game.getController().getAtlas8888().findRegion("overlay_smilie"));
        grid = new Group();

        smileyImage.setSize(w, h);
        grid.setBounds(x, y, smileyImage.getWidth(), smileyImage.getHeight());
        grid.addActor(smileyImage);

        // This atlas image is read only for its aspect ratio, which sizes every cell.
        Actor actor = new Image(game.getController().getAtlas8888().findRegion("smilie_0_"));
        // Five columns fill 90% of the frame width from a 5% left margin, and cell height keeps
        // the atlas smiley's shape; e.g. a 500 wide frame gives 90 wide cells starting at x 25.
        float smileySize = smileyImage.getWidth() * 0.9f / 5f;
        float smileyHeight = actor.getHeight() * smileySize / actor.getWidth();
        float xLeft = smileyImage.getWidth() * 0.05f;
        float yBottom = smileyImage.getHeight() * 0.06f;
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 5; j++) {
                final int id = mapIndexToSmiley(j + i * 5);
                // The atlas region is the fallback picture, replaced below when a file for this
                // set loads.
                Image smiley = new Image(game.getController().getAtlas8888().findRegion("smilie_" + id + "_"));
                String name = "smile_" + id;
                // File names pad ids below 10 to two digits, e.g. id 7 loads smile_07.png and id
                // 16 loads smile_16.png, while the actor name set below stays unpadded.
                if (id < 10) name = "smile_0" + id;
                try {
                    Texture texture = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + path + "/" + name + ".png"), true);
                    texture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
                    smiley.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
                    // Only textures that loaded are tracked, so remove frees exactly those.
                    textures.add(texture);
                } catch (Exception ignored) {}
                smiley.setName("smile_" + id);
                // (4 - i) puts grid row 0 at the top, because rows are counted top-down while y
                // runs bottom-up.
                smiley.setBounds(j * smileySize + xLeft, (4 - i) * smileyHeight + yBottom, smileySize, smileyHeight);
                grid.addActor(smiley);
                if (enabled) {
                    // Acts on touchDown rather than on a full click, so the message goes out as
                    // soon as the smiley is touched.
                    smiley.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            if (game.getSoundAssets().soundOn) game.getSoundAssets().button.play();
                            JSONObject smile = new JSONObject();
                            try {
                                smile.put("id", id);
                            } catch (JSONException e) {
                                // A failure here is only printed, and the message is still sent.
                                e.printStackTrace();
                            }
                            game.getServerConnector().send("smile", smile);
                            // The picker closes right after sending, so a second smiley cannot be
                            // picked from it.
                            remove();
                            return true;
                        }
                    });
                }
            }
        }

        cancelDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("round_button_cancel"));
        pressedDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("red circle"));
        cancelButton = new Image(cancelDrawable);
        // Cancel button sits in the top-left corner of the frame, sized relative to it
        cancelButton.setSize(grid.getWidth() * 0.08169935f, grid.getWidth() * 0.08196721f);
        cancelButton.setPosition(grid.getWidth() * 0.07540984f, grid.getHeight() - grid.getHeight() * 0.042075735f - cancelButton.getHeight());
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
                if(game.getSoundAssets().soundOn) game.getSoundAssets().button.play();
                remove();
            }
        });
        grid.addActor(cancelButton);

        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Screen y from Gdx.input is flipped to the bottom-up system of the grid's bounds;
                // touches inside the frame keep the picker open.
                if (Gdx.input.getX() < grid.getX() || Gdx.input.getX() > grid.getRight()
                        || game.getController().getHeight() - Gdx.input.getY() < grid.getY() || game.getController().getHeight() - Gdx.input.getY() > grid.getTop()) {
                    remove();
                }
            }
        });
        this.addActor(grid);
    }

    @Override
    public boolean remove() {
        // Each picker loads its own textures from files, so it frees them all when it leaves the
        // stage.
        for (Texture texture : textures) texture.dispose();
        return super.remove();
    }

    // Maps a cell index of the 5x5 grid to the id of the smiley shown there
    int mapIndexToSmiley(int i) {
        // The grid's top row (cells 0 to 4) shows ids 16 to 20 and its right column (cells 9, 14,
        // 19, 24) shows ids 21 to 24; the other 16 cells count ids 0 to 15 left to right, top to
        // bottom. E.g. cell 12, row 2 column 2, gives 12 - 6 = 6. Cells 0 to 24 each get a
        // different id, and any other index yields 0.
        int smiley;
        if (i > -1 && i < 5) {
            smiley = i + 16;

        } else if (i == 9) {
            smiley = 21;
        } else if (i == 14) {
            smiley = 22;
        } else if (i == 19) {
            smiley = 23;
        } else if (i == 24) {
            smiley = 24;
        } else if (i > 4 && i < 9) {
            // Each lower row skips the right-column cell of the row above, so the amount
            // subtracted grows by one per row, from 5 in row 1 to 8 in row 4.
            smiley = i - 5;
        } else if (i > 9 && i < 14) {
            smiley = i - 6;
        } else if (i > 14 && i < 19) {
            smiley = i - 7;
        } else if (i > 19 && i < 24) {
            smiley = i - 8;
        } else smiley = 0;
        return smiley;
    }

    public void resizeCentered(float w, float h) {
        this.setSize(w, h);
        grid.setPosition((w - grid.getWidth()) * 0.5f, (h - grid.getHeight()) * 0.5f);
    }

}
