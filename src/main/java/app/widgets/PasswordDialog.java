/*
 * Lays out, inside one centred panel group, a close button, a prompt label, a 3-by-4 keypad built
 * by createKey and four digit slots, all sized to a background image. Key presses fill the slots
 * through the shared enteredCount and password fields. Finishing, by OK or by a fourth digit,
 * reads the slots into password and hands it to whichever screen is current, using the listener
 * from setJoinTarget for joining. Closing by the close button, by a touch outside the panel, or by
 * OK or erase with nothing entered resets that state and calls clearPrivate when the setup screen
 * is current.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelmelin.MainGame;
import app.game.screen.GameScreen;

/**
 * Full-screen overlay with a keypad for a four-digit password. In game setup it hands the digits
 * to the setup screen; in the private games list it triggers the join listener.
 */
public class PasswordDialog extends Group {

	MainGame game;
	Group panel;
	/**
	 * Set by setJoinTarget and null until then; createKey checks for null before calling it.
	 */
	InputListener submitListener;
	
	ScaledLabel[] digits;

	/**
	 * Stays 1 and only multiplies the prompt's starting font scale.
	 */
	float scale = 1;
	String password = "";
	/**
	 * Index of the last filled slot in digits: -1 means none and 3 means all four. The next digit
	 * goes to enteredCount + 1.
	 */
	int enteredCount = -1;
	
	public PasswordDialog() {
		
		game = ((MainGame) Gdx.app.getApplicationListener());
		
		setBounds(0, 0, game.getController().getWidth(), game.getController().getHeight());
		
		panel = new Group();
		
		Image background = new Image(game.getController().getAtlas8888().findRegion("overlay_password"));
		
		float panelWidth = game.getController().getOriginY() * 0.9f;
		float panelHeight = game.getController().getOriginX() * 0.9f;
		
		// On tablets the height is fixed at 0.8 of getOriginY and the width follows the
		// background's aspect ratio. A 600 by 800 image with getOriginY 1000 gives a panel 800
		// high and 600 wide.
		if (game.getPlatformHost().isTablet()) {
			panelHeight = game.getController().getOriginY() * (0.8f);
			game.getController().getOriginX();
			panelWidth = background.getWidth() * panelHeight / background.getHeight();
		} else {
			// On phones the panel fits within 0.9 of getOriginY in width and 0.9 of getOriginX in
			// height, keeping the background's aspect ratio. A 600 by 800 image with limits 900
			// and 1440 gives 1200 high at the full 900 width; with a height limit of 1000 the
			// width shrinks to 750 instead.
			float fittedHeight = background.getHeight() * panelWidth / background.getWidth();
			
			if (fittedHeight > panelHeight) {
				panelWidth = background.getWidth() * panelHeight / background.getHeight();
			} else {
				panelHeight = fittedHeight;
			}
			
		}
		
		panel.setBounds((game.getController().getWidth() - panelWidth) * 0.5f, (game.getController().getHeight() - panelHeight) * 0.5f, panelWidth, panelHeight);
		
		background.setBounds(0, 0, panelWidth, panelHeight);
		panel.addActor(background);
		
		final Drawable numberDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("round_button_cancel"));
		final Drawable numberPressedDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("red circle"));
		
		final Image number = new Image(numberDrawable);
		// The close button is a square 0.0654 of the panel width on each side, inset from the left
		// by 0.108 of the width and from the top by 0.0678 of the height. For a 900 by 1200 panel
		// it is about 58.8 wide at x 97, with its top edge about 81 below the panel top.
		number.setBounds(panel.getWidth() * 0.10784314f, panel.getHeight() - panel.getHeight() * 0.06776181f - panel.getWidth() * 0.06535948f, panel.getWidth() * 0.06535948f, panel.getWidth() * 0.06535948f);
		
		// This listener only swaps the drawable while the button is pressed. The ClickListener
		// below does the closing, and it fires only when the press is released over the button.
		number.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				
				number.setDrawable(numberPressedDrawable);
				
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				number.setDrawable(numberDrawable);
				
			}

		});
		
		number.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				remove();
				
				// Clearing the slots and counters means a reopened dialog starts empty.
				// clearPrivate is called only when the setup screen is the current one.
				for (int i = 0; i < 4; i++) {
					digits[i].setText("");
				}
				
				enteredCount = -1;
				password = "";

				if (game.getScreen().equals(game.createGameScreen)) {
					game.createGameScreen.clearPrivate();
				}
					
			}
			
		});

		panel.addActor(number);
		
		ScaledLabel capture = new ScaledLabel(game.getLocalization().get("Input password"), game.getController().getWhiteStyle(), 0.26f * scale, Touchable.disabled, panel.getWidth(), number.getHeight() * 1.5f, Align.center, 0, number.getY());
		
		// Shrinks the prompt to fit 60% of the panel width. For a 900-wide panel the limit is 540,
		// so a minimum width of 720 multiplies the font scale by 0.75.
		if (capture.getMinWidth() > panel.getWidth() * 0.6f) capture.setFontScale(capture.getFontScaleX() *  (panel.getWidth() * 0.6f / capture.getMinWidth()));
		
		panel.addActor(capture);
		
		final Drawable padDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("round_button"));
		final Drawable padPressedDrawable = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("round_button_press"));

		float padPadding = panel.getWidth() * 0.029411765f;
		
		int count = 1;
		
		// j runs 1, 0, -1, giving three rows from top to bottom, each one key height plus
		// padPadding apart. count fills them with 1-2-3, 4-5-6 and 7-8-9. The columns sit at the
		// centre and one key width plus padPadding to either side of it.
		for (int j = 1; j > -2; j--) {
			
			Group num1 = createKey(count, padDrawable, padPressedDrawable, panelWidth);
			num1.setPosition(panel.getWidth() / 2f - num1.getWidth() * 1.5f - padPadding, panel.getHeight() * 0.55f - num1.getHeight() + (num1.getHeight() + padPadding) * j);
			panel.addActor(num1);
			
			Group num2 = createKey(count + 1, padDrawable, padPressedDrawable, panelWidth);
			num2.setPosition(panel.getWidth() / 2f - num2.getWidth() / 2f, panel.getHeight() * 0.55f - num2.getHeight() + (num2.getHeight() + padPadding) * j);
			panel.addActor(num2);
			
			Group num3 = createKey(count + 2, padDrawable, padPressedDrawable, panelWidth);
			num3.setPosition(panel.getWidth() / 2f + num3.getWidth() / 2f + padPadding, panel.getHeight() * 0.55f - num3.getHeight() + (num3.getHeight() + padPadding) * j);
			panel.addActor(num3);
			
			count += 3;
		}
			
		// The bottom row, at j -2, holds OK (-1), 0 and erase (-2). Erase reuses the close
		// button's drawables and gets no text.
		Group num1 = createKey(-1, padDrawable, padPressedDrawable, panelWidth);
		num1.setPosition(panel.getWidth() / 2f - num1.getWidth() * 1.5f - padPadding, panel.getHeight() * 0.55f - num1.getHeight() + (num1.getHeight() + padPadding) * -2);
		panel.addActor(num1);
		
		Group num2 = createKey(0, padDrawable, padPressedDrawable, panelWidth);
		num2.setPosition(panel.getWidth() / 2f - num2.getWidth() / 2f, panel.getHeight() * 0.55f - num2.getHeight() + (num2.getHeight() + padPadding) * -2);
		panel.addActor(num2);
		
		Group num3 = createKey(-2, numberDrawable, numberPressedDrawable, panelWidth);
		num3.setPosition(panel.getWidth() / 2f + num3.getWidth() / 2f + padPadding, panel.getHeight() * 0.55f - num3.getHeight() + (num3.getHeight() + padPadding) * -2);
		panel.addActor(num3);
		
		Image passBack = new Image(game.getController().getAtlas8888().findRegion("password_back"));
		
		// The digit strip takes half the vertical gap between the bottom of the prompt and the top
		// of the upper keypad row, computed from panel mid-height.
		float passBackHeight = (capture.getY() - (panel.getHeight() / 2f + num2.getHeight() + padPadding)) * 0.5f;
		
		// Width scales with the height so the image keeps its aspect ratio.
		passBack.setSize(passBack.getWidth() * passBackHeight / passBack.getHeight(), passBackHeight);

		passBack.setPosition(panel.getWidth() / 2f - passBack.getWidth() / 2f, panel.getHeight() * 0.55f + num2.getHeight() + padPadding + passBackHeight * 0.25f);
		panel.addActor(passBack);
		
		digits = new ScaledLabel[4];
		
		// Each slot is a quarter of passBack's width, 0.05 of getOriginX high, and centred
		// vertically on passBack, so the four slots tile it from left to right.
		digits[0] = new ScaledLabel(" ", game.getController().getWhiteStyle(), 0.33f, Touchable.disabled, passBack.getWidth() * 0.25f, game.getController().getOriginX() * 0.05f, Align.center, passBack.getX(), passBack.getY() + passBack.getHeight() / 2f - game.getController().getOriginX() * 0.05f / 2f);
		
		digits[1] = new ScaledLabel(" ", game.getController().getWhiteStyle(), 0.33f, Touchable.disabled, passBack.getWidth() * 0.25f, game.getController().getOriginX() * 0.05f, Align.center, passBack.getX() + passBack.getWidth() * 0.25f, passBack.getY() + passBack.getHeight() / 2f - game.getController().getOriginX() * 0.05f / 2f);

		digits[2] = new ScaledLabel(" ", game.getController().getWhiteStyle(), 0.33f, Touchable.disabled, passBack.getWidth() * 0.25f, game.getController().getOriginX() * 0.05f, Align.center, passBack.getX() + passBack.getWidth() * 0.5f, passBack.getY() + passBack.getHeight() / 2f - game.getController().getOriginX() * 0.05f / 2f);

		digits[3] = new ScaledLabel(" ", game.getController().getWhiteStyle(), 0.33f, Touchable.disabled, passBack.getWidth() * 0.25f, game.getController().getOriginX() * 0.05f, Align.center, passBack.getX() + passBack.getWidth() * 0.75f, passBack.getY() + passBack.getHeight() / 2f - game.getController().getOriginX() * 0.05f / 2f);
		
		panel.addActor(digits[0]);
		panel.addActor(digits[1]);
		panel.addActor(digits[2]);
		panel.addActor(digits[3]);

		// The whole-screen group catches every touch first. A touch landing outside the panel
		// closes the dialog and resets it like the close button.
		addCaptureListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				
				// Raw input y counts down from the top, so it is flipped against the controller
				// height before being compared with the panel bounds, which are relative to this
				// group placed at 0,0.
				float mouseX = Gdx.input.getX();
				float mouseY = game.getController().getHeight() - Gdx.input.getY();
				
				if (mouseX < panel.getX() || mouseX > panel.getX() + panel.getWidth() || mouseY < panel.getY() || mouseY > panel.getY() + panel.getHeight()) {
					
					remove();
					
					for (int i = 0; i < 4; i++) {
						digits[i].setText("");
					}
					
					enteredCount = -1;
					password = "";

					if (game.getScreen().equals(game.createGameScreen)) {
						game.createGameScreen.clearPrivate();
					}
					
				}
				
				return true;
			}
			
		});
		
		addActor(panel);
		
	}
	
	/**
	 * The listener is only fired from the keypad while the private games list is the current
	 * screen. A password is sent only if at least one digit was entered. The new game screen is
	 * shown before the join request goes out.
	 */
	public void setJoinTarget (final long target) {
		
		submitListener = new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					
				JSONObject data = new JSONObject();
				
				try {
					
					// put can throw JSONException, which is only printed; in that case neither the
					// screen change nor the join request happens.
					data.put("id", target);
					
					if (!password.isEmpty()) {
						data.put("password", password);
					}
					
					// A fresh GameScreen gets the target id before it is shown, so it is already
					// current when the join request is sent.
					game.gameScreen = null;
					game.gameScreen = new GameScreen();
					game.gameScreen.gameId = target;
					game.setScreen(game.gameScreen);
										
					game.getServerConnector().send("join", data);

				 } catch (JSONException e1) {
				   e1.printStackTrace();
				 }

				return true;
			}
			
		};
		
	}
	
	// num -1 is the OK key, -2 the erase key
	Group createKey (final int num, final Drawable np, final Drawable npp, final float panelWidth) {
		
		Group frame = new Group();
		
		final Image key = new Image(np);
		// Keys are square, 0.2386 of the panel width: about 214.7 for a 900-wide panel.
		frame.setSize(0.23856209f * panelWidth, 0.23856209f * panelWidth);
		
		key.setSize(frame.getWidth(), frame.getHeight());
		
		frame.addActor(key);
		
		String label = num == -1 ? "OK" : (num == -2 ? "" : "" + num);
		
		// The font scale is derived from the key height. With a 214.7 key the label is 75.1 high,
		// and with getOriginX 1600 the scale is 75.1 / 240, about 0.31.
		final ScaledLabel text = new ScaledLabel(label,  game.getController().getWhiteStyle(), key.getHeight() * 0.35f / (0.15f * game.getController().getOriginX()), Touchable.disabled,  key.getWidth(), key.getHeight() * 0.35f, Align.center, 0, key.getHeight() * 0.375f);
		
		frame.addActor(text);
		
		frame.addListener(new InputListener() {
		
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					
				if (game.getSoundAssets().soundOn) {
					game.getSoundAssets().button.play();
				}
					
				key.setDrawable(npp);
				
				text.setStyle(game.getController().getGrayStyle());
				
				// OK with at least one digit submits the digits entered so far. OK on an empty
				// entry behaves like closing.
				if (num == -1) {
					
					if (enteredCount >= 0) {
						String totalPassword = "";
						
						// Joins slots 0 through enteredCount in order, blanking each one. With
						// enteredCount 1 and slots "4" and "7" the password is "47".
						for (int i = 0; i < enteredCount + 1; i++) {
							totalPassword += digits[i].getText();
							digits[i].setText(" ");
						}
						
						password = totalPassword;
						
						if (game.getScreen().equals(game.createGameScreen)) {
							game.createGameScreen.setPassword(password);
						}
						
						if (game.getScreen().equals(game.privateGamesScreen)) {
							// Calls the join listener directly with this key's event. If
							// setJoinTarget has not run, nothing is sent.
							if (submitListener != null) submitListener.touchDown(event, x, y, pointer, button);
						}
						
						remove();
						enteredCount = -1;
						
					} else {
						remove();
						if (game.getScreen().equals(game.createGameScreen)) {
							game.createGameScreen.clearPrivate();
						}
					}

				} else if (num == -2) {
					
					// Erase blanks the last filled slot and steps back one. On an empty entry it
					// closes the dialog instead.
					if (enteredCount >= 0) {
						digits[enteredCount].setText(" ");
						enteredCount--;
					} else {
						remove();
						if (game.getScreen().equals(game.createGameScreen)) {
							game.createGameScreen.clearPrivate();
						}
					}
					
				} else {
					
					// For enteredCount -1, 0 or 1 the digit just fills the next slot. At 2 it
					// fills slot 3 and completes a four-digit password.
					if (enteredCount < 2) {
						digits[enteredCount + 1].setText("" + num);
						enteredCount++;
					} else {
						digits[enteredCount + 1].setText("" + num);
						enteredCount++;
						
						// password is stored before the runnable is posted, so the join listener
						// it calls reads the full four digits.
						String totalPassword = "";
						
						for (int i = 0; i < enteredCount + 1; i++) {
							totalPassword += digits[i].getText();
						}
						
						password = totalPassword;

						if (game.getScreen().equals(game.createGameScreen)) {
							game.createGameScreen.setPassword(password);
						}
						
						remove();
						
						// The join submission and the reset run through postRunnable, after the
						// current input event has finished. The dialog is already removed at this
						// point.
						Gdx.app.postRunnable(new Runnable() {

							@Override
							public void run() {
								
								try {
									
									if (game.getScreen().equals(game.privateGamesScreen)) {
										if (submitListener != null) submitListener.touchDown(event, x, y, pointer, button);
									}
									
									for (int i = 0; i < 4; i++) {
										digits[i].setText(" ");
									}
									
									enteredCount = -1;
								
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
							
						});
						
					}
					
				}
				
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				// Restores the normal look set in the constructor whenever the touch ends,
				// whichever branch ran on touchDown.
				key.setDrawable(np);
				text.setStyle(game.getController().getWhiteStyle());
				
			}
	
		});
		
		
		return frame;
	}

	/**
	 * Only recentres the panel; its size, the keys and the slots keep their constructor layout.
	 */
	public void resize(float w, float h) {
		
				
		setBounds(0, 0, w, h);
		
		panel.setPosition((w - panel.getWidth()) * 0.5f, (h - panel.getHeight()) * 0.5f);
		
	}

}
