/*
 * Lays out one asset row and manages its icon texture. The row is a tenth of the controller
 * height, with a square icon at its left, the name filling the rest and a delimiter image along
 * it. The icon texture is loaded from a path built from the asset id, freed when the row leaves a
 * stage and loaded again when it joins one. Taps do nothing until setState has given
 * GIFT_COLLECTION.
 */
package com.pelmelin.utils;

import app.data.AssetData;
import app.widgets.GiftDialog;
import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.pelmelin.MainGame;
import com.pelmelin.uicontrollers.AssetsController;

import org.json.JSONObject;

/**
 * Row of an asset list: icon and name. In GIFT_COLLECTION state a tap on a card shirt collection
 * opens its cards (GiftDialog) to give a duplicate to userId; a smile collection opens nothing.
 */
public class RSTAssetPosition extends Group {
    public enum ASSET_STATE {
        GIFT_COLLECTION
    }

    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    ASSET_STATE state;
    Image delimiter, icon;
    ScaledLabel nameLabel;
    Texture iconTexture;
    String iconPath;

    public RSTAssetPosition(final AssetData data, final AssetsController.ASSET_TYPE type, final long userId, final JSONObject items) {
        setSize(game.getController().getWidth(), game.getController().getHeight() * 0.1f);
        delimiter = new Image(game.getController().getAtlas4444().findRegion("delimiter_for_lists"));
        delimiter.setWidth(getWidth());
        addActor(delimiter);
        icon = new Image();
        // Example: a 100-high row gets a 90 square icon at (5, 5), so the icon's right edge is 95
        // and the name starts at 104.5.
        icon.setBounds(getHeight() * 0.05f, getHeight() * 0.05f, getHeight() * 0.9f, getHeight() * 0.9f);
        iconPath = "data/general_textures/achieves_and_assets/" + data.id + "/icon.png";
        loadIcon();
        addActor(icon);
        nameLabel = new ScaledLabel(data.name, game.getController().getWhiteStyle(), 0.2f, Touchable.disabled,
                getWidth() - icon.getRight() * 1.1f, getHeight(), Align.left, icon.getRight() * 1.1f, 0);
        addActor(nameLabel);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // state stays null until setState is called, so a new row ignores taps.
                if (state != ASSET_STATE.GIFT_COLLECTION || type != AssetsController.ASSET_TYPE.COLL_SHIRT) return;
                if (game.getSoundAssets().soundOn) game.getSoundAssets().button.play();
                float w = game.getController().getWidth() * 0.9f, h = game.getController().getHeight() * 0.8f;
                // The dialog is 90% wide and 80% high and centred. The gift screen keeps a
                // reference to it as bottomPanel.
                GiftDialog dialog = new GiftDialog((game.getController().getWidth() - w) * 0.5f,
                        (game.getController().getHeight() - h) * 0.5f, w, h, data.id, items, userId);
                game.giftCollectionScreen.bottomPanel = dialog;
                game.stage.addActor(dialog);
            }
        });
    }

    public void setState(ASSET_STATE state) {
        this.state = state;
    }

    public void setRowWidth(float w) {
        setWidth(w);
        delimiter.setWidth(w);
        // The name keeps its left gap, so only the row, delimiter and label widths change.
        nameLabel.setWidth(w - icon.getRight() * 1.1f);
    }

    private void loadIcon() {
        // A missing icon file leaves the row without an icon.
        try {
            // Built with mipmaps so the MipMap minification filter below has levels to sample.
            iconTexture = new Texture(Gdx.files.internal(iconPath), true);
            iconTexture.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
            icon.setDrawable(new Image(iconTexture).getDrawable());
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            if (iconTexture != null) {
                // The drawable is cleared before dispose so the image never draws a freed texture.
                icon.setDrawable(null);
                iconTexture.dispose();
                iconTexture = null;
            }
        } else if (iconTexture == null) {
            loadIcon();
        }
    }
}
