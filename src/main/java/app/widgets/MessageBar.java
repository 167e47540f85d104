/*
 * Builds the chat input bar for one recipient: an image-select button on the left, a text area
 * inside a bar patch, a send button with a remaining-character counter on the right, and a coin
 * display. The typed text is mirrored into the chat overlay's draft so a new bar reopens with it,
 * and sending clears it. A static Timer, started from the constructor and restarted by
 * setWidthAndRelayout, polls a platform value on the render thread and moves the bar and the
 * overlay's message list by it, so the list stays above the bar.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.pelmelin.MainGame;

public class MessageBar extends Group {
	public TextArea input;
	MainGame game;
	Image background;
	Button sendButton;
	Button selectButton;
	Image barImage;
	Label counter;
	public static Timer timer;
	float lastY = 0;
	public Group coinBox;
	Image coinIcon;
	public Label coinCount;

	public MessageBar(final long toID) {
		game = (MainGame) Gdx.app.getApplicationListener();
		// Bar height is 8% of the controller's origin X; the buttons below are scaled to that
		// height keeping their aspect ratio.
		setBounds(0, 0, game.getController().getWidth(), game.getController().getOriginX()*0.08f);

		// One shared texture from the asset manager, not a new one for each bar.
		game.getAssetManager().load("data/general_textures/white.png", Texture.class);
		background = new Image(game.getAssetManager().<Texture>finishLoadingAsset("data/general_textures/white.png"));
		background.setSize(getWidth(), getHeight()*1.2f);
		addActor(background);

		sendButton = new Button(
				new Button.ButtonStyle(
						new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_mail_red")),
						new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("button_mail_grey")),
						null));
		sendButton.setSize(sendButton.getWidth() * getHeight() / sendButton.getHeight(), getHeight());
		sendButton.setPosition(game.getController().getWidth() - sendButton.getWidth() * 1.1f, getHeight()*-0.02f);
		sendButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Whitespace-only text is not sent; other text goes as to and msg with leading and
				// trailing newlines stripped, and the field is cleared even when building the JSON
				// failed.
				if(!input.getText().trim().equals("")) {
					try {
						JSONObject jObj = new JSONObject();
						jObj.put("to", toID);
						jObj.put("msg", trimChar(input.getText(), "\n"));
						game.getServerConnector().send("send_user_msg", jObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					input.setText("");
					// With the field empty this resets the counter to 255, the area's maximum
					// length.
					counter.setText(Integer.toString(255-input.getText().length()));

					game.chatOverlay.sendingIndicator.setVisible(true);
					// Spins the indicator one full turn per second (360*1200 degrees over 1200
					// seconds) while the send is pending.
					game.chatOverlay.spinner.addAction(Actions.rotateTo(360*1200f, 1200f));
					game.chatOverlay.draftText = "";
				}
			}
		});
		addActor(sendButton);

		selectButton = new Button(
				new Button.ButtonStyle(
						new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("select_img")),
						new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("select_img_press")),
						null));
		selectButton.setSize(selectButton.getWidth() * getHeight() / selectButton.getHeight(), getHeight());
		selectButton.setPosition(selectButton.getWidth() * 0.1f, getHeight()*-0.02f);
		selectButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				input.getOnscreenKeyboard().show(false);
				game.getServerManager().refresh();
				game.getPlatformHost().scheduleNotification(game.getServerManager().config.getChatImgSize(), toID);
				game.imageBusy = true;
			}
		});
		addActor(selectButton);

		barImage = new Image(game.getController().getAtlas8888().createPatch("message bar"));
		// The patch spans the width minus 2.4 send-button widths and starts a tenth of a
		// select-button width right of that button.
		barImage.setSize(game.getController().getWidth() - sendButton.getWidth()*2.4f, getHeight()*1.2f);
		barImage.setX(selectButton.getRight() + selectButton.getWidth()*0.1f);
		addActor(barImage);

		TextField.TextFieldStyle tfs = new TextField.TextFieldStyle(
				game.getFonts().primaryFont, Color.GRAY,
				new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("cursor_write_msg")), null, null);

		input = new TextArea(game.chatOverlay.draftText, tfs);
		input.setMaxLength(255);
		input.setWidth(barImage.getWidth()-30);
		input.setHeight(getHeight()*1.35f);
		// The input is inset 9 units into the patch, 30 units narrower, taller than the bar, and
		// lowered by a fifth of its own height.
		input.setPosition(barImage.getX()+9, input.getHeight()*-0.2f);
		input.setName("tfName");
		input.setCursorPosition(input.getText().length());

		input.setTextFieldListener(new TextField.TextFieldListener() {
			@Override
			public void keyTyped (TextField textField, char c) {
				// counter is assigned later in this constructor, but listeners fire only after it
				// returns, so it is set by then; e.g. 5 typed characters show 250.
				counter.setText(Integer.toString(255-input.getText().length()));
				if (c == '\r' || c == '\n') {
					input.getOnscreenKeyboard().show(true);
					input.setCursorPosition(input.getText().length());
				}
				game.chatOverlay.draftText = textField.getText();
			}
		});

		scheduleRefresh();

		addActor(input);

		counter = new Label(Integer.toString(255-input.getText().length()), new Label.LabelStyle(game.getFonts().primaryFont, Color.RED));
		counter.setFontScale(game.getController().getZoom()*0.14f);
		counter.setSize(sendButton.getWidth(), getHeight()*0.2f);
		counter.setAlignment(Align.center);
		counter.setPosition(sendButton.getX(), sendButton.getTop() - getHeight()*0.13f);
		addActor(counter);

		coinBox = new Group();
		coinBox.setSize(selectButton.getWidth(), getHeight()*0.2f);
		coinBox.setPosition(selectButton.getX(), counter.getY());
		addActor(coinBox);

		coinIcon = new Image(game.getController().getAtlas4444().findRegion("coin"));
		coinIcon.setSize(coinIcon.getWidth()*coinBox.getHeight()/coinIcon.getHeight(), coinBox.getHeight());
		coinIcon.setPosition(selectButton.getWidth()*0.5f, 0);
		coinBox.addActor(coinIcon);

		coinCount = new ScaledLabel(game.coins+"", game.getController().getYellowStyle(),
				0.15f, Touchable.disabled, coinIcon.getHeight(), coinIcon.getHeight(),
				Align.right, selectButton.getWidth()*0.5f-coinIcon.getHeight(), coinIcon.getY());
		coinBox.addActor(coinCount);

		if(game.coins == -1) {
			coinBox.setVisible(false);
		}
	}

	public static String trimChar(String str, String c) {
		// Strips every leading and then every trailing copy of c by comparing one-character
		// substrings, so c must be a single character: "\n\nhi\n" gives "hi", and an all-newline
		// string gives "".
		if(str.length() > 0) {
			if (str.substring(0, 1).equals(c)) {
				str = str.substring(1, str.length());
				while(str.length() > 0 && str.substring(0, 1).equals(c)) {
					str = str.substring(1, str.length());
				}
			}
			if (str.length() > 0 && str.substring(str.length() - 1, str.length()).equals(c)) {
				str = str.substring(0, str.length() - 1);
				while(str.length() > 0 && str.substring(str.length() - 1, str.length()).equals(c)) {
					str = str.substring(0, str.length() - 1);
				}
			}
		} else {
			str = "";
		}
		return str;
	}

	public void setWidthAndRelayout(float width) {
		// Does nothing when the width is unchanged; otherwise it reapplies the constructor's
		// width-based placement rules.
		if(getWidth() != width) {
			setWidth(width);
			background.setWidth(width);
			sendButton.setX(width - sendButton.getWidth()*1.1f);
			barImage.setWidth(width - sendButton.getWidth()*2.4f);
			barImage.setX(selectButton.getRight() + selectButton.getWidth()*0.1f);
			input.setWidth(barImage.getWidth()-30);
			input.setX(barImage.getX()+9);
			counter.setX(sendButton.getX());

			// Hides the keyboard, stops the poll and makes the input untouchable for one second
			// while the layout settles; the delayed action cancels whatever timer is current
			// before starting a new one.
			input.getOnscreenKeyboard().show(false);

			timer.cancel();
			input.setTouchable(Touchable.disabled);
			game.stage.addAction(Actions.delay(1, Actions.run(new Runnable() {
				@Override
				public void run() {
					timer.cancel();
					scheduleRefresh();
					input.setTouchable(Touchable.enabled);
				}
			})));
		}
	}

	// Periodically moves the bar and resizes the chat list by the platform's vertical offset.
	void scheduleRefresh() {
		// The static field holds only the most recent timer, shared by all bars, so cancel calls
		// reach only that one.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Each tick is handed from the timer thread to the render thread, where actors can
				// be changed.
				Gdx.app.postRunnable(() -> refresh());
			}

			private void refresh() {
				try {
					final float our = game.getPlatformHost().getVolume();
					// Ticks start after 100 ms and repeat every 300 ms, but work is done only when
					// the platform value differs from the last one seen.
					if (our != lastY) {
						lastY = our;
						setY(our);
						if (game.chatOverlay.messageTable != null && game.chatOverlay.messageScroll != null) {
							// The list fills the space between the header and the bar's 1.2-height
							// strip lifted by the offset: height 1000, bar 60, header 100 and
							// offset 300 give a list 528 high at y 372.
							game.chatOverlay.messageScroll.setSize(game.getController().getWidth(), game.getController().getHeight() - getHeight() * 1.2f - game.chatOverlay.header.getHeight() - our);
							game.chatOverlay.messageScroll.setPosition(0, getHeight() * 1.2f + our);
							game.chatOverlay.messageTable.setSize(game.chatOverlay.messageScroll.getWidth(), game.chatOverlay.messageScroll.getHeight());
							game.chatOverlay.messageTable.top();
							game.chatOverlay.messageTable.invalidate();
							game.chatOverlay.messageTable.validate();
							game.chatOverlay.messageScroll.invalidate();
							game.chatOverlay.messageScroll.validate();
							// After the re-layout, scroll percent 1 jumps the list to its bottom.
							game.chatOverlay.messageScroll.setScrollPercentY(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 100, 300);
	}
}
