/*
 * Button made of an outlined RSTCompositeButton background, a label the same size as it, centered,
 * and an icon near the right end. An invisible Button on top takes the touches: pressing shows the
 * background's pressed state and grays label and icon, and releasing restores them.
 */
package com.pelmelin.utils;

import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.MainGame;

public class TextImageButton extends Group {

    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    public ScaledLabel label;

    public TextImageButton(float width, float height, TextureRegion icon, String text) {
        setSize(width, height);

        /* Button's background */
        final RSTCompositeButton button = new RSTCompositeButton(getWidth(), height, 0, 0,
                RSTCompositeButton.BUTTON_TYPE.WITH_OUTLINE, game.getController().getAtlas4444());
        addActor(button);

        /* Label */
        label = new ScaledLabel(text, game.getController().getWhiteStyle(), 3 * height / game.getController().getOriginX(), Touchable.disabled,
                button.getWidth(), button.getHeight(), Align.center, 0, 0);
        addActor(label);

        final Image image = new Image(icon);
        // The icon is half the button height and keeps the region's aspect ratio. It is centered
        // vertically and starts at 85% of the width.
        image.setBounds(button.getWidth() * 0.85f, button.getHeight() * 0.25f,
                button.getHeight() * 0.5f * image.getWidth() / image.getHeight(), button.getHeight() * 0.5f);
        button.addActor(image);

        // The Button with an all-null style draws nothing. Added last, it sits above the label and
        // icon and receives the touches. It is shifted right by 5% of the width.
        Actor touchArea = new Button(new Button.ButtonStyle(null, null, null));
        touchArea.setBounds(width * 0.05f, 0, button.getWidth(), button.getHeight());
        touchArea.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button2) {
                button.showPressed();
                label.setColor(Color.GRAY);
                image.setColor(Color.GRAY);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button2) {
                button.showReleased();
                label.setColor(Color.WHITE);
                image.setColor(Color.WHITE);
            }
        });
        addActor(touchArea);
    }
}
