/*
 * Draws a horizontally stretchable button from atlas pieces in two looks, off and on, each a Group
 * of caps and a middle image sized to the button. POSITION_TYPE picks which caps are drawn.
 * activate and deactivate switch state under the active flag, swapping the visible group, the
 * label style and the call marker; showOn and showOff change only the look. shake plays a short
 * horizontal wiggle and leaves the button at its constructed x.
 */
package com.pelmelin.game101.utils;

import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.pelmelin.MainGame;

public class RSTStretchingButton extends Group {
    /**
     * LEFT draws a left cap, CENTER only a stretched middle, RIGHT a right cap, FULL both caps
     * around the middle.
     */
    public enum POSITION_TYPE {
        LEFT,
        CENTER,
        RIGHT,
        FULL
    }

    /**
     * Taken from the running application listener at construction; the atlas and both label styles
     * come from its controller.
     */
    MainGame app;

    Group onGroup;
    Group offGroup;
    ScaledLabel label;
    Image callIcon;

    /**
     * Position given to the constructor, which shake treats as the rest position.
     */
    float startX, startY;

    /**
     * activate and deactivate act only when this differs from the requested state, so repeated
     * calls change nothing.
     */
    boolean active;

    /**
     * Leaves every field unset; a subclass using it must create app, both groups, label and
     * callIcon before any state method runs.
     */
    public RSTStretchingButton() {
        super();
    }

    public void activate() {
        if (!active) {
            onGroup.setVisible(true);
            offGroup.setVisible(false);
            callIcon.setVisible(true);
            if (label!=null) label.setStyle(app.getController().getYellowStyle());
            active = true;
        }
    }

    public void deactivate() {
        if (active) {
            onGroup.setVisible(false);
            offGroup.setVisible(true);
            if (label!=null) label.setStyle(app.getController().getWhiteStyle());
            callIcon.setVisible(false);
            active = false;
        }
    }

    // Wiggles the button horizontally, then puts it back at its start x.
    public void shake() {
        // The instant move resets the button to its start point, while the sequence takes its
        // offsets from getX() at call time; for width 200 at x 50 it visits 70, 30, 60 and 40 at
        // 0.05 seconds each, returns to 50, then snaps x to startX.
        addAction(Actions.moveTo(startX, startY));
        addAction(Actions.sequence(
            Actions.moveTo(getX() + getWidth() * 0.1f, getY(), 0.05f),
            Actions.moveTo(getX() - getWidth() * 0.1f, getY(), 0.05f),
            Actions.moveTo(getX() + getWidth() * 0.05f, getY(), 0.05f),
            Actions.moveTo(getX() - getWidth() * 0.05f, getY(), 0.05f),
            Actions.moveTo(getX(), getY()),
            Actions.run(() -> setX(startX))
        ));
    }

    /**
     * Shows the on look without setting active or showing the call marker, so a later activate
     * still performs its full switch.
     */
    public void showOn() {
        onGroup.setVisible(true);
        offGroup.setVisible(false);
        label.setStyle(app.getController().getYellowStyle());
    }

    /**
     * Restores the off look and leaves active and the call marker untouched.
     */
    public void showOff() {
        onGroup.setVisible(false);
        offGroup.setVisible(true);
        label.setStyle(app.getController().getWhiteStyle());
    }

    public RSTStretchingButton(float x, float y, float width, float height, String labelText, POSITION_TYPE type) {
        app = (MainGame) Gdx.app.getApplicationListener();
        setBounds(x, y, width, height);
        startX = x;
        startY = y;

        // offGroup uses the btn_stretch_1 pieces, onGroup the btn_stretch_2 pieces
        offGroup = new Group();
        offGroup.setSize(width, height);
        offGroup.setVisible(true);
        onGroup = new Group();
        onGroup.setSize(width, height);
        onGroup.setVisible(false);
        switch (type) {
            case LEFT: {
                Image l0 = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_1_l"));
                l0.setSize(offGroup.getHeight() * l0.getWidth() / l0.getHeight(), offGroup.getHeight());
                offGroup.addActor(l0);
                Image l0on = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_2_l"));
                l0on.setSize(onGroup.getHeight() * l0on.getWidth() / l0on.getHeight(), onGroup.getHeight());
                onGroup.addActor(l0on);
                Image m0 = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_1_m"));
                m0.setSize(offGroup.getWidth() - l0.getWidth(), offGroup.getHeight());
                m0.setX(l0.getRight());
                offGroup.addActor(m0);
                Image m0on = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_2_m"));
                m0on.setSize(onGroup.getWidth() - l0on.getWidth(), onGroup.getHeight());
                m0on.setX(l0on.getRight());
                onGroup.addActor(m0on);
            }
            break;
            case CENTER: {
                Image m0 = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_1_m"));
                m0.setSize(offGroup.getWidth(), offGroup.getHeight());
                offGroup.addActor(m0);
                Image m0on = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_2_m"));
                m0on.setSize(onGroup.getWidth(), onGroup.getHeight());
                onGroup.addActor(m0on);
            }
            break;
            case RIGHT: {
                Image r0 = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_1_r"));
                r0.setSize(offGroup.getHeight() * r0.getWidth() / r0.getHeight(), offGroup.getHeight());
                // The right cap sits flush with the right edge; the middle piece stays at x 0 and
                // ends where the cap begins.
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
            }
            break;
            // For width 300 with two 30 wide caps: left cap 0 to 30, right cap 270 to 300, middle
            // 240 wide from x 30.
            case FULL:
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
                m0.setSize(offGroup.getWidth() - l0.getWidth() - r0.getWidth(), offGroup.getHeight());
                m0.setX(l0.getRight());
                offGroup.addActor(m0);
                Image m0on = new Image(app.getController().getAtlas4444().findRegion("btn_stretch_2_m"));
                m0on.setSize(onGroup.getWidth() - l0on.getWidth() - r0on.getWidth(), onGroup.getHeight());
                m0on.setX(l0on.getRight());
                onGroup.addActor(m0on);
            break;
        }


        // onGroup is added second and so draws above offGroup; the visibility flags keep only one
        // showing.
        addActor(offGroup);
        addActor(onGroup);

        // The label is 40% of the height at 30% from the bottom, which centers it vertically; at
        // height 100 it is 40 high at y 30.
        float labelHeight = height * 0.4f;
        float labelY = height * 0.3f;
        // The x passed, labelHeight + 23, is the right edge of the call marker at x 23 with side
        // labelHeight; at width 300 and height 100 the label gets width 214 from x 63, ending 23
        // short of the right edge.
        label = new ScaledLabel(labelText, app.getController().getWhiteStyle(), 0.22f,
            Touchable.disabled,
            width - 46f - labelHeight, labelHeight,
            Align.center, labelHeight + 23f, labelY
        );
        addActor(label);

        callIcon = new Image(app.getController().getAtlas4444().findRegion("btn_game_call"));
        callIcon.setBounds(23f, labelY, labelHeight, labelHeight);
        callIcon.setVisible(false);
        addActor(callIcon);

        // Matches offGroup visible and onGroup hidden, so the first activate performs the switch.
        active = false;
    }
}
