/*
 * Draws the banner at the top of the menu screens: a title bar holding the player's name over a
 * full-width background holding the balance. Its height is tied to the bottom bar's, so prepare
 * sizes it from the controller and must run after the bottom bar has its height. refresh reads the
 * name, points and coins from the server connector, and a caller must call it again after they
 * change.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.pelmelin.MainGame;

/**
 * The banner across the top of the menu screens: a title bar with the player's name over a line
 * with the player's balance.
 */
public class BannerView extends Group {

    public final Image titleBar;
    private final Image background;
    private final Label nameLabel;
    private final Label balanceLabel;
    private final MainGame game = (MainGame) Gdx.app.getApplicationListener();

    public BannerView() {
        background = new Image(game.getController().getAtlas8888().findRegion("white"));
        // The background covers the whole banner; the darker titleBar is drawn over its top half.
        background.setColor(new Color(0.1f, 0.25f, 0.15f, 1));
        titleBar = new Image(game.getController().getAtlas8888().findRegion("white"));
        titleBar.setColor(new Color(0.05f, 0.15f, 0.1f, 1));
        nameLabel = new Label("", game.getController().getWhiteStyle());
        balanceLabel = new Label("", game.getController().getYellowStyle());
        nameLabel.setAlignment(Align.center);
        balanceLabel.setAlignment(Align.center);
        // The group itself takes no touches, but its children can.
        setTouchable(Touchable.childrenOnly);
        addActor(background);
        addActor(titleBar);
        addActor(nameLabel);
        addActor(balanceLabel);
        // Sized once here so the banner already has its bounds the first time a screen adds it.
        prepare();
    }

    /** Lays the banner out as the top strip of a screen of the given height. */
    public void resizeBanner(float width, float height, float screenHeight) {
        // Pins the banner to the top: y is screenHeight minus its height. For a bottom bar 100
        // tall on a 1920 screen, prepare gives height 200, so the banner sits at y 1720 with the
        // name in its upper 100 and the balance in its lower 100.
        setBounds(0, screenHeight - height, width, height);
        background.setBounds(0, 0, width, height);
        titleBar.setBounds(0, height * 0.5f, width, height * 0.5f);
        nameLabel.setBounds(0, height * 0.5f, width, height * 0.5f);
        balanceLabel.setBounds(0, 0, width, height * 0.5f);
        nameLabel.setFontScale(0.18f * game.getController().getZoom());
        balanceLabel.setFontScale(0.15f * game.getController().getZoom());
    }

    /** Takes the banner's size for the current window before a screen adds it. */
    public void prepare() {
        // Twice the bottom bar's height, so the bottom bar must already be sized when this runs.
        resizeBanner(game.getController().getWidth(), 2 * game.getController().getBottomBar().getHeight(),
                game.getController().getHeight());
    }

    /** Shows the player's current name and balance. */
    public void refresh() {
        nameLabel.setText(game.getServerConnector().playerName);
        // Shown as "points / coins", each formatted by game.formatNumber.
        balanceLabel.setText(game.formatNumber(game.getServerConnector().points) + " / "
                + game.formatNumber(game.getServerConnector().coins));
    }
}
