/*
 * Shows a strip across the top of the screen with a spinning progress image and a localized
 * connecting message, centred together in a content group. The constructor sizes and places the
 * strip, then hides it. show starts or restarts an endless rotation of the spinner and makes the
 * strip visible; hide makes it invisible and finishes that rotation. resize stretches the width to
 * the screen and keeps the strip pinned to the top edge.
 */
package app.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.MainGame;

public class ReconnectPanel extends Group {

	MainGame game;
	Label label;
	Image spinner;
	Group content;
	Image background;
	
	public ReconnectPanel() {
		
		game = ((MainGame) Gdx.app.getApplicationListener());
			
		// Height is 0.062 of getOriginX and stays fixed; only the width changes on resize.
		setSize(game.getController().getOriginY(), game.getController().getOriginX() * 0.062f);
		
		setPosition(0, game.getController().getHeight() - getHeight());
		
		background = new Image(game.getController().getAtlas8888().findRegion("background_reconnect_layer"));
		background.setBounds(0, 0, getWidth(), getHeight());
		
		addActor(background);
		
		label = new Label(game.getLocalization().get("Connection to the server..."), game.getController().getGrayStyle());
		label.setTouchable(Touchable.disabled);
		label.setFontScale(game.getController().getZoom() * 0.17f);
		label.setSize(label.getMinWidth(),  getHeight());
		
		spinner = new Image(game.getController().getAtlas4444().findRegion("progress"));
		spinner.setSize(getHeight() * 0.9f, getHeight() * 0.9f);
		spinner.setY(getHeight() * 0.05f);
		
		content = new Group();
		// The content group is exactly spinner plus label wide, so centring it centres both
		// together.
		content.setSize(spinner.getWidth() + label.getMinWidth(), getHeight());
		content.addActor(spinner);
		label.setX(spinner.getRight());
		content.addActor(label);
		
		content.setX((getWidth() - content.getWidth()) * 0.5f);
		
		addActor(content);
		
		resize(game.getController().getWidth(), game.getController().getHeight());
		
		hide();
		
	}
	
	public void resize (float w, float h) {
		
		setWidth(w);
		background.setWidth(w);
		
		content.setX((getWidth() - content.getWidth()) * 0.5f);
		
		setPosition(0, h - getHeight());

	}
	
	@Override
	public void act(float delta) {
		// Exceptions from child actions are caught and printed here rather than propagating out of
		// act.
		try {
			super.act(delta);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void refreshText () {
		
		label.setText(game.getLocalization().get("Connection to the server..."));
		// Recomputed because another language can change the label's width, which moves the
		// centred content.
		content.setWidth(spinner.getWidth() + label.getMinWidth());
		
		content.setX((getWidth() - content.getWidth()) * 0.5f);
	
		addActor(content);
		
	}
	
	public void hide () {
		
		setVisible(false);
				
		try {
			// The cast holds when the first action is the forever action added in show. finish
			// stops further repeats, so the current turn still completes.
			if (spinner.hasActions()) ((RepeatAction) spinner.getActions().first()).finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void show () {
		
		try {
			// A centred origin makes the spinner turn in place. The forever action rotates it 360
			// degrees every second.
			spinner.setOrigin(Align.center);
			
			if (spinner.hasActions()) {
				spinner.getActions().first().restart();
			} else {
				spinner.addAction(Actions.forever(Actions.rotateBy(360, 1)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setVisible(true);
	}
	
}
