/*
 * Builds a captcha entry row: a hint label on the upper half, and on the lower half a text field
 * framed by cap images, the captcha picture and a reload button at the right edge. The picture and
 * typed text are read from the server connector when the row is built, and the text is written
 * back on each key, so a rebuilt row shows the same state. Reload asks the server for a new
 * captcha and clears both the field and the stored text.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.pelmelin.MainGame;

public class CaptchaField extends Group {
	MainGame game;
    boolean leftCap;
    ScaledLabel hint;
	public Image avatar;
	Button reloadButton;
	public TextField codeField;
	Image leftCap2;
	Image center;
	Image rightCap;

	public CaptchaField(boolean leftCapped, float width, float height, float x, float y, TextField.TextFieldStyle style) {
        game = (MainGame) Gdx.app.getApplicationListener();
        leftCap = leftCapped;
		setBounds(x, y, width, height);

        hint = new ScaledLabel(game.getLocalization().get("Input code"), game.getController().getGrayStyle(), 0.4f, Touchable.disabled, width, height * 0.5f, Align.center, 0, height * 0.5f);
        addActor(hint);

		reloadButton = new Button(
				new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_reload")),
				new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_reload_press")));
		// Square button of half the row height at the right edge, e.g. width 400 and height 80
		// give a 40x40 button at x 360.
		reloadButton.setBounds(width - height * 0.5f, 0, height * 0.5f, height * 0.5f);
		reloadButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				game.getServerConnector().sendText("get_captcha");
				codeField.setText("");
				game.getServerConnector().captcha = "";
				game.stage.setKeyboardFocus(codeField);
				codeField.getOnscreenKeyboard().show(true);
			}
		});
		addActor(reloadButton);

		avatar = new Image(game.getServerConnector().captchaTexture == null ? null : new TextureRegionDrawable(new TextureRegion(game.getServerConnector().captchaTexture)));
		// Twice the button width, ending 0.05 row heights short of the button: with the numbers
		// above it is 80 wide at x 276, ending at 356.
		avatar.setBounds(width - reloadButton.getWidth()*3.1f, 0, reloadButton.getWidth()*2, reloadButton.getHeight());
		addActor(avatar);

        float y1 = reloadButton.getHeight();
		rightCap = new Image(game.getController().getAtlas4444().findRegion("right"));
        center = new Image(game.getController().getAtlas4444().findRegion("center"));
        leftCap2 = new Image(game.getController().getAtlas4444().findRegion("left"));
		// Caps are scaled to the lower-half height keeping their aspect ratio, e.g. a 10x20 region
		// becomes 20x40.
		rightCap.setSize(rightCap.getWidth()*y1/rightCap.getHeight(), y1);
		leftCap2.setSize(leftCap2.getWidth()*y1/leftCap2.getHeight(), y1);
		leftCap2.setHeight(y1);
		center.setHeight(y1);
		if(leftCapped) {
			// Takes 95% of the row, minus three lower-half heights for the picture and button,
			// minus the caps: 400 wide, 80 high and a 20-wide right cap give 380 - 120 - 20 = 240.
			center.setWidth(getWidth()*0.95f - y1*3 - rightCap.getWidth() - leftCap2.getWidth());
		} else {
			center.setWidth(getWidth()*0.95f - y1*3 - rightCap.getWidth());
		}
		if (leftCapped) {
			addActor(leftCap2);
			center.setX(leftCap2.getWidth());
		}
		addActor(center);
		rightCap.setX(center.getRight());
		addActor(rightCap);


		codeField = new TextField("", style);
        codeField.setMaxLength(10);
		// An empty stored captcha leaves the field empty; otherwise earlier typing is restored.
		if(!"".equals(game.getServerConnector().captcha)) codeField.setText(game.getServerConnector().captcha);
		codeField.setWidth(center.getWidth());
		codeField.setHeight(y1);
		codeField.setPosition(center.getX(), 0);
		codeField.setName("tfCaptcha");
		codeField.setTextFieldListener(new TextField.TextFieldListener() {
			@Override
			public void keyTyped (TextField textField, char c) {
				// Each keystroke is mirrored into the connector's captcha, so a rebuilt field can
				// restore it.
				game.getServerConnector().captcha = codeField.getText();
			}
		});

		codeField.addCaptureListener(new InputListener() {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				// The stage must hold a TextField named textFieldToEnterName, or the lookup yields
				// null and the touch throws.
				Gdx.graphics.setContinuousRendering(true);

				if(((TextField) game.stage.getRoot().findActor("textFieldToEnterName")).getText().equals("")) {
					// nameState records whether the name field was empty (0) or not (1) when this
					// field was touched.
					game.nameEntryScreen.nameState = 0;
				} else {
					game.nameEntryScreen.nameState = 1;
				}

				return true;
			}
        });

		addActor(codeField);
	}

	public void updatePosition(float stageWidth, float stageHeight) {
        float y;

		if(game.getPlatformHost().isTablet()) {
            // Tablets centre the row's top edge between the stage height and 95% of the
            // controller's origin Y; phones put its bottom at 80% of the stage height. Both centre
            // it horizontally, e.g. stage 800 wide and row 400 give x 200.
            y = (stageHeight + game.getController().getOriginY()*0.95f)*0.5f - getHeight();
        } else {
            y = stageHeight*0.8f;
        }

		setPosition(
				(stageWidth - getWidth()) * 0.5f,
                y
		);
	}
}
