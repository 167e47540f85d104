/*
 * Holds application-wide state for a libGDX game: window metrics and the layout sizes derived from
 * them, a set of Label styles, texture atlases, shared UI pieces, a Preferences handle and a
 * drawable cache. Setup code fills it through setters and screens read it through getters.
 * createLabelStyles and updateMetrics both fetch fonts from the running MainGame, so they must run
 * after its fonts are loaded. updateMetrics overwrites the metrics that setters stored before it.
 * The login token lives in preferences and is flushed on every write.
 */
package com.pelmelin;

import app.widgets.AchievePanel;
import app.widgets.BannerView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pelmelin.utils.Rst101BottomBar;

import java.util.HashMap;

public class AppController {

    /**
     * Chooses which atlas slot setAtlas fills.
     */
    public enum TEXTURE_TYPE {
        RGBA4444, RGBA8888
    }

    private boolean initialized;
    /**
     * Factor that turns primaryFont's line height into baseFontSize; set by updateMetrics or
     * setZoom.
     */
    private float zoom;
    private Label.LabelStyle whiteStyle;
    private Label.LabelStyle yellowStyle;
    private TextureRegionDrawable drawable;
    private Label.LabelStyle blackStyle;
    private Label.LabelStyle redStyle;
    private Label.LabelStyle grayStyle;
    private Label.LabelStyle blackSecondaryStyle;
    private Label.LabelStyle whiteSecondaryStyle;
    private Label.LabelStyle redSecondaryStyle;
    private Label.LabelStyle cyanStyle;
    private Label.LabelStyle graySecondaryStyle;
    private Label.LabelStyle darkGrayStyle;
    private Label.LabelStyle orangeStyle;
    private Label.LabelStyle goldStyle;
    private Label.LabelStyle greenStyle;
    private Label.LabelStyle purpleStyle;
    private Label.LabelStyle amberStyle;
    private Label.LabelStyle brownStyle;
    private Preferences preferences;
    private storage.StorageHelper helper;
    private AchievePanel viewHelper;
    private BannerView banner;
    private Image icon;
    private Image backgroundImage;
    private Image overlayImage;
    private float padding;
    /**
     * Starts as "" so getTitle returns a non-null string until setTitle stores something else.
     */
    private String title = "";
    private Rst101BottomBar bottomBar;
    /** A screen that reads it (ShopScreen) leaves the bottom bar off its stage while true. */
    public boolean bottomBarHidden;
    /**
     * Long side of the window after updateMetrics; setOriginX can change it until the next resize.
     */
    private float originX;
    /**
     * Short side of the window after updateMetrics.
     */
    private float originY;
    private TextureAtlas atlas4444;
    private TextureAtlas atlas8888;
    /**
     * Public atlas reference kept apart from atlas4444 and atlas8888, which only setAtlas fills.
     */
    public TextureAtlas sharedAtlas;
    private float width;
    private float height;
    private float scaleX;
    private float scaleY;
    private float baseFontSize;
    private float buttonSize;
    private float rowHeight;
    private String description;
    private String gameCode;
    private float alpha;
    private String subtitle;
    private boolean paused = false;
    public boolean active;
    /**
     * Same string as the preferences name getToken opens when no Preferences object was set.
     */
    final String appKey = "PELMELIN_GAME101";
    private boolean loaded;
    private Texture texture;
    /**
     * These public flags and strings carry no logic here; other classes read and write them
     * directly.
     */
    public boolean enabled = false;
    public String game = "";
    public String rstgame = "";
    public String find = "";
    public String sound = "";
    public String stage = "";

    /**
     * Raw map keyed by string; RotatingDrawableAnimation stores frame drawables here and swaps in
     * a new map if this one is null.
     */
    HashMap cache = new HashMap();

    public Label.LabelStyle getGrayStyle() {
        return grayStyle;
    }

    public Label.LabelStyle getBlackStyle() {
        return blackStyle;
    }

    /**
     * Returns grayStyle, the same object as getGrayStyle; graySecondaryStyle comes from
     * getGraySecondaryStyle.
     */
    public Label.LabelStyle getGrayStyleSecondary() {
        return grayStyle;
    }

    public Label.LabelStyle getRedStyle() {
        return redStyle;
    }

    public Label.LabelStyle getWhiteStyle() {
        return whiteStyle;
    }

    public Label.LabelStyle getYellowStyle() {
        return yellowStyle;
    }

    public storage.StorageHelper getHelper() {
        return helper;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getAppKey() {
        return appKey;
    }

    public Label.LabelStyle getAmberStyle() {
        return amberStyle;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public float getZoom() {
        return zoom;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AppController() {

    }

    public BannerView getBanner() {
        return banner;
    }

    public AchievePanel getViewHelper() {
        return viewHelper;
    }

    public String getToken() {
        // Opens the preferences lazily so the token can be read before setPreferences runs;
        // returns null when no token was ever saved.
        if (preferences == null) {
            preferences = Gdx.app.getPreferences("PELMELIN_GAME101");
        }
        return preferences.getString("PELMELIN-GAME101-TOKEN", null);
    }

    public TextureRegionDrawable getDrawable() {
        return drawable;
    }

    public float getPadding() {
        return padding;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setAtlas(TextureAtlas atlas, TEXTURE_TYPE type) {
        // Only RGBA8888 fills atlas8888; RGBA4444 fills atlas4444. A null type throws
        // NullPointerException from equals.
        if (type.equals(TEXTURE_TYPE.RGBA8888)) {
            this.atlas8888 = atlas;
        } else {
            this.atlas4444 = atlas;
        }
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setTexture(Texture renderTexture) {
        this.texture = renderTexture;
    }

    public float getOriginX() {
        return originX;
    }

    public void setBackgroundImage(Image backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public float getOriginY() {
        return originY;
    }

    public void setOverlayImage(Image overlayImage) {
        this.overlayImage = overlayImage;
    }

    public float getHeight() {
        return height;
    }

    public void setBottomBar(Rst101BottomBar bar) {
        this.bottomBar = bar;
    }

    public TextureAtlas getAtlas4444() {
        return atlas4444;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TextureAtlas getAtlas8888() {
        return atlas8888;
    }

    public void setSubtitle(String text) {
        this.subtitle = text;
    }

    public float getWidth() {
        return width;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public Image getIcon() {
        return icon;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public Texture getTexture() {
        return texture;
    }

    public void createLabelStyles(boolean jpnAlternative) {

        // The cast needs the running ApplicationListener to be a MainGame whose fonts are loaded.
        // Each call replaces every style field with new objects, so labels built earlier keep
        // their old styles.
        MainGame app = (MainGame) Gdx.app.getApplicationListener();

        // With jpnAlternative every style uses alternateFont; otherwise white, black, red, yellow
        // and gray use primaryFont and the rest use secondaryFont.
        if (jpnAlternative) {
            whiteStyle = new Label.LabelStyle(app.getFonts().alternateFont, Color.WHITE);
            blackStyle = new Label.LabelStyle(app.getFonts().alternateFont, Color.BLACK);
            yellowStyle = new Label.LabelStyle(app.getFonts().alternateFont, Color.YELLOW);
            redStyle = new Label.LabelStyle(app.getFonts().alternateFont, Color.RED);

            cyanStyle = new Label.LabelStyle(app.getFonts().alternateFont, new Color(0, 1, 1, 1));

            whiteSecondaryStyle = new Label.LabelStyle(app.getFonts().alternateFont, Color.WHITE);
            blackSecondaryStyle = new Label.LabelStyle(app.getFonts().alternateFont, Color.BLACK);
            graySecondaryStyle = new Label.LabelStyle(app.getFonts().alternateFont, Color.GRAY);
            // Amber is RGB 177, 102, 0 and gold is 255, 236, 0, each divided by 255 into the 0..1
            // range Color expects.
            amberStyle = new Label.LabelStyle(app.getFonts().alternateFont, new Color(177f / 255f, 102f / 255f, 0f / 255f, 1));
            goldStyle = new Label.LabelStyle(app.getFonts().alternateFont, new Color(255f / 255f, 236f /  255f, 0f  / 255f, 1f));
            darkGrayStyle = new Label.LabelStyle(app.getFonts().alternateFont, Color.DARK_GRAY);
            redSecondaryStyle = new Label.LabelStyle(app.getFonts().alternateFont, Color.RED);
            grayStyle = new Label.LabelStyle(app.getFonts().alternateFont, Color.GRAY);
            orangeStyle = new Label.LabelStyle(app.getFonts().alternateFont, Color.ORANGE);
            greenStyle = new Label.LabelStyle(app.getFonts().alternateFont, Color.GREEN);
            purpleStyle = new Label.LabelStyle(app.getFonts().alternateFont, Color.PURPLE);
            brownStyle = new Label.LabelStyle(app.getFonts().alternateFont, Color.BROWN);

        } else {

            whiteStyle = new Label.LabelStyle(app.getFonts().primaryFont, Color.WHITE);
            blackStyle = new Label.LabelStyle(app.getFonts().primaryFont, Color.BLACK);
            redStyle = new Label.LabelStyle(app.getFonts().primaryFont, Color.RED);
            yellowStyle = new Label.LabelStyle(app.getFonts().primaryFont, Color.YELLOW);
            grayStyle = new Label.LabelStyle(app.getFonts().primaryFont, Color.GRAY);

            cyanStyle = new Label.LabelStyle(app.getFonts().secondaryFont, new Color(0, 1, 1, 1));

            whiteSecondaryStyle = new Label.LabelStyle(app.getFonts().secondaryFont, Color.WHITE);
            graySecondaryStyle = new Label.LabelStyle(app.getFonts().secondaryFont, Color.GRAY);
            darkGrayStyle = new Label.LabelStyle(app.getFonts().secondaryFont, Color.DARK_GRAY);
            redSecondaryStyle = new Label.LabelStyle(app.getFonts().secondaryFont, Color.RED);
            orangeStyle = new Label.LabelStyle(app.getFonts().secondaryFont, Color.ORANGE);
            goldStyle = new Label.LabelStyle(app.getFonts().secondaryFont, new Color(255f / 255f, 236f /  255f, 0f  / 255f, 1f));
            greenStyle = new Label.LabelStyle(app.getFonts().secondaryFont, Color.GREEN);
            purpleStyle = new Label.LabelStyle(app.getFonts().secondaryFont, Color.PURPLE);
            brownStyle = new Label.LabelStyle(app.getFonts().secondaryFont, Color.BROWN);
            blackSecondaryStyle = new Label.LabelStyle(app.getFonts().secondaryFont, Color.BLACK);
            amberStyle = new Label.LabelStyle(app.getFonts().secondaryFont, new Color(177f / 255f, 102f / 255f, 0f / 255f, 1));
        }

    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    public void setGameCode(String code) {
        this.gameCode = code;
    }

    public Image getOverlayImage() {
        return overlayImage;
    }

    public void setDescription(String text) {
        this.description = text;
    }

    public Rst101BottomBar getBottomBar() {
        return bottomBar;
    }

    /**
     * Each call also builds a new StorageHelper and drops the previous one, so keep a single call
     * during setup.
     */
    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
        this.helper = new storage.StorageHelper();
    }

    public String getTitle() {
        return title;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setBanner(BannerView banner) {
        this.banner = banner;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Returns the gold style (RGB 255, 236, 0), not yellowStyle.
     */
    public Label.LabelStyle getYellowStyleSecondary() {
        return goldStyle;
    }

    public void setViewHelper(AchievePanel viewHelper){ this.viewHelper = viewHelper; }

    public Label.LabelStyle getCyanStyle() { return cyanStyle; }

    public void setToken(String token){
        // Needs preferences set first, by setPreferences or an earlier getToken, or a
        // NullPointerException follows; flush writes to storage at once.
        preferences.putString("PELMELIN-GAME101-TOKEN", token).flush();
    }

    public Label.LabelStyle getBrownStyle() { return brownStyle; }

    public void setDrawable(TextureRegionDrawable drawable) {
        this.drawable = drawable;
    }

    public Label.LabelStyle getDarkGrayStyle() { return darkGrayStyle; }

    public void setPadding(float padding){  this.padding = padding; }

    public Label.LabelStyle getGraySecondaryStyle() { return graySecondaryStyle; }

    public Label.LabelStyle getGreenStyle() { return greenStyle; }

    public Label.LabelStyle getOrangeStyle() { return orangeStyle; }

    public Label.LabelStyle getPurpleStyle() { return purpleStyle; }

    public Label.LabelStyle getRedSecondaryStyle() { return redSecondaryStyle; }

    public Label.LabelStyle getWhiteSecondaryStyle() { return whiteSecondaryStyle; }

    /** Window size and the sizes layouts take from it; called on every resize. */
    public void updateMetrics(int width, int height) {
        this.width = width;
        this.height = height;
        // originX is the long side and originY the short one whatever the orientation; e.g. 1080 x
        // 1920 gives originX 1920 and originY 1080.
        originX = Math.max(width, height);
        originY = Math.min(width, height);
        // Text at label scale 1 is 15% of the long side tall; zoom turns that into a font scale.
        baseFontSize = originX * 0.15f;
        // For example, a long side of 1920 gives baseFontSize 288; with a primaryFont line height
        // of 48, zoom is 6 and buttonSize is 96.
        zoom = baseFontSize / ((MainGame) Gdx.app.getApplicationListener()).getFonts().primaryFont.getLineHeight();
        // Square icon button: half of a 0.1-long-side list row.
        buttonSize = originX * 0.05f;
    }

    public float getBaseFontSize() { return baseFontSize; }

    public float getButtonSize() { return buttonSize; }

    /**
     * updateMetrics leaves rowHeight alone; it holds whatever setRowHeight last stored.
     */
    public float getRowHeight() { return rowHeight; }

    public void setRowHeight(float rowHeight) { this.rowHeight = rowHeight; }

    /** Height the bottom bar and the banner above a list (twice the bar) take from the screen. */
    public float getReservedHeight() { return bottomBar.getHeight() * 3; }
}
