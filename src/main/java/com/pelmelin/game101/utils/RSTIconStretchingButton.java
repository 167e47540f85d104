/*
 * Builds a stretchable two-state button like its superclass, with a square icon on the right that
 * follows the on/off state. The constructor repeats the superclass layout itself: it pieces the
 * off and on backgrounds from atlas regions, then adds the icon, the label and the hidden call
 * marker. activate and deactivate swap the icon's drawable and tint before delegating. The
 * superclass then switches the background groups, the label style, the call marker and the active
 * flag.
 */
package com.pelmelin.game101.utils;

import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.pelmelin.MainGame;

public class RSTIconStretchingButton extends RSTStretchingButton {
    /**
     * One image actor whose drawable flips between normalIcon and activeIcon; setColor tints only
     * this actor.
     */
    Image icon;
    TextureRegionDrawable normalIcon;
    TextureRegionDrawable activeIcon;

    /**
     * The six-argument superclass constructor is not called; the implicit no-argument one runs, so
     * every field the inherited methods touch (app, both groups, label, callIcon) must be created
     * here.
     */
    public RSTIconStretchingButton(float x, float y, float width, float height,
                                   String labelText,
                                   TextureRegionDrawable normalIconTexture,
                                   TextureRegionDrawable activeIconTexture,
                                   POSITION_TYPE type
    ) {
        app = (MainGame) Gdx.app.getApplicationListener();
        setBounds(x, y, width, height);
        startX = x;
        startY = y;
        normalIcon = normalIconTexture;
        activeIcon = activeIconTexture;

        offGroup = new Group();
        offGroup.setSize(width, height);
        offGroup.setVisible(true);
        onGroup = new Group();
        onGroup.setSize(width, height);
        onGroup.setVisible(false);
        switch (type) {
            case LEFT: {
                Image l0 = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_1_l"));
                // The cap is scaled to the group height and keeps the region's aspect ratio: a
                // 20x60 region on a 90 high button becomes 30 wide.
                l0.setSize(offGroup.getHeight() * l0.getWidth() / l0.getHeight(), offGroup.getHeight());
                offGroup.addActor(l0);
                Image l0on = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_2_l"));
                l0on.setSize(onGroup.getHeight() * l0on.getWidth() / l0on.getHeight(), onGroup.getHeight());
                onGroup.addActor(l0on);
                Image m0 = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_1_m"));
                // The middle piece starts at the cap's right edge and fills the rest; for a 300
                // wide button with a 30 wide cap it spans x 30 to 300.
                m0.setSize(offGroup.getWidth() - l0.getWidth(), offGroup.getHeight());
                m0.setX(l0.getRight());
                offGroup.addActor(m0);
                Image m0on = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_2_m"));
                m0on.setSize(onGroup.getWidth() - l0on.getWidth(), onGroup.getHeight());
                m0on.setX(l0on.getRight());
                onGroup.addActor(m0on);
            } break;
            case CENTER: {
                Image m0 = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_1_m"));
                m0.setSize(offGroup.getWidth(), offGroup.getHeight());
                offGroup.addActor(m0);
                Image m0on = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_2_m"));
                m0on.setSize(onGroup.getWidth(), onGroup.getHeight());
                onGroup.addActor(m0on);
            } break;
            case RIGHT: {
                Image r0 = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_1_r"));
                r0.setSize(offGroup.getHeight() * r0.getWidth() / r0.getHeight(), offGroup.getHeight());
                r0.setX(offGroup.getWidth() - r0.getWidth());
                offGroup.addActor(r0);
                Image r0on = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_2_r"));
                r0on.setSize(onGroup.getHeight() * r0on.getWidth() / r0on.getHeight(), onGroup.getHeight());
                r0on.setX(offGroup.getWidth() - r0on.getWidth());
                onGroup.addActor(r0on);
                Image m0 = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_1_m"));
                m0.setSize(offGroup.getWidth() - r0.getWidth(), offGroup.getHeight());
                offGroup.addActor(m0);
                Image m0on = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_2_m"));
                m0on.setSize(onGroup.getWidth() - r0on.getWidth(), onGroup.getHeight());
                onGroup.addActor(m0on);
            } break;
            case FULL: {
                Image l0 = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_1_l"));
                l0.setSize(offGroup.getHeight() * l0.getWidth() / l0.getHeight(), offGroup.getHeight());
                offGroup.addActor(l0);
                Image l0on = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_2_l"));
                l0on.setSize(onGroup.getHeight() * l0on.getWidth() / l0on.getHeight(), onGroup.getHeight());
                onGroup.addActor(l0on);
                Image r0 = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_1_r"));
                r0.setSize(offGroup.getHeight() * r0.getWidth() / r0.getHeight(), offGroup.getHeight());
                r0.setX(offGroup.getWidth() - r0.getWidth());
                offGroup.addActor(r0);
                Image r0on = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_2_r"));
                r0on.setSize(onGroup.getHeight() * r0on.getWidth() / r0on.getHeight(), onGroup.getHeight());
                r0on.setX(offGroup.getWidth() - r0on.getWidth());
                onGroup.addActor(r0on);
                Image m0 = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_1_m"));
                // Both caps are subtracted, so the button must be wider than the two caps together
                // for the middle width to stay positive.
                m0.setSize(offGroup.getWidth() - l0.getWidth() - r0.getWidth(), offGroup.getHeight());
                m0.setX(l0.getRight());
                offGroup.addActor(m0);
                Image m0on = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_2_m"));
                m0on.setSize(onGroup.getWidth() - l0on.getWidth() - r0on.getWidth(), onGroup.getHeight());
                m0on.setX(l0on.getRight());
                onGroup.addActor(m0on);
            } break;
        }

        addActor(offGroup);
        addActor(onGroup);

        // The icon is a square of 60% of the height at 20% from the bottom, which centers it
        // vertically; with width 300 and height 100 it sits at x 217, y 20, 60 on a side.
        float iconSide = height * 0.6f;
        float iconPadding = 23f;
        icon = new Image(normalIconTexture);
        icon.setBounds(width - iconPadding - iconSide, height * 0.2f, iconSide, iconSide);
        addActor(icon);

        float labelHeight = height * 0.4f;
        float labelY = height * 0.3f;
        // The width handed to the label is the button width minus the icon side and its 23
        // padding, and the 23 passed after the alignment is the call marker's x; labelText must
        // not be null because isEmpty is called on it below.
        label = new ScaledLabel(labelText,
            app.getController().getWhiteStyle(), 0.22f,
            Touchable.disabled,
            width - iconPadding - icon.getWidth(), labelHeight,
            Align.center,
            23f, labelY
        );
        // Without text the icon is centered on the button
        if (labelText.isEmpty()) icon.setX((width - icon.getWidth()) * 0.5f);
        addActor(label);

        callIcon = new Image(app.getController().getAtlas4444().findRegion("btn_game_call"));
        callIcon.setBounds(23f, labelY, labelHeight, labelHeight);
        callIcon.setVisible(false);
        addActor(callIcon);

        active = false;
    }

    @Override
    public void activate() {
        // The active check has to come before super.activate, which sets active to true; with the
        // superclass call first this branch would never run and the normal icon would stay.
        if (!active) {
            if (icon!=null) {
                icon.setDrawable(activeIcon);
                icon.setColor(Color.BLACK);
            }
        }
        super.activate();
    }

    /**
     * Only the backgrounds and label style change; the icon keeps its current drawable and tint,
     * and active is left as it is.
     */
    @Override
    public void showOn() {
        super.showOn();
    }

    @Override
    public void showOff() {
        super.showOff();
    }

    @Override
    public void deactivate() {
        // Mirrors activate: the icon returns to the normal drawable and white tint only if the
        // button was active, which is checked before super.deactivate clears the flag.
        if (active) {
            if (icon!=null) {
                icon.setDrawable(normalIcon);
                icon.setColor(Color.WHITE);
            }
        }
        super.deactivate();
    }

    /**
     * Tints only the icon, not the group, so the backgrounds, label and call marker keep their
     * colors; the next activate or deactivate overwrites this tint with black or white.
     */
    @Override
    public void setColor(Color color) {
        icon.setColor(color);
    }
}
