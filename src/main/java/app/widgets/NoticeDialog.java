/*
 * Builds a full-screen notice overlay from a JSON object. A square nine-patch panel is centred on
 * screen, and a content group inset inside it stacks a localized title, the notice text, a pin, a
 * copy-code row and a new-version row from top to bottom. Touching the copy row puts the pin on
 * the clipboard and shows a toast. Touching the update row opens the object's url through the
 * platform host. resize keeps the sizes set at construction and only recentres.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import org.json.JSONObject;

import com.pelmelin.MainGame;

public class NoticeDialog extends Group {

	MainGame game;
	Image panel;
	ScaledLabel titleLabel, textLabel, pinLabel, copyLabel, updateLabel;
	
	Group content;
	
	public NoticeDialog (final JSONObject n) {
		
		game = ((MainGame) Gdx.app.getApplicationListener());
			
		setBounds(0, 0, game.getController().getWidth(), game.getController().getHeight());
		
		panel = new Image(game.getController().getAtlas8888().createPatch("panel9slice"));
		// The panel is square, 0.9 of getOriginY on each side. With getOriginY 1000 it is 900 by
		// 900, so content at 0.9 of that becomes 810 by 810, inset by 45.
		panel.setSize(game.getController().getOriginY() * 0.9f, game.getController().getOriginY() * 0.9f);
		panel.setPosition((game.getController().getWidth() - panel.getWidth()) * 0.5f, (game.getController().getHeight() - panel.getHeight()) * 0.5f);
		
		addActor(panel);
		
		content = new Group();
		content.setBounds(panel.getX() + panel.getWidth() * 0.05f, panel.getY() + panel.getWidth() * 0.05f, panel.getWidth() * 0.9f, panel.getWidth() * 0.9f);
		
		addActor(content);
		
		titleLabel = new ScaledLabel(game.getLocalization().get("Attention"), game.getController().getWhiteStyle(), 0.2f, Touchable.disabled, content.getWidth(), content.getHeight() * 0.1f, Align.center, 0, content.getHeight() * 0.88f);
		content.addActor(titleLabel);
		
		// The constructor expects n to hold a "text" object keyed by language code. The current
		// language is used when that key is present, otherwise "en", and optString yields an empty
		// string if "en" is absent too.
		JSONObject text = n.optJSONObject("text");
		String note = text.has(game.getLocalization().getLanguage()) ? text.optString(game.getLocalization().getLanguage()) : text.optString("en");

		textLabel = new ScaledLabel(note, game.getController().getWhiteStyle(), 0.14f, Touchable.disabled, content.getWidth(), content.getHeight() * 0.3f, Align.center, 0, content.getHeight() * 0.55f);
		textLabel.setWrap(true);
		content.addActor(textLabel);
		
		// optString gives an empty string when "pin" or "url" is missing, so the copy and update
		// actions still run, with empty values.
		final String pin = n.optString("pin");
		
		pinLabel = new ScaledLabel(pin, game.getController().getWhiteStyle(), 0.25f, Touchable.disabled, content.getWidth(), content.getHeight() * 0.1f, Align.center, 0, content.getHeight() * 0.4f);
		
		content.addActor(pinLabel);
		
		Group copyGroup = new Group();
		copyGroup.setBounds(0, content.getHeight() * 0.23f, content.getWidth(), content.getHeight() * 0.1f);
		content.addActor(copyGroup);
		
		copyLabel = new ScaledLabel(game.getLocalization().get("Copy code"), game.getController().getWhiteStyle(), 0.14f, Touchable.disabled, copyGroup.getWidth(), copyGroup.getHeight(), Align.center, 0, 0);
		
		copyGroup.addActor(copyLabel);
		
		// A capture listener on the row group takes the touch before the label child, which has
		// touch disabled anyway. Returning true keeps the touch, so the following touch events for
		// that pointer come back to this listener.
		copyGroup.addCaptureListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				
				game.getPlatformHost().copyToClipboard(pin);
				game.getPlatformHost().showToast(game.getLocalization().get("Code copied"), false);
				
				return true;
			}
			
		});
		
		final String url = n.optString("url");
		
		Group updateGroup = new Group();
		updateGroup.setBounds(0, content.getHeight() * 0.05f, content.getWidth(), content.getHeight() * 0.15f);
		content.addActor(updateGroup);
		
		updateLabel = new ScaledLabel(game.getLocalization().get("New version"), game.getController().getWhiteStyle(), 0.20f, Touchable.disabled, updateGroup.getWidth(), updateGroup.getHeight(), Align.center, 0, 0);
		updateGroup.addActor(updateLabel);
		
		updateGroup.addCaptureListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.getPlatformHost().openUrl(url);
				return true;
			}
			
		});
		
	}
	
	/**
	 * Only positions change here. Panel and content keep their constructor sizes, and the content
	 * offset is recomputed from the new panel position.
	 */
	public void resize (float w, float h) {
		
		setBounds(0, 0, w, h);
		panel.setPosition((w - panel.getWidth()) * 0.5f, (h - panel.getHeight()) * 0.5f);
		
		content.setPosition(panel.getX() + panel.getWidth() * 0.05f, panel.getY() + panel.getWidth() * 0.05f);

	}

}
