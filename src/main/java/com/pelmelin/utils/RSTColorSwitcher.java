/*
 * Builds a row of eight tappable colour chips for picking a tag colour, each chip a group holding
 * a tinted nine-slice panel under an "Aa" label. The constructor lays the chips out, restores the
 * last choice from the "Tags" preferences and attaches one click listener per chip. Every path
 * that changes the choice goes through setSelectedColor, which repaints all eight chips, saves the
 * choice and restyles the profile screen's note label when that screen exists. resize repeats the
 * constructor's layout arithmetic for a new size, working on the same chip fields the constructor
 * created.
 */
package com.pelmelin.utils;

import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.pelmelin.MainGame;

public class RSTColorSwitcher extends Group {
    /**
     * Taken from the running application listener in the constructor; the cast throws
     * ClassCastException unless that listener is a MainGame. It supplies the atlas, the label
     * styles, the sound assets and the profile screen.
     */
    MainGame game;

    /**
     * The constant names double as the strings stored under "currentColor" in the "Tags"
     * preferences, and both the constructor and selectColorByName match on them exactly, case
     * included.
     */
    public enum TAG_COLOR {RED, ORANGE, YELLOW, GREEN, BLUE, PURPLE, BROWN, BLACK}
    /**
     * The constructor's call to setSelectedColor overwrites this, so RED here only holds until
     * construction finishes.
     */
    TAG_COLOR selectedColor = TAG_COLOR.RED;
    /**
     * Each colour has the same three fields: a group that receives the clicks, a panel image
     * filling the group, and a label drawn over the panel. The label is added after the panel so
     * it draws on top.
     */
    Group redGroup;
    Image redPanel;
    ScaledLabel redLabel;
    Group orangeGroup;
    Image orangePanel;
    ScaledLabel orangeLabel;
    Group yellowGroup;
    Image yellowPanel;
    ScaledLabel yellowLabel;
    Group greenGroup;
    Image greenPanel;
    ScaledLabel greenLabel;
    Group blueGroup;
    Image bluePanel;
    ScaledLabel blueLabel;
    Group purpleGroup;
    Image purplePanel;
    ScaledLabel purpleLabel;
    Group brownGroup;
    Image brownPanel;
    ScaledLabel brownLabel;
    Group blackGroup;
    Image blackPanel;
    ScaledLabel blackLabel;

    /**
     * x, y, w and h place the whole row in its parent; each chip's size and position are derived
     * from w and h.
     */
    public RSTColorSwitcher(float x, float y, float w, float h) {
        this.game = (MainGame) Gdx.app.getApplicationListener();

        this.setBounds(x, y, w, h);

        redGroup = new Group();
        // Each chip is one eighth of the width, grown by 20 on every side, so neighbouring chips
        // overlap by 40 and all of them spill 20 past the row's own bounds. For w = 800 and h =
        // 100 each chip is 140 by 140, and chip i starts at x = 100 * i - 20.
        redGroup.setBounds(-20, -20, this.getWidth() / 8 + 40, this.getHeight() + 40);
        // A nine-slice patch lets the panel stretch to its group's size without distorting the
        // corners.
        redPanel = new Image(game.getController().getAtlas8888().createPatch("panel9slice"));
        redPanel.setBounds(0, 0, redGroup.getWidth(), redGroup.getHeight());
        // This tint does not last: setSelectedColor, called below, sets the colour of every panel.
        redPanel.setColor(Color.RED);
        redGroup.addActor(redPanel);
        // The label spans the whole panel with centred text, so the letters sit in the middle of
        // the chip; Touchable.disabled keeps the label from ever being the hit target, so taps
        // land on the panel and reach the group's listener.
        redLabel = new ScaledLabel("Aa", game.getController().getWhiteSecondaryStyle(), 0.14f, Touchable.disabled, redPanel.getWidth(), redPanel.getHeight(), Align.center, 0, 0);
        redGroup.addActor(redLabel);
        this.addActor(redGroup);

        orangeGroup = new Group();
        // Chips are added left to right, so where two overlap the one further right draws on top
        // and, since scene2d hit-tests children from last to first, also takes the tap.
        orangeGroup.setBounds(this.getWidth() / 8 - 20, -20, this.getWidth() / 8 + 40, this.getHeight() + 40);
        orangePanel = new Image(game.getController().getAtlas8888().createPatch("panel9slice"));
        orangePanel.setBounds(0, 0, orangeGroup.getWidth(), orangeGroup.getHeight());
        orangePanel.setColor(Color.ORANGE);
        orangeGroup.addActor(orangePanel);
        orangeLabel = new ScaledLabel("Aa", game.getController().getWhiteSecondaryStyle(), 0.14f, Touchable.disabled, orangePanel.getWidth(), orangePanel.getHeight(), Align.center, 0, 0);
        orangeGroup.addActor(orangeLabel);
        this.addActor(orangeGroup);

        yellowGroup = new Group();
        yellowGroup.setBounds(this.getWidth()*2 / 8 - 20, -20, this.getWidth() / 8 + 40, this.getHeight() + 40);
        yellowPanel = new Image(game.getController().getAtlas8888().createPatch("panel9slice"));
        yellowPanel.setBounds(0, 0, yellowGroup.getWidth(), yellowGroup.getHeight());
        // A custom yellow is used here; setSelectedColor repeats the same value for the selected
        // yellow chip, so change both together.
        yellowPanel.setColor(new Color(1f,236/255f,0,1));
        yellowGroup.addActor(yellowPanel);
        yellowLabel = new ScaledLabel("Aa", game.getController().getWhiteSecondaryStyle(), 0.14f, Touchable.disabled, yellowPanel.getWidth(), yellowPanel.getHeight(), Align.center, 0, 0);
        yellowGroup.addActor(yellowLabel);
        this.addActor(yellowGroup);

        greenGroup = new Group();
        greenGroup.setBounds(this.getWidth()*3 / 8 - 20, -20, this.getWidth() / 8 + 40, this.getHeight() + 40);
        greenPanel = new Image(game.getController().getAtlas8888().createPatch("panel9slice"));
        greenPanel.setBounds(0, 0, greenGroup.getWidth(), greenGroup.getHeight());
        greenPanel.setColor(Color.GREEN);
        greenGroup.addActor(greenPanel);
        greenLabel = new ScaledLabel("Aa", game.getController().getWhiteSecondaryStyle(), 0.14f, Touchable.disabled, greenPanel.getWidth(), greenPanel.getHeight(), Align.center, 0, 0);
        greenGroup.addActor(greenLabel);
        this.addActor(greenGroup);

        blueGroup = new Group();
        blueGroup.setBounds(this.getWidth()*4 / 8 - 20, -20, this.getWidth() / 8 + 40, this.getHeight() + 40);
        bluePanel = new Image(game.getController().getAtlas8888().createPatch("panel9slice"));
        bluePanel.setBounds(0, 0, blueGroup.getWidth(), blueGroup.getHeight());
        // The BLUE chip is tinted cyan (red 0, green 1, blue 1), which matches the cyan label
        // style that setSelectedColor pairs with it.
        bluePanel.setColor(0,1,1,1);
        blueGroup.addActor(bluePanel);
        blueLabel = new ScaledLabel("Aa", game.getController().getWhiteSecondaryStyle(), 0.14f, Touchable.disabled, bluePanel.getWidth(), bluePanel.getHeight(), Align.center, 0, 0);
        blueGroup.addActor(blueLabel);
        this.addActor(blueGroup);

        purpleGroup = new Group();
        purpleGroup.setBounds(this.getWidth()*5 / 8 - 20, -20, this.getWidth() / 8 + 40, this.getHeight() + 40);
        purplePanel = new Image(game.getController().getAtlas8888().createPatch("panel9slice"));
        purplePanel.setBounds(0, 0, purpleGroup.getWidth(), purpleGroup.getHeight());
        purplePanel.setColor(Color.PURPLE);
        purpleGroup.addActor(purplePanel);
        purpleLabel = new ScaledLabel("Aa", game.getController().getWhiteSecondaryStyle(), 0.14f, Touchable.disabled, purplePanel.getWidth(), purplePanel.getHeight(), Align.center, 0, 0);
        purpleGroup.addActor(purpleLabel);
        this.addActor(purpleGroup);

        brownGroup = new Group();
        brownGroup.setBounds(this.getWidth()*6 / 8 - 20, -20, this.getWidth() / 8 + 40, this.getHeight() + 40);
        brownPanel = new Image(game.getController().getAtlas8888().createPatch("panel9slice"));
        brownPanel.setBounds(0, 0, brownGroup.getWidth(), brownGroup.getHeight());
        brownPanel.setColor(Color.BROWN);
        brownGroup.addActor(brownPanel);
        brownLabel = new ScaledLabel("Aa", game.getController().getWhiteSecondaryStyle(), 0.14f, Touchable.disabled, brownPanel.getWidth(), brownPanel.getHeight(), Align.center, 0, 0);
        brownGroup.addActor(brownLabel);
        this.addActor(brownGroup);

        blackGroup = new Group();
        blackGroup.setBounds(this.getWidth()*7 / 8 - 20, -20, this.getWidth() / 8 + 40, this.getHeight() + 40);
        blackPanel = new Image(game.getController().getAtlas8888().createPatch("panel9slice"));
        blackPanel.setBounds(0, 0, blackGroup.getWidth(), blackGroup.getHeight());
        blackPanel.setColor(Color.BLACK);
        blackGroup.addActor(blackPanel);
        blackLabel = new ScaledLabel("Aa", game.getController().getWhiteSecondaryStyle(), 0.14f, Touchable.disabled, blackPanel.getWidth(), blackPanel.getHeight(), Align.center, 0, 0);
        blackGroup.addActor(blackLabel);
        this.addActor(blackGroup);

        // This must run after all eight panels and labels exist, because setSelectedColor touches
        // every one of them. A missing or unrecognised saved value falls back to RED. The call
        // also writes the value back and flushes the preferences, and restyles the profile
        // screen's note label if that screen exists.
        String savedColor = Gdx.app.getPreferences("Tags").getString("currentColor", "RED");
        // Matching is exact and case-sensitive, so a stored "orange" also ends up as RED. The
        // chain is the same as the one in selectColorByName; keep the two in step when adding a
        // colour.
        if (savedColor.equals("ORANGE")) {
            setSelectedColor(TAG_COLOR.ORANGE);
        } else if (savedColor.equals("YELLOW")) {
            setSelectedColor(TAG_COLOR.YELLOW);
        } else if (savedColor.equals("GREEN")) {
            setSelectedColor(TAG_COLOR.GREEN);
        } else if (savedColor.equals("BLUE")) {
            setSelectedColor(TAG_COLOR.BLUE);
        } else if (savedColor.equals("PURPLE")) {
            setSelectedColor(TAG_COLOR.PURPLE);
        } else if (savedColor.equals("BROWN")) {
            setSelectedColor(TAG_COLOR.BROWN);
        } else if (savedColor.equals("BLACK")) {
            setSelectedColor(TAG_COLOR.BLACK);
        } else {
            setSelectedColor(TAG_COLOR.RED);
        }

        // Each listener plays the button sound when sound is on and then selects its own colour.
        // Tapping the chip that is already chosen still repaints every chip and flushes the
        // preferences again.
        redGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (RSTColorSwitcher.this.game.getSoundAssets().soundOn) RSTColorSwitcher.this.game.getSoundAssets().button.play();
                setSelectedColor(TAG_COLOR.RED);
            }
        });
        orangeGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (RSTColorSwitcher.this.game.getSoundAssets().soundOn) RSTColorSwitcher.this.game.getSoundAssets().button.play();
                setSelectedColor(TAG_COLOR.ORANGE);
            }
        });
        yellowGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (RSTColorSwitcher.this.game.getSoundAssets().soundOn) RSTColorSwitcher.this.game.getSoundAssets().button.play();
                setSelectedColor(TAG_COLOR.YELLOW);
            }
        });
        greenGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (RSTColorSwitcher.this.game.getSoundAssets().soundOn) RSTColorSwitcher.this.game.getSoundAssets().button.play();
                setSelectedColor(TAG_COLOR.GREEN);
            }
        });
        blueGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (RSTColorSwitcher.this.game.getSoundAssets().soundOn) RSTColorSwitcher.this.game.getSoundAssets().button.play();
                setSelectedColor(TAG_COLOR.BLUE);
            }
        });
        purpleGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (RSTColorSwitcher.this.game.getSoundAssets().soundOn) RSTColorSwitcher.this.game.getSoundAssets().button.play();
                setSelectedColor(TAG_COLOR.PURPLE);
            }
        });
        brownGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (RSTColorSwitcher.this.game.getSoundAssets().soundOn) RSTColorSwitcher.this.game.getSoundAssets().button.play();
                setSelectedColor(TAG_COLOR.BROWN);
            }
        });
        blackGroup.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (RSTColorSwitcher.this.game.getSoundAssets().soundOn) RSTColorSwitcher.this.game.getSoundAssets().button.play();
                setSelectedColor(TAG_COLOR.BLACK);
            }
        });
    }

    /**
     * Returns the last value passed to setSelectedColor. The constructor always makes that call,
     * so right after construction this reflects the saved preference.
     */
    public TAG_COLOR getSelectedColor() {
        return selectedColor;
    }

    /**
     * Keeps the current position and changes only the size, then recomputes every chip with the
     * constructor's formulas. For w = 400 each chip becomes 90 wide at x = 50 * i - 20. Labels are
     * resized to their group here, whereas the constructor sizes them through the ScaledLabel
     * arguments.
     */
    public void resize(float w, float h) {
        setSize(w, h);
        redGroup.setBounds(-20, -20, this.getWidth() / 8 + 40, this.getHeight() + 40);
        redPanel.setBounds(0, 0, redGroup.getWidth(), redGroup.getHeight());
        redLabel.setBounds(0, 0, redGroup.getWidth(), redGroup.getHeight());

        orangeGroup.setBounds(this.getWidth() / 8 - 20, -20, this.getWidth() / 8 + 40, this.getHeight() + 40);
        orangePanel.setBounds(0, 0, orangeGroup.getWidth(), orangeGroup.getHeight());
        orangeLabel.setBounds(0, 0, orangeGroup.getWidth(), orangeGroup.getHeight());

        yellowGroup.setBounds(this.getWidth()*2 / 8 - 20, -20, this.getWidth() / 8 + 40, this.getHeight() + 40);
        yellowPanel.setBounds(0, 0, yellowGroup.getWidth(), yellowGroup.getHeight());
        yellowLabel.setBounds(0, 0, yellowGroup.getWidth(), yellowGroup.getHeight());

        greenGroup.setBounds(this.getWidth()*3 / 8 - 20, -20, this.getWidth() / 8 + 40, this.getHeight() + 40);
        greenPanel.setBounds(0, 0, greenGroup.getWidth(), greenGroup.getHeight());
        greenLabel.setBounds(0, 0, greenGroup.getWidth(), greenGroup.getHeight());

        blueGroup.setBounds(this.getWidth()*4 / 8 - 20, -20, this.getWidth() / 8 + 40, this.getHeight() + 40);
        bluePanel.setBounds(0, 0, blueGroup.getWidth(), blueGroup.getHeight());
        blueLabel.setBounds(0, 0, blueGroup.getWidth(), blueGroup.getHeight());

        purpleGroup.setBounds(this.getWidth()*5 / 8 - 20, -20, this.getWidth() / 8 + 40, this.getHeight() + 40);
        purplePanel.setBounds(0, 0, purpleGroup.getWidth(), purpleGroup.getHeight());
        purpleLabel.setBounds(0, 0, purpleGroup.getWidth(), purpleGroup.getHeight());

        brownGroup.setBounds(this.getWidth()*6 / 8 - 20, -20, this.getWidth() / 8 + 40, this.getHeight() + 40);
        brownPanel.setBounds(0, 0, brownGroup.getWidth(), brownGroup.getHeight());
        brownLabel.setBounds(0, 0, brownGroup.getWidth(), brownGroup.getHeight());

        blackGroup.setBounds(this.getWidth()*7 / 8 - 20, -20, this.getWidth() / 8 + 40, this.getHeight() + 40);
        blackPanel.setBounds(0, 0, blackGroup.getWidth(), blackGroup.getHeight());
        blackLabel.setBounds(0, 0, blackGroup.getWidth(), blackGroup.getHeight());
    }

    /**
     * First resets all eight chips to the unselected look, a white panel with text in its own
     * colour, and then inverts only the chosen chip to a panel in its colour with white text.
     * Because of this reset, the previous choice never needs to be tracked. color must not be
     * null: the switch would throw NullPointerException after the reset has already run.
     */
    public void setSelectedColor(TAG_COLOR color) {
        selectedColor = color;
        redPanel.setColor(Color.WHITE);
        orangePanel.setColor(Color.WHITE);
        yellowPanel.setColor(Color.WHITE);
        greenPanel.setColor(Color.WHITE);
        bluePanel.setColor(Color.WHITE);
        purplePanel.setColor(Color.WHITE);
        brownPanel.setColor(Color.WHITE);
        blackPanel.setColor(Color.WHITE);

        redLabel.setStyle(game.getController().getRedStyle());
        orangeLabel.setStyle(game.getController().getOrangeStyle());
        yellowLabel.setStyle(game.getController().getYellowStyle());
        greenLabel.setStyle(game.getController().getGreenStyle());
        blueLabel.setStyle(game.getController().getCyanStyle());
        purpleLabel.setStyle(game.getController().getPurpleStyle());
        brownLabel.setStyle(game.getController().getBrownStyle());
        blackLabel.setStyle(game.getController().getBlackStyle());

        // Each case does the same four things for its colour: it tints the panel, whitens the
        // label, restyles the profile screen's note label and stores the constant's name under
        // "currentColor" in "Tags". The value is flushed at once so the choice survives a restart,
        // and these names are the strings the constructor reads back.
        switch (selectedColor) {
            case RED:
                redPanel.setColor(Color.RED);
                redLabel.setStyle(game.getController().getWhiteSecondaryStyle());
                // The profile screen may not exist yet. When it does, its note label takes the plain style
                // of the chosen colour, not the selected style.
                if (game.profileScreen != null) {
                    game.profileScreen.tagLabel.setStyle(game.getController().getRedStyle());
                }
                Gdx.app.getPreferences("Tags").putString("currentColor", "RED").flush();
                break;

            case ORANGE:
                orangePanel.setColor(Color.ORANGE);
                orangeLabel.setStyle(game.getController().getWhiteSecondaryStyle());
                if (game.profileScreen != null) {
                    game.profileScreen.tagLabel.setStyle(game.getController().getOrangeStyle());
                }
                Gdx.app.getPreferences("Tags").putString("currentColor", "ORANGE").flush();
                break;

            case YELLOW:
                yellowPanel.setColor(new Color(1f,236/255f,0,1));
                yellowLabel.setStyle(game.getController().getWhiteSecondaryStyle());
                if (game.profileScreen != null) {
                    game.profileScreen.tagLabel.setStyle(game.getController().getYellowStyle());
                }
                Gdx.app.getPreferences("Tags").putString("currentColor", "YELLOW").flush();
                break;

            case GREEN:
                greenPanel.setColor(Color.GREEN);
                greenLabel.setStyle(game.getController().getWhiteSecondaryStyle());
                if (game.profileScreen != null) {
                    game.profileScreen.tagLabel.setStyle(game.getController().getGreenStyle());
                }
                Gdx.app.getPreferences("Tags").putString("currentColor", "GREEN").flush();
                break;

            case BLUE:
                bluePanel.setColor(0,1,1,1);
                blueLabel.setStyle(game.getController().getWhiteSecondaryStyle());
                if (game.profileScreen != null) {
                    game.profileScreen.tagLabel.setStyle(game.getController().getCyanStyle());
                }
                Gdx.app.getPreferences("Tags").putString("currentColor", "BLUE").flush();
                break;

            case PURPLE:
                purplePanel.setColor(Color.PURPLE);
                purpleLabel.setStyle(game.getController().getWhiteSecondaryStyle());
                if (game.profileScreen != null) {
                    game.profileScreen.tagLabel.setStyle(game.getController().getPurpleStyle());
                }
                Gdx.app.getPreferences("Tags").putString("currentColor", "PURPLE").flush();
                break;

            case BROWN:
                brownPanel.setColor(Color.BROWN);
                brownLabel.setStyle(game.getController().getWhiteSecondaryStyle());
                if (game.profileScreen != null) {
                    game.profileScreen.tagLabel.setStyle(game.getController().getBrownStyle());
                }
                Gdx.app.getPreferences("Tags").putString("currentColor", "BROWN").flush();
                break;

            case BLACK:
                blackPanel.setColor(Color.BLACK);
                blackLabel.setStyle(game.getController().getWhiteSecondaryStyle());
                if (game.profileScreen != null) {
                    game.profileScreen.tagLabel.setStyle(game.getController().getBlackStyle());
                }
                Gdx.app.getPreferences("Tags").putString("currentColor", "BLACK").flush();
                break;
        }
    }

    /**
     * Maps a name to a colour with the same exact, case-sensitive matching the constructor uses,
     * so any other text, including an empty string, selects RED. The parameter hides the field of
     * the same name, so selectedColor in this body is the string. Passing null throws
     * NullPointerException at the first equals call.
     */
    public void selectColorByName(String selectedColor) {
        if (selectedColor.equals("ORANGE")) {
            setSelectedColor(TAG_COLOR.ORANGE);
        } else if (selectedColor.equals("YELLOW")) {
            setSelectedColor(TAG_COLOR.YELLOW);
        } else if (selectedColor.equals("GREEN")) {
            setSelectedColor(TAG_COLOR.GREEN);
        } else if (selectedColor.equals("BLUE")) {
            setSelectedColor(TAG_COLOR.BLUE);
        } else if (selectedColor.equals("PURPLE")) {
            setSelectedColor(TAG_COLOR.PURPLE);
        } else if (selectedColor.equals("BROWN")) {
            setSelectedColor(TAG_COLOR.BROWN);
        } else if (selectedColor.equals("BLACK")) {
            setSelectedColor(TAG_COLOR.BLACK);
        } else {
            setSelectedColor(TAG_COLOR.RED);
        }
    }
}
