/*
 * Modal editor for one note, loaded from game.getNotes() by id: a text field of up to 100
 * characters and a color switcher. A full-screen background sits under a panel at the top of the
 * screen. OK trims the text, stores text and color locally, and updates the profile screen and any
 * matching RSTUserGroup on the game or lobby screen. It then sends a save_note message. Cancel
 * puts the stored text and color back on the profile screen. A tap below the panel closes the
 * dialog without touching the note or the profile screen.
 */
package com.pelmelin.utils;

import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.MainGame;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Note editor for one user id. The panel is pinned to the top of the screen. Every close path
 * removes the dialog, clears the profile screen's noteDialog reference and hides the on-screen
 * keyboard.
 */
public class NoteEditDialog extends Group {
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    Image background; // full screen background
    Group panel;
    Image panelImage; // background for group
    ScaledLabel titleLabel;
    Image messageBar; // input field
    TextField input; // input
    RSTColorSwitcher colorSwitcher; // selector for note color
    ScaledLabel cancelButton, okButton;

    public NoteEditDialog(final long noteId) {
        setBounds(0, 0, game.getController().getWidth(), game.getController().getHeight());

        background = new Image(game.getController().getAtlas8888().findRegion("background_reconnect_layer"));
        background.setBounds(0, 0, getWidth(), getHeight());

        panel = new Group();
        // The panel height is 0.3 of getOriginX() and it spans the full width. For example, an
        // origin of 1000 on a 1920-high screen gives a panel 300 high at y = 1620.
        panel.setBounds(0, game.getController().getHeight() - game.getController().getOriginX() * 0.3f, game.getController().getWidth(),
                game.getController().getOriginX() * 0.3f);
        addActor(panel);

        panelImage = new Image(game.getController().getAtlas8888().createPatch("panel9slice"));
        // The nine-patch is enlarged by 31 on each side and 53 above and below, so its border
        // frame sits outside the panel's content area.
        panelImage.setBounds(-31, -53, panel.getWidth() + 62, panel.getHeight() + 106);
        panel.addActor(panelImage);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // y is in dialog coordinates, and the panel reaches the screen top, so only taps
                // under the panel close the dialog. Taps inside the panel are ignored here.
                if (y < panel.getY()) {
                    remove();
                    game.profileScreen.noteDialog = null;
                    // input is assigned later in this constructor, and this runs only on a click
                    // after construction, so the field is set by then.
                    input.getOnscreenKeyboard().show(false);
                }
            }
        });

        // The title fills the top 15% of the panel, from 0.85 to 1.0 of its height.
        titleLabel = new ScaledLabel(game.getLocalization().get("Input tag"), game.getController().getWhiteStyle(),
                0.16f, Touchable.disabled, panel.getWidth(), panel.getHeight() * 0.15f, Align.center,
                0, panel.getHeight() * 0.85f);
        panel.addActor(titleLabel);

        messageBar = new Image(game.getController().getAtlas8888().createPatch("message bar"));
        messageBar.setBounds(panel.getWidth() * 0.01f, panel.getHeight() * 0.6f,
                panel.getWidth() * 0.98f, panel.getHeight() * 0.25f);
        panel.addActor(messageBar);

        // The field starts with the stored note text in gray, with the cursor drawable and no
        // selection or background drawables.
        input = new TextField(game.getNotes().getText(noteId), new TextField.TextFieldStyle(game.getFonts().primaryFont,
                Color.GRAY,
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("cursor_write_msg")),
                null, null));
        input.setMaxLength(100);
        input.setSize(messageBar.getWidth() - 30, messageBar.getHeight());
        input.setPosition(messageBar.getX() + 9, messageBar.getY());
        panel.addActor(input);
        // Keyboard focus goes to the field at once, so typing and the on-screen keyboard both work
        // without a first tap on it.
        game.stage.setKeyboardFocus(input);
        input.getOnscreenKeyboard().show(true);

        // Places the cursor after the existing text, so typing appends to the note.
        input.setCursorPosition(game.getNotes().getText(noteId).length());

        /* Selector for note color */
        colorSwitcher = new RSTColorSwitcher(messageBar.getX(), panel.getHeight() * 0.3f,
                messageBar.getWidth(), panel.getHeight() * 0.25f);
        // An empty stored text starts the switcher on RED. Otherwise the stored color name is
        // selected.
        if (!game.getNotes().getText(noteId).isEmpty()) {
            colorSwitcher.selectColorByName(game.getNotes().getColor(noteId));
        } else {
            colorSwitcher.setSelectedColor(RSTColorSwitcher.TAG_COLOR.RED);
        }
        panel.addActor(colorSwitcher);

        /* Cancel button */
        cancelButton = new ScaledLabel(game.getLocalization().get("Cancel"), game.getController().getWhiteStyle(),
                0.2f, Touchable.enabled, panel.getWidth() * 0.5f, panel.getHeight() * 0.15f, Align.center,
                0, panel.getHeight() * 0.1f);
        cancelButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }
                // Restores the profile screen from the stored note, so whatever was typed or
                // chosen here is dropped.
                game.profileScreen.setNoteColor(game.getNotes().getColor(noteId));
                game.profileScreen.setNoteText(game.getNotes().getText(noteId));
                remove();
                game.profileScreen.noteDialog = null;
                input.getOnscreenKeyboard().show(false);
            }
        });
        panel.addActor(cancelButton);

        /* OK button */
        okButton = new ScaledLabel(game.getLocalization().get("OK"), game.getController().getWhiteStyle(),
                0.2f, Touchable.enabled, panel.getWidth() * 0.5f, panel.getHeight() * 0.15f, Align.center,
                panel.getWidth() * 0.5f, panel.getHeight() * 0.1f);
        okButton.addListener(new ClickListener() {
            @Override
            @SneakyThrows
            public void clicked(InputEvent event, float x, float y) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }
                // The trimmed text is what is stored, shown and sent. A text of only spaces
                // becomes empty.
                String inputText = input.getText().trim();
                // Update note text and color
                game.getNotes().setTag(noteId, inputText, colorSwitcher.getSelectedColor().name());
                game.profileScreen.setNoteText(inputText);

                /* Refresh the user's entry on game screens */
                if (game.stage.getRoot().findActor("" + noteId) != null &&
                        (game.getScreen().equals(game.gameScreen) || game.getScreen().equals(game.lobbyScreen)) &&
                        game.stage.getRoot().findActor("" + noteId).getClass().equals(RSTUserGroup.class)) {
                    ((RSTUserGroup) game.stage.getRoot().findActor("" + noteId)).refreshStatus();
                }
                // refreshNote runs only while the profile screen is showing. setNoteText above is
                // called on every OK.
                if (game.getScreen().equals(game.profileScreen)) {
                    game.profileScreen.refreshNote();
                }

                // Send note text and color to the server
                JSONObject noteInfo = new JSONObject();
                noteInfo.put("id"   , noteId);
                noteInfo.put("color", colorSwitcher.getSelectedColor().ordinal());
                noteInfo.put("note" , inputText);
                // @SneakyThrows lets a checked exception from the JSON or send calls leave clicked
                // without a throws clause. If one is thrown, the dialog is not removed.
                game.getServerConnector().send("save_note", noteInfo);

                remove();
                game.profileScreen.noteDialog = null;
                input.getOnscreenKeyboard().show(false);
            }
        });
        panel.addActor(okButton);
    }

    /**
     * Keeps the panel's height and pins it to the new top while stretching it to the new width.
     * The message bar and the buttons follow the new width but keep their heights and y positions.
     */
    public void resize(float width, float height) {
        setBounds(0, 0, width, height);
        background.setBounds(0, 0, getWidth(), getHeight());
        panel.setBounds(0, height - panel.getHeight(), width, panel.getHeight());
        panelImage.setBounds(-31, -53, panel.getWidth() + 62, panel.getHeight() + 106);
        titleLabel.setBounds(0, panel.getTop() - titleLabel.getHeight(), panel.getWidth(), titleLabel.getHeight());

        messageBar.setBounds(panel.getWidth() * 0.01f, panel.getHeight() * 0.6f,
                panel.getWidth() * 0.98f, messageBar.getHeight());
        colorSwitcher.resize(width, panel.getHeight() * 0.25f);
        // The two buttons split the panel width in halves, Cancel on the left and OK on the right.
        cancelButton.setBounds(0, cancelButton.getY(), panel.getWidth() * 0.5f, cancelButton.getHeight());
        okButton.setBounds(panel.getWidth() * 0.5f, okButton.getY(), panel.getWidth() * 0.5f, okButton.getHeight());
    }
}
