/*
 * A full-window group laid over a screen: a tappable dimmer behind a centred square panel showing
 * a player's icon, frames, title, name line, achievement count, progress bar and reward icons.
 * Callers fill it piece by piece with setTitle, applyState, setAchieveInfo, setAssets and
 * setColors after editName or resetPanel empties it. Icon and asset textures are loaded from
 * internal files by load. The panel owns those textures and disposes them whenever they are
 * replaced or reset.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.pelmelin.MainGame;

import org.json.JSONArray;

/**
 * The player panel (AppController's view helper) shown over a screen: a dimmer, then an icon with
 * its frames, a title, the player's name, the achievement progress, the assets that go with it and
 * a selected mark. A tap on the dimmer closes it. A seat or a row that asks for a user's info shows
 * it at once with the name (editName); MainGame's user_info listener then opens the profile, or at
 * the table fills the panel.
 */
public class AchievePanel extends Group {
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    public Image dimmer, icon, frame, achieveFrame, selectedMark;
    Group panel, assets;
    Image progress;
    ScaledLabel title, subtitle, info;
    Texture iconTexture;
    /**
     * Textures this panel created for the reward icons; disposeAssets frees them before a refill
     * or a reset.
     */
    Array<Texture> assetTextures = new Array<>();

    public AchievePanel() {
        // The panel is a square 90% of the smaller controller dimension, centred; for 1080x1920
        // the side is 972 and the panel sits at (54, 474).
        float w = game.getController().getWidth(), h = game.getController().getHeight(), side = Math.min(w, h) * 0.9f;
        setSize(w, h);
        dimmer = new Image(game.getController().getDrawable());
        dimmer.setSize(w, h);
        dimmer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Removes the whole panel from its parent. Taps inside the square land on its
                // background image, which is hit before the dimmer, so they don't close it.
                remove();
            }
        });
        addActor(dimmer);
        panel = new Group();
        panel.setBounds((w - side) * 0.5f, (h - side) * 0.5f, side, side);
        Image background = new Image(game.getController().getAtlas8888().createPatch("panel9slice"));
        background.setSize(side, side);
        panel.addActor(background);
        icon = new Image();
        icon.setBounds(side * 0.35f, side * 0.55f, side * 0.3f, side * 0.3f);
        frame = new Image();
        // frame and achieveFrame share the icon's bounds and are added after it, so they draw over
        // it.
        frame.setBounds(icon.getX(), icon.getY(), icon.getWidth(), icon.getHeight());
        achieveFrame = new Image();
        achieveFrame.setBounds(icon.getX(), icon.getY(), icon.getWidth(), icon.getHeight());
        selectedMark = new Image(game.getController().getAtlas4444().findRegion("button_choise_press"));
        // The selected mark sits just right of the icon's bottom-right corner, 8% of the side
        // square.
        selectedMark.setBounds(icon.getRight(), icon.getY(), side * 0.08f, side * 0.08f);
        panel.addActor(icon);
        panel.addActor(frame);
        panel.addActor(achieveFrame);
        panel.addActor(selectedMark);
        title = new ScaledLabel("", game.getController().getWhiteStyle(), 0.2f, Touchable.disabled, side, side * 0.08f, Align.center, 0, side * 0.88f);
        subtitle = new ScaledLabel("", game.getController().getGraySecondaryStyle(), 0.14f, Touchable.disabled, side, side * 0.06f, Align.center, 0, side * 0.47f);
        info = new ScaledLabel("", game.getController().getWhiteStyle(), 0.14f, Touchable.disabled, side, side * 0.06f, Align.center, 0, side * 0.38f);
        panel.addActor(title);
        panel.addActor(subtitle);
        panel.addActor(info);
        progress = new Image(game.getController().getAtlas8888().findRegion("white"));
        // Starts zero wide; setColors gives it its width.
        progress.setBounds(side * 0.1f, side * 0.33f, 0, side * 0.03f);
        panel.addActor(progress);
        assets = new Group();
        assets.setBounds(side * 0.05f, side * 0.08f, side * 0.9f, side * 0.2f);
        panel.addActor(assets);
        addActor(panel);
        resetPanel();
    }

    /** Empties every field and shows the dimmer again. */
    public void resetPanel() {
        // Frees the old icon texture before clearing the drawable, then hides the overlays and
        // empties every text, the bar and the reward icons.
        dimmer.setVisible(true);
        disposeIcon();
        icon.setDrawable(null);
        frame.setVisible(false);
        achieveFrame.setVisible(false);
        selectedMark.setVisible(false);
        title.setText("");
        subtitle.setText("");
        info.setText("");
        progress.setWidth(0);
        disposeAssets();
        assets.clear();
    }

    /** Shows the panel for a user whose info was asked for: the name until user_info comes. */
    public void editName(long userId, String name) {
        resetPanel();
        setTitle(name);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setSubtitle(String text) {
        subtitle.setText(text);
    }

    /** The icon of the player's achievement key. */
    public void applyState(String key) {
        disposeIcon();
        // The previous texture is disposed first. If the file can't be loaded the icon is left
        // empty and iconTexture stays null.
        TextureRegionDrawable drawable = load(key, "icon.png");
        iconTexture = drawable == null ? null : drawable.getRegion().getTexture();
        icon.setDrawable(drawable);
    }

    /** "current / max unit" of the achievement. */
    public void setAchieveInfo(long current, long max, long step, long min, String unit, String key) {
        // For example current 3, max 10, unit "wins" shows "3 / 10 wins".
        info.setText(current + " / " + max + " " + unit);
    }

    /** The icons of the items, then of the skins (smiles, shirts, frames) this achievement gives. */
    public void setAssets(JSONArray items, JSONArray skins, JSONArray others) {
        disposeAssets();
        assets.clear();
        JSONArray[] lists = {items, skins, others};
        float size = assets.getHeight();
        for (JSONArray list : lists) {
            // Null lists are skipped. Each icon's x is the running child count times 1.1 sizes, so
            // icons from all three lists form one row; with side 972 the size is 194.4 and the
            // spacing 213.84. A missing file still takes a slot as an empty Image.
            for (int i = 0; list != null && i < list.length(); i++) {
                TextureRegionDrawable drawable = load(list.optString(i), "icon.png");
                if (drawable != null) assetTextures.add(drawable.getRegion().getTexture());
                Image image = new Image(drawable);
                image.setBounds(assets.getChildren().size * size * 1.1f, 0, size, size);
                assets.addActor(image);
            }
        }
    }

    /** The progress bar: value out of max. */
    public void setColors(long value, long max, long step) {
        // Fills 80% of the panel width times value/max, capped at full. For example side 972,
        // value 5 of 20 gives 777.6 * 0.25 = 194.4; max of 0 or less gives 0.
        progress.setWidth(max > 0 ? panel.getWidth() * 0.8f * Math.min(1f, value / (float) max) : 0);
    }

    TextureRegionDrawable load(String id, String file) {
        try {
            Texture t = new Texture(Gdx.files.internal("data/general_textures/achieves_and_assets/" + id + "/" + file), true);
            t.setFilter(Texture.TextureFilter.MipMap, Texture.TextureFilter.Linear);
            return new TextureRegionDrawable(new TextureRegion(t));
        } catch (Exception e) {
            return null;
        }
    }

    private void disposeIcon() {
        if (iconTexture != null) iconTexture.dispose();
        iconTexture = null;
    }

    private void disposeAssets() {
        for (Texture t : assetTextures) t.dispose();
        assetTextures.clear();
    }
}
