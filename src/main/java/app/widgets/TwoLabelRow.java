/*
 * Builds a list row that holds, left to right, a right-aligned left label with its icon ending at
 * the middle, a localized "For" word, the right label and its icon, plus an arrow icon at the far
 * right over a background image. In mini mode the "For" word and the right icon are left out and
 * the right label starts at the middle, left-aligned. A capture listener shows a highlight while
 * the row is pressed, and setRowWidth and hideBackground change the row after it is built.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.MainGame;

public class TwoLabelRow extends Group {

    MainGame game;
    Image highlight, backgroundImage, iconImage;
    Group content;
    /**
     * This field initializer runs before the constructor body and is also where game is first
     * assigned, so the constructor can use game from its first line.
     */
    float rowHeight = 0.12f * (game = (MainGame) (Gdx.app.getApplicationListener())).getController().getOriginX();

    public TwoLabelRow(String labelLeft, TextureRegionDrawable deviceIcon, String labelRight, TextureRegionDrawable playerIcon, TextureRegionDrawable arrowIcon, TextureRegionDrawable background, boolean mini) {

        // Tablets get a shorter row, 0.08 instead of 0.12 of the controller's origin X.
        if (game.getPlatformHost().isTablet()) rowHeight = game.getController().getOriginX() * 0.08f;

        this.setSize(game.getController().getWidth(), rowHeight);

        // Added first, so it draws behind everything else in the row.
        highlight = new Image(game.getController().getDrawable());
        highlight.setSize(this.getWidth(), rowHeight);
        highlight.setVisible(false);
        this.addActor(highlight);

        backgroundImage = new Image(background);
        backgroundImage.setWidth(this.getWidth());
        this.addActor(backgroundImage);

        iconImage = new Image(arrowIcon);
        // Arrow is half the row height, centered vertically, with its left edge 0.6 row heights
        // from the right; e.g. a 100 tall row that is 1000 wide puts a 50 square arrow at (940,
        // 25).
        iconImage.setBounds(this.getWidth() - 0.6f * rowHeight, 0.25f * rowHeight, rowHeight * 0.5f, rowHeight * 0.5f);
        this.addActor(iconImage);

        content = new Group();
        content.setSize(game.getController().getOriginY() * 0.8f, rowHeight);
        // Width is 80% of originY, capped at 90% of originY less the arrow width; e.g. originY
        // 1000 and a 50 wide arrow keep 800, since the cap is 855.
        if (content.getWidth() > (game.getController().getOriginY() - iconImage.getWidth()) * 0.9f) {
            content.setWidth((game.getController().getOriginY() - iconImage.getWidth()) * 0.9f);
        }

        Label lConjunction = new Label(game.getLocalization().get("For"), game.getController().getWhiteStyle());
        lConjunction.setFontScale(game.getController().getZoom() * 0.16f);
        lConjunction.setPosition(content.getWidth() * 0.5f, (content.getHeight() - lConjunction.getHeight()) * 0.5f);
        // The width is fixed to the text's minimum width before lPlayer reads
        // lConjunction.getRight() below, so this order matters.
        lConjunction.setWidth(lConjunction.getMinWidth());
        if (!mini) content.addActor(lConjunction);

        Image iconPlayer = new Image(playerIcon);
        iconPlayer.setBounds(content.getWidth() - rowHeight * 0.8f, rowHeight * 0.1f, rowHeight * 0.8f, rowHeight * 0.8f);
        if (!mini) content.addActor(iconPlayer);

        Label lPlayer = new Label(labelRight, game.getController().getWhiteStyle());
        lPlayer.setFontScale(game.getController().getZoom() * 0.16f);
        lPlayer.setAlignment(Align.right);
        // The player label fills the right half of the content less the player icon and the
        // conjunction word.
        lPlayer.setWidth(content.getWidth() * 0.5f - iconPlayer.getWidth() - lConjunction.getWidth());
        // It starts where the conjunction ends.
        lPlayer.setPosition(lConjunction.getRight(), (content.getHeight() - lPlayer.getHeight()) * 0.5f);
        content.addActor(lPlayer);
        if (mini) {
            lPlayer.setAlignment(Align.left);
            lPlayer.setX(content.getWidth() * 0.5f);
        }

        Image iconDevice = new Image(deviceIcon);
        // The device icon's right edge sits on the content's midpoint.
        iconDevice.setBounds(content.getWidth() * 0.5f - rowHeight * 0.8f, rowHeight * 0.1f, rowHeight * 0.8f, rowHeight * 0.8f);
        content.addActor(iconDevice);

        Label lDevice = new Label(labelLeft, game.getController().getWhiteStyle());
        lDevice.setFontScale(game.getController().getZoom() * 0.16f);
        // The label stops at the device icon, and right alignment keeps its text against that
        // icon.
        lDevice.setWidth(content.getWidth() * 0.5f - rowHeight * 0.8f);
        lDevice.setPosition(0, (content.getHeight() - lDevice.getHeight()) * 0.5f);
        lDevice.setAlignment(Align.right);
        content.addActor(lDevice);

        this.addActor(content);

        // As a capture listener it sees touches before the row's children; returning true from
        // touchDown lets it get the matching touchUp that hides the highlight again.
        this.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                highlight.setVisible(true);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                highlight.setVisible(false);
            }
        });

    }

    public void hideBackground() {
        backgroundImage.setVisible(false);
    }

    /**
     * Only the full-width parts and the arrow follow the new width; the content group keeps its
     * size and place.
     */
    public void setRowWidth(float longEdge) {
        this.setWidth(longEdge);
        backgroundImage.setWidth(longEdge);
        highlight.setWidth(longEdge);
        iconImage.setX(longEdge - 0.6f * rowHeight);
    }
}
