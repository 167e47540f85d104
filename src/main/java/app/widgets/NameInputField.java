/*
 * A text field drawn inside a frame made of an optional left cap, a stretched centre and an
 * optional right cap, all from the 4444 atlas and scaled to one height taken from the controller's
 * origin x. The constructor builds the pieces and layoutFrame spreads them across 95% of the
 * group's width. resize moves the group under a new y and runs layoutFrame again. focus hands the
 * field the keyboard focus and opens the on-screen keyboard, update moves the cursor to the end,
 * and getText, setText and reset pass straight through to the TextField.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pelmelin.MainGame;

/**
 * A one-line name field in the left/center/right frame that NameEntryScreen and CaptchaField draw,
 * placed under the row whose y it is given.
 */
public class NameInputField extends Group {
    public TextField textField;
    Stage stage;
    Image leftCap, center, rightCap;

    public NameInputField(String text, float x, float y, Stage stage, boolean leftCapped, boolean rightCapped) {
        MainGame game = (MainGame) Gdx.app.getApplicationListener();
        this.stage = stage;
        // The height is 6% of getOriginX(); e.g. an origin x of 500 gives h = 30.
        float h = game.getController().getOriginX() * 0.06f;
        // The top sits 0.15 h below y, so a 30-high field leaves a 4.5 gap under the row above.
        setBounds(x, y - h * 1.15f, game.getController().getWidth(), h);
        leftCap = new Image(game.getController().getAtlas4444().findRegion("left"));
        // Each cap keeps its region's aspect ratio at height h.
        leftCap.setSize(leftCap.getWidth() * h / leftCap.getHeight(), h);
        leftCap.setVisible(leftCapped);
        center = new Image(game.getController().getAtlas4444().findRegion("center"));
        center.setHeight(h);
        rightCap = new Image(game.getController().getAtlas4444().findRegion("right"));
        rightCap.setSize(rightCap.getWidth() * h / rightCap.getHeight(), h);
        rightCap.setVisible(rightCapped);
        addActor(leftCap);
        addActor(center);
        addActor(rightCap);
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(game.getFonts().primaryFont, Color.WHITE,
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("cursor")), null, null);
        textField = new TextField(text, style);
        // Characters that the font cannot draw are still accepted into the text.
        textField.setOnlyFontChars(false);
        addActor(textField);
        layoutFrame();
    }

    void layoutFrame() {
        float w = getWidth() * 0.95f;
        leftCap.setX(getWidth() * 0.025f);
        // A hidden cap takes no room: with no left cap the centre starts where the cap would have
        // started, and the centre's width drops only the widths of the visible caps.
        center.setX(leftCap.isVisible() ? leftCap.getRight() : leftCap.getX());
        center.setWidth(w - (leftCap.isVisible() ? leftCap.getWidth() : 0) - (rightCap.isVisible() ? rightCap.getWidth() : 0));
        rightCap.setX(center.getRight());
        // The text sits over the centre piece only, inset 5% of the frame's height at top and
        // bottom.
        textField.setBounds(center.getX(), getHeight() * 0.05f, center.getWidth(), getHeight() * 0.9f);
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }

    /** Puts the cursor after the text. */
    public void update() {
        textField.setCursorPosition(textField.getText().length());
    }

    public void reset() {
        textField.setText("");
    }

    /** Keyboard focus and the on-screen keyboard. */
    public void focus() {
        stage.setKeyboardFocus(textField);
        textField.getOnscreenKeyboard().show(true);
    }

    /** Keeps the field under y (the row above it) across the width w; h is the screen height. */
    public void resize(float y, float w, float h) {
        // The stored height is used instead of h, so the field keeps the height it was built with
        // and only its place and width change.
        setBounds(getX(), y - getHeight() * 1.15f, w, getHeight());
        layoutFrame();
    }
}
