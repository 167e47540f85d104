/*
 * Shows the player's points and coins from the server connector alongside return, help and discard
 * buttons, each with a coin icon and a counter starting at "0", all laid out from the panel
 * dimensions passed in. Each button click plays the button sound when sound is on and sends a text
 * command through the server connector. The help and discard buttons also set flags, and discard
 * opens a ResultOverlay on the stage. relayout moves the right-anchored parts to a new width.
 */
package app.games;

import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.MainGame;

public class CardPanel extends Group {

    /**
     * Resolved at construction from the running libGDX application listener, which must be a
     * MainGame or the cast throws ClassCastException.
     */
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    public Button returnButton;
    public Button trashButton;
    /**
     * Set by the discard button; ResultOverlay clears the flag on
     * game.gameScreen.actionPanel.chipPanel when it is clicked or closed.
     */
    public boolean discardRequested;
    public Button helpButton;
    /**
     * Set by the help button's click; nothing in this class clears it.
     */
    boolean helpRequested;
    public ScaledLabel trashCountLabel;
    Image trashIcon;
    public ScaledLabel coinLabel;
    Image coinIcon;
    public ScaledLabel priceLabel;
    Image dollarIcon;
    public ScaledLabel returnCountLabel;
    Image returnIcon;
    public ScaledLabel helpCountLabel;
    Image helpIcon;

    public CardPanel(float panelWidth, float panelHeight, float panelX, float panelY) {

        // Main group
        setBounds(panelX, panelY, panelWidth, panelHeight);

        // Icon with dollar
        dollarIcon = new Image(game.getController().getAtlas4444().findRegion("dollar"));
        // A square icon 0.2 of the panel height sits at the bottom-right corner; a 300 by 200
        // panel gives a 40-pixel icon at x 260.
        dollarIcon.setBounds(panelWidth - panelHeight * .2f, panelHeight * .01f, panelHeight * .2f, panelHeight * .2f);
        addActor(dollarIcon);

        // Label with the dollar amount
        priceLabel = new ScaledLabel(game.formatNumber(game.getServerConnector().points), game.getController().getWhiteStyle(),
                .13f, Touchable.disabled, panelWidth * 0.5f - dollarIcon.getWidth(), dollarIcon.getHeight(), Align.right,
                dollarIcon.getX() - (panelWidth * 0.5f - dollarIcon.getWidth()),
                dollarIcon.getY() + dollarIcon.getHeight() * .05f);
        // The label is half the panel width minus the icon, and it ends where the dollar icon
        // starts, so in the 300 by 200 example it spans x 150 to 260 with its text right-aligned.
        addActor(priceLabel);

        // Icon with coins
        coinIcon = new Image(game.getController().getAtlas4444().findRegion("coin"));
        // The coin icon ends at the panel's middle: 150 minus 40 puts it at x 110 in the same
        // example, and its label fills x 0 to 110.
        coinIcon.setBounds(panelWidth * 0.5f - panelHeight * .2f, panelHeight * .01f, panelHeight * .2f, panelHeight * .2f);
        addActor(coinIcon);

        // Label with the coin amount
        coinLabel = new ScaledLabel(game.formatNumber(game.getServerConnector().coins), game.getController().getWhiteStyle(),
                .13f, Touchable.disabled, panelWidth * 0.5f - coinIcon.getWidth(), coinIcon.getHeight(), Align.right,
                coinIcon.getX() - (panelWidth * 0.5f - coinIcon.getWidth()),
                dollarIcon.getY() + dollarIcon.getHeight() * .05f);
        addActor(coinLabel);

        // Button to return card
        returnButton = new Button(new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("cancel_enable")),
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("cancel_press")));
        // The button side is 0.6 of the panel height, capped at a third of the width; for 300 by
        // 200, 120 exceeds 99, so the side is 99.
        float bt = panelHeight * .6f;
        float max = panelWidth * .33f;
        if (bt > max) bt = max;
        returnButton.setBounds(0, panelHeight * .3f, bt, bt);
        returnButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }
                game.getServerConnector().sendText("card_return");
            }
        });
        // The button starts with input disabled, so its listener cannot fire until its
        // touchability is switched on.
        returnButton.setTouchable(Touchable.disabled);

        // Coin icon above the return button
        returnIcon = new Image(coinIcon.getDrawable());
        // The icon's height is whatever 0.78 of the panel height leaves after the button side (156
        // minus 99 is 57 in the example), and its width keeps the drawable's natural aspect ratio.
        // It starts at the button's horizontal middle, just below the button's top edge.
        returnIcon.setBounds(returnButton.getWidth() * .5f, returnButton.getY() + returnButton.getHeight() * .96f,
                returnIcon.getWidth() * (panelHeight * .78f - bt) / returnIcon.getHeight(),
                panelHeight * .78f - bt);

        // Counter label for the return button
        returnCountLabel = new ScaledLabel(0 + "", game.getController().getWhiteStyle(),
                .15f, Touchable.disabled, returnIcon.getHeight(), returnIcon.getHeight(), Align.right,
                returnButton.getWidth() * .5f - returnIcon.getHeight(),
                returnIcon.getY());

        // Button to request help
        ButtonStyle helpStyle = new ButtonStyle(new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("help_enable")),
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("help_press")), new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("help_press")));
        helpButton = new Button(helpStyle);
        helpButton.setBounds(getWidth() - bt, panelHeight * .3f, bt, bt);
        helpButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }
                game.getServerConnector().sendText("highlight");
                helpRequested = true;
            }
        });
        helpButton.setTouchable(Touchable.disabled);

        // Coin icon above the help button
        helpIcon = new Image(coinIcon.getDrawable());
        // Takes the return icon's size and sits at the help button's middle, just below its top
        // edge, as the return icon does.
        helpIcon.setSize(returnIcon.getWidth(), returnIcon.getHeight());
        helpIcon.setPosition(helpButton.getX() + returnButton.getWidth() * .5f, helpButton.getY() + helpButton.getHeight() * .96f);

        // Counter label for the help button
        helpCountLabel = new ScaledLabel(0 + "", game.getController().getWhiteStyle(),
                .15f, Touchable.disabled, returnIcon.getHeight(), returnIcon.getHeight(), Align.right,
                helpButton.getX() + returnButton.getWidth() * .5f - returnIcon.getHeight(),
                helpIcon.getY());

        // Button to show discarded cards
        ButtonStyle trashStyle = new ButtonStyle(new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("trash_enable")),
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("trash_press")), null);
        trashButton = new Button(trashStyle);
        trashButton.setBounds(getWidth() - bt, panelHeight * .3f, bt, bt);
        trashButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }
                // Each click builds another ResultOverlay, stores it in
                // gameScreen.achievementsButton in place of the previous value, and adds it to the
                // stage.
                game.getServerConnector().sendText("show_discard");
                game.gameScreen.achievementsButton = new ResultOverlay();
                game.stage.addActor(game.gameScreen.achievementsButton);
                discardRequested = true;
            }
        });
        trashButton.setTouchable(Touchable.disabled);
        addActor(trashButton);

        // Icon above the trash button
        trashIcon = new Image(coinIcon.getDrawable());
        trashIcon.setBounds(trashButton.getX() + returnButton.getWidth() * .5f, trashButton.getY() + trashButton.getHeight() * .96f,
                returnIcon.getWidth(), returnIcon.getHeight());
        addActor(trashIcon);

        // Counter label for the trash button
        trashCountLabel = new ScaledLabel(0 + "", game.getController().getWhiteStyle(),
                .15f, Touchable.disabled, returnIcon.getHeight(), returnIcon.getHeight(), Align.right,
                trashButton.getX() + returnButton.getWidth() * .5f - returnIcon.getHeight(),
                trashIcon.getY());
        // The counter is as wide as the icon is tall and right-aligned, so its text ends where the
        // trash icon starts.
        addActor(trashCountLabel);

    }

    // Moves the right-aligned elements after a width change
    public void relayout(float panelWidth, float panelX) {
        // Only x positions are recomputed, from the same anchors the constructor uses; widths,
        // heights and y positions stay as they were built.
        setWidth(panelWidth);
        setX(panelX);
        dollarIcon.setX(panelWidth - dollarIcon.getWidth());
        priceLabel.setX(dollarIcon.getX() - priceLabel.getWidth());
        // The coin pair stays anchored to the new middle; a width of 400 with 40-pixel icons puts
        // the coin icon at 160 and the dollar icon at 360.
        coinIcon.setX(panelWidth * 0.5f - coinIcon.getWidth());
        coinLabel.setX(coinIcon.getX() - coinLabel.getWidth());
        // Only the trash button, its icon and its counter move; the return and help buttons keep
        // their x.
        trashButton.setX(panelWidth - trashButton.getWidth());
        trashIcon.setX(trashButton.getX() + trashButton.getWidth() * .5f);
        trashCountLabel.setX(trashButton.getX() + trashButton.getWidth() * .5f - trashIcon.getHeight());
    }
}
