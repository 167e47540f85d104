/*
 * Builds a first-run registration screen where the player types a name, may change the avatar, can
 * open the license agreement and presses Continue, with a captcha field shown only when the server
 * connector holds a captcha. show creates a new stage, then the captcha field, then the content
 * group, which stacks the name-input, avatar and license groups; the content group reads the
 * captcha height, so that order is required. Typing mirrors the field into the game's name input,
 * and Continue trims that text, saves it and either sends registration or reconnects before
 * opening the main menu. resize finds the name-input actors by the names set here.
 */
package app.screens;

import app.widgets.CaptchaField;
import app.widgets.ScaledLabel;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.utils.LabelCompositeButton;
import com.pelmelin.utils.RSTCompositeButton;

public class NameEntryScreen
        implements Screen {

    MainGame game = (MainGame) Gdx.app.getApplicationListener();

    public TextField nameField;
    public Image avatarImage;

    /**
     * Set only in finishNameInput, from the field text at that moment.
     */
    public int nameState = 0;  // 0 - no name entered, 1 - name is entered

    /**
     * Created in show before the content group, because createContentGroup and layoutContent both
     * subtract its height.
     */
    public CaptchaField captchaField;

    Group contentGroup;
    Group nameInputGroup;
    TextField.TextFieldStyle fieldStyle;

    /**
     * Removes only plain spaces at both ends, one character at a time; tabs and other whitespace
     * stay. Example: "  Ann " gives "Ann", "   " gives "", and "" is returned unchanged.
     */
    public static String trim(String t) {
        if(t.length() > 0)
            if(t.substring(0, 1).equals(" ")) {
                t = t.substring(1, t.length());
                // After the first leading space is cut, this keeps cutting while the new first
                // character is still a space; the trailing block below works the same way from the
                // end.
                while(t.length() > 0)
                    if(t.substring(0, 1).equals(" "))
                        t = t.substring(1, t.length());
                    else {
                        break;
                    }
            }
        if(t.length() > 0)
            if(t.substring(t.length() - 1, t.length()).equals(" ")) {
                t = t.substring(0, t.length() - 1);
                while(t.length() > 0)
                    if(t.substring(t.length() - 1, t.length()).equals(" "))
                        t = t.substring(0, t.length() - 1);
                    else {
                        break;
                    }
            }
        if(t.length() == 0)
            t = "";
        return t;
    }

    /**
     * Lays out the bottom band of the content group: two clickable agreement labels above a
     * Continue button. gH is the content group height; the band starts at 5% of it and is 24%
     * tall, with a font scale of 18% of gH over the base font size. Example: gH 800 gives y 40,
     * height 192 and scale 144 / base size.
     */
    public Group createLicenseGroup(float gW, float gH) {
        Group licenseGroup = new Group();
        licenseGroup.setBounds(0, gH * 0.05f, gW, gH * 0.24f);
        final ScaledLabel labelPart1 = new ScaledLabel(game.getLocalization().get("license agreement1"),
                game.getController().getWhiteSecondaryStyle(),
                (gH * 0.18f) / game.getController().getBaseFontSize(), Touchable.enabled,
                licenseGroup.getWidth() * 0.9f, licenseGroup.getHeight() * 0.25f, Align.center,
                licenseGroup.getWidth() * 0.05f, licenseGroup.getHeight() * 0.75f);
        labelPart1.setWrap(true);
        // Both halves of the agreement text open the license agreement page on the web-view screen.
        labelPart1.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // The terms URL for the current language is set before switching, so the help
                // screen opens on that page.
                game.helpScreen.setUrl(game.getServerManager().config.getTosUrl(game.getLocalization().getLanguage()));
                game.setScreen(game.helpScreen);
            }
        });
        licenseGroup.addActor(labelPart1);

        final ScaledLabel labelPart2 = new ScaledLabel(game.getLocalization().get("license agreement2"),
                game.getController().getCyanStyle(),
                (gH * 0.18f) / game.getController().getBaseFontSize(), Touchable.enabled,
                licenseGroup.getWidth() * 0.9f, licenseGroup.getHeight() * 0.25f, Align.top,
                licenseGroup.getWidth() * 0.05f, licenseGroup.getHeight() * 0.5f);
        labelPart2.setWrap(true);
        labelPart2.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                game.helpScreen.setUrl(game.getServerManager().config.getTosUrl(game.getLocalization().getLanguage()));
                game.setScreen(game.helpScreen);
            }
        });
        licenseGroup.addActor(labelPart2);

        final Label continueLabel = new Label(game.getLocalization().get("Continue"), game.getController().getWhiteStyle());

        final LabelCompositeButton continueButton =
                new LabelCompositeButton(licenseGroup.getWidth() * 0.9f,
                        licenseGroup.getHeight() * 0.5f,
                        gW * 0.05f, 0.0f,
                        RSTCompositeButton.BUTTON_TYPE.WITHOUT_OUTLINE,
                        game.getController().getAtlas4444(),
                        continueLabel);
        licenseGroup.addActor(continueButton);

        // A button with an empty style is laid exactly over the Continue button and takes its
        // touches: the capture listener only changes the look, and the click listener does the
        // work. Returning true from touchDown is what lets touchUp arrive.
        Actor b = new Button(new Button.ButtonStyle(null, null, null));
        b.setBounds(continueButton.getX(), continueButton.getY(), continueButton.getWidth(), continueButton.getHeight());
        b.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int buttonInt) {
                continueButton.showPressed();
                continueLabel.setColor(Color.GRAY);
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int buttonInt) {
                continueButton.showReleased();
                continueLabel.setColor(Color.WHITE);
            }
        });
        b.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // The check uses the game's name input, which keyTyped keeps in step with the
                // field. A name of only spaces passes this test but trims to "" and ends in the
                // else branch below, showing the same hint and reopening the keyboard.
                if (!game.getNameInput().getText().isEmpty()) {
                    String name = trim(game.getNameInput().getText());
                    // The trimmed name is written back so the field shows exactly what is saved.
                    nameField.setText(name);
                    nameField.setCursorPosition(name.length());
                    if (!name.isEmpty()) {
                        game.getServerConnector().playerName = name;
                        // Stored under "name" and flushed at once, so the name is kept even if the
                        // app closes right after.
                        game.getController().getPreferences().putString("name", game.getServerConnector().playerName);
                        game.getController().getPreferences().flush();
                        // The captcha code is copied only when the connector already holds a
                        // captcha, which is also the case in which show leaves the field visible.
                        if(captchaField != null && game.getServerConnector().captcha != null)
                            game.getServerConnector().captcha = captchaField.codeField.getText();
                        // On an open connection the registration is sent now; otherwise the
                        // connection is started again.
                        if(game.getServerConnector().isOpen())
                            game.getServerConnector().registerWithGoogle();
                        else
                            game.getServerConnector().connect();
                        // The main menu opens right away, without waiting for a server answer.
                        game.setScreen(game.mainMenuScreen);
                    }
                    else {
                        game.getPlatformHost().showToast(game.getLocalization().get("Input name"), false );
                        game.stage.setKeyboardFocus(nameField);
                        nameField.getOnscreenKeyboard().show(true);
                    }
                }
                else {
                    game.getPlatformHost().showToast(game.getLocalization().get("Input name"), false );
                    game.stage.setKeyboardFocus(nameField);
                    nameField.getOnscreenKeyboard().show(true);
                }
            }
        });
        licenseGroup.addActor(b);

        return licenseGroup;
    }

    /**
     * Fills the top quarter of the content group, from 75% of gH. Its x is half the difference
     * between the controller's getOriginY value and gW, the same formula resizeNameInput uses for
     * a new width.
     */
    public Group createNameInputGroup(String text, float gW, float gH) {
        Group nameInputGroup = new Group();
        nameInputGroup.setBounds((game.getController().getOriginY() - gW) * 0.5f, gH * 0.75f, gW, gH * 0.25f);
        nameInputGroup.setName("inputNameGroup");
        final ScaledLabel nameInputTitle = new ScaledLabel(text,
                game.getController().getWhiteStyle(),
                0.4f, Touchable.disabled,
                gW, nameInputGroup.getHeight() * 0.5f, Align.center,
                0, nameInputGroup.getHeight() * 0.5f);
        nameInputTitle.setName("inputNameTitle");
        // Example: a title 300 wide whose text needs 400 has its scale cut to 0.4 * 0.75 = 0.3; if
        // that leaves it under 14 tall, the scale is raised back to reach 14 and ellipsis trims
        // the overflow.
        if (nameInputTitle.getMinWidth() > nameInputTitle.getWidth()) {
            nameInputTitle.setFontScale(nameInputTitle.getFontScaleX() * (nameInputTitle.getWidth() / nameInputTitle.getMinWidth()));
            if (nameInputTitle.getMinHeight() < 14.0f) {
                nameInputTitle.setFontScale(nameInputTitle.getFontScaleX() * (14.0f / nameInputTitle.getMinHeight()));
                nameInputTitle.setEllipsis(true);
            }
        }
        nameInputGroup.addActor(nameInputTitle);
        final Image textFieldRight = new Image(game.getController().getAtlas4444().findRegion("right"));
        final Image textFieldBackground = new Image(game.getController().getAtlas4444().findRegion("center"));
        // The right cap keeps its aspect ratio at 40% of the group height; the background takes
        // 95% of gW minus the cap and sits 10% above the group's bottom.
        textFieldRight.setSize(textFieldRight.getWidth() * 0.4f * nameInputGroup.getHeight() / textFieldRight.getHeight(),
                nameInputGroup.getHeight() * 0.4f);
        textFieldBackground.setBounds(0, nameInputGroup.getHeight() * 0.1f,
                gW * 0.95f - textFieldRight.getWidth(), nameInputGroup.getHeight() * 0.4f);
        textFieldBackground.setName("textFieldBackground");
        textFieldRight.setName("textFieldBackgroundRight");
        nameInputGroup.addActor(textFieldBackground);
        textFieldRight.setPosition(textFieldBackground.getWidth(), textFieldBackground.getY());
        nameInputGroup.addActor(textFieldRight);
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(game.getFonts().primaryFont, Color.WHITE, null, null, null);
        nameField = new TextField("", style);
        // Lets characters with no glyph in the font still be typed; input is capped at 64
        // characters.
        nameField.setOnlyFontChars(false);
        nameField.setMaxLength(64);
        // A name typed earlier is restored from the game's name input; otherwise a localized hint
        // is shown.
        if (game.getNameInput().getText().equals(""))
            nameField.setMessageText(game.getLocalization().get("Your name"));
        else {
            nameField.setText(game.getNameInput().getText());
        }
        nameField.setWidth(textFieldBackground.getWidth());
        nameField.setHeight(textFieldBackground.getHeight() * 0.9f);
        nameField.setPosition(gW * 0.02f,
                textFieldBackground.getHeight() * 0.15f);
        style.cursor = new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("cursor"));
        nameField.setName("textFieldToEnterName");
        nameField.setTextFieldListener(new TextField.TextFieldListener() {
            // Every key copies the whole field text to the game's name input; Enter or carriage
            // return then closes the keyboard through finishNameInput.
            public void keyTyped(TextField textField, char keyChar) {
                game.getNameInput().setText(nameField.getText());
                if (keyChar == '\n' || keyChar == '\r') {
                    finishNameInput();
                }
            }
        });
        nameField.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        nameInputGroup.addActor(nameField);
        return nameInputGroup;
    }

    /**
     * Fills the middle band from 31% to 75% of gH. It shows the server connector's custom avatar
     * texture when its flag is set, else a placeholder; the square picture is 30% of gH wide,
     * centered at x = gW / 2 - 0.15 * gH.
     */
    public Group createAvatarGroup(float gW, float gH) {
        Group avatarGroup = new Group();
        avatarGroup.setBounds(0.0f, gH * 0.31f, gW, gH * 0.44f);
        if (game.getServerConnector().customAvatar) {
            avatarImage = new Image(game.getServerConnector().avatarTexture);
        } else {
            avatarImage = new Image(game.getController().getAtlas8888().findRegion("load_ava_place"));
        }
        avatarImage.setName("imageView");
        avatarImage.setBounds(gW * 0.5f - gH * 0.15f, avatarGroup.getHeight() * 0.3f, gH * 0.3f, gH * 0.3f);
        avatarGroup.addActor(avatarImage);


        final Label changeLabel = new Label(game.getLocalization().get("Change avatar"), game.getController().getWhiteStyle());

        final LabelCompositeButton changeButton =
                new LabelCompositeButton(avatarGroup.getWidth() * 0.9f,
                        avatarGroup.getHeight() * 0.25f,
                        gW * 0.05f, 0.0f,
                        RSTCompositeButton.BUTTON_TYPE.WITH_OUTLINE,
                        game.getController().getAtlas4444(),
                        changeLabel);
        avatarGroup.addActor(changeButton);


        final Image photoIcon = new Image(game.getController().getAtlas4444().findRegion("icon_photo"));
        // The photo icon sits at 85% of the button width and is half the button height, keeping
        // its aspect ratio.
        photoIcon.setBounds(changeButton.getWidth() * 0.85f,
                changeButton.getHeight() * 0.25f,
                changeButton.getHeight() * 0.5f * photoIcon.getWidth() / photoIcon.getHeight(),
                changeButton.getHeight() * 0.5f);
        changeButton.addActor(photoIcon);


        Actor b = new Button(new Button.ButtonStyle(null, null, null));
        // Same origin and size as the change button, so every touch on it reaches this overlay.
        b.setBounds(gW * 0.05f, 0.0f, changeButton.getWidth(), changeButton.getHeight());
        b.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int buttonInt) {
                changeButton.showPressed();
                changeButton.label.setColor(Color.GRAY);
                photoIcon.setColor(Color.GRAY);
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int buttonInt) {
                changeButton.showReleased();
                changeButton.label.setColor(Color.WHITE);
                photoIcon.setColor(Color.WHITE);
            }
        });
        b.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // imageBusy is raised before the platform avatar picker is opened with the shown
                // image as its target.
                game.imageBusy = true;
                game.getPlatformHost().pickAvatar(avatarImage, false, 150);
            }
        });
        avatarGroup.addActor(b);


        return avatarGroup;
    }

    /**
     * Height is 80% of the controller height, or 75% of getOriginY in landscape; width is
     * getOriginY. The y centers the group in the height left after the captcha: height 1000,
     * captcha 200 and group 800 give y 0. The name-input group gets the controller width, the
     * other two the group width.
     */
    Group createContentGroup() {
        Group group = new Group();
        float contentGroupHeight = game.getController().getHeight() * 0.8f;
        if(game.getPlatformHost().isLandscape())
            contentGroupHeight = game.getController().getOriginY() * 0.75f;
        group.setBounds((game.getController().getWidth() - game.getController().getOriginY()) * 0.5f,
                (game.getController().getHeight() - captchaField.getHeight() - contentGroupHeight) * 0.5f,
                game.getController().getOriginY(), contentGroupHeight);

        nameInputGroup = createNameInputGroup(game.getLocalization().get("Input name"),
                        game.getController().getWidth(), contentGroupHeight);
        group.addActor(nameInputGroup);

        Group avatarGroup = createAvatarGroup(group.getWidth(), contentGroupHeight);
        group.addActor(avatarGroup);

        Group licenseGroup = createLicenseGroup(group.getWidth(), contentGroupHeight);
        group.addActor(licenseGroup);

        return group;
    }

    @Override
    public void dispose() {

    }

    /**
     * Looks every actor up by name on each call and repeats createNameInputGroup's horizontal
     * layout for width w; heights are left as they are.
     */
    public void resizeNameInput(float w) {
        game.stage.getRoot().findActor("inputNameGroup").setWidth(w);
        game.stage.getRoot().findActor("inputNameGroup").setX((game.getController().getOriginY() - w) * 0.5f);
        game.stage.getRoot().findActor("inputNameTitle").setWidth(w);
        game.stage.getRoot().findActor("textFieldBackground").setWidth(w * 0.95f -
                game.stage.getRoot().findActor("textFieldBackgroundRight").getWidth());
        game.stage.getRoot().findActor("textFieldBackground").setX(0.0f);
        game.stage.getRoot().findActor("textFieldBackgroundRight").setX(game.stage.getRoot()
                .findActor("textFieldBackground").getRight());
        game.stage.getRoot().findActor("textFieldToEnterName").setWidth(game.stage.getRoot()
                .findActor("textFieldBackground").getWidth());
        game.stage.getRoot().findActor("textFieldToEnterName").setX(w * 0.02f);
    }

    /**
     * Same centering formula as createContentGroup, with the new window size; the group keeps its
     * size.
     */
    void layoutContent(float w, float h) {
        contentGroup.setPosition((w - contentGroup.getWidth()) * 0.5f,
                (h - captchaField.getHeight() - contentGroup.getHeight()) * 0.5f);
        resizeNameInput(w);
    }

    public void finishNameInput() {
        // The keyboard is hidden and focus cleared before a frame is requested, so the next frame
        // shows the field without focus.
        nameField.getOnscreenKeyboard().show(false);
        game.stage.setKeyboardFocus(null);
        Gdx.graphics.requestRendering();
        if (nameField.getText().equals(""))
            nameState = 0;
        else
            nameState = 1;
    }

    @Override
    public void hide() {
        game.logger.info( this + " hide");
        // Clears every actor, shared controller actors included; show adds them again to its new
        // stage.
        game.stage.clear();
    }

    @Override
    public void pause() {
        game.logger.info( this + " pause");
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        game.stage.getViewport().update(width, height, true);
        // The captcha is placed first; layoutContent then positions the content from the captcha
        // height.
        captchaField.updatePosition(width, height);
        layoutContent(width, height);
    }

    @Override
    public void resume() {
        game.logger.info( this + " resume");
        // The shared background is re-added and sent to index 0, so it draws behind all other
        // actors.
        game.getController().getBackgroundImage().remove();
        game.stage.addActor(game.getController().getBackgroundImage());
        game.getController().getBackgroundImage().setZIndex(0);
    }

    @Override
    public void show() {
        game.logger.info( this + " show");
        // Rendering runs continuously on this screen, unlike the leaderboard screen.
        Gdx.graphics.setContinuousRendering(true);
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                // Back or Escape closes the whole application after game.onBack.
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    game.onBack();
                    Gdx.app.exit();
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        game.stage.addActor(game.getController().getBackgroundImage());
        fieldStyle = new TextField.TextFieldStyle(game.getFonts().primaryFont, Color.WHITE,
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("cursor")), null, null);
        // In landscape the captcha is 18% of getOriginY tall and 90% of it wide, and the group
        // height is the mean of the height and 0.95 * getOriginY minus the captcha height.
        // Example: height 720, getOriginY 600 gives captcha 108 by 540 and group height 645 - 108
        // = 537.
        float captchaHeight = game.getController().getHeight() * 0.2f;
        if(game.getPlatformHost().isLandscape())
            captchaHeight = game.getController().getOriginY() * 0.18f;
        float capchaWidth = game.getController().getOriginY();
        float groupHeight = game.getController().getHeight() * 0.8f;
        if(game.getPlatformHost().isLandscape()) {
            groupHeight = (game.getController().getHeight() + game.getController().getOriginY() * 0.95f) * 0.5f - captchaHeight;
            capchaWidth = game.getController().getOriginY() * 0.9f;
        }
        captchaField = new CaptchaField(game.getPlatformHost().isLandscape(),
                capchaWidth,
                captchaHeight,
                (game.getController().getWidth() - capchaWidth) * 0.5f,
                groupHeight,
                fieldStyle);
        game.stage.addActor(captchaField);
        contentGroup = createContentGroup();
        game.stage.addActor(contentGroup);

        // Hidden rather than left out, so its height still shapes the layout.
        if(game.getServerConnector().captcha == null)
            captchaField.setVisible(false);
        // Added last so the reconnect panel draws above every other actor.
        game.stage.addActor(game.reconnectPanel);
    }

}
