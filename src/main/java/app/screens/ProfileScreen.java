/*
 * Builds a player's profile page from the last user_info JSON given to setUserInfo. setUserInfo
 * can arrive while another screen shows; the data is then kept for the next show, or, if this
 * screen is current, the page is rebuilt through hide then show. The note label reads its text and
 * colour from game.getNotes() by userId. Note dialogs and colour switchers push changes back
 * through setNoteText, setNoteColor or refreshNote, so those calls need a shown screen whose
 * tagLabel exists. resize lays out the avatar and the three labels as a column under the header.
 */
package app.screens;

import app.models.FriendEntry;
import app.widgets.AvatarLoader;
import app.widgets.LoadingRow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.utils.NoteEditDialog;
import com.pelmelin.utils.RSTColorSwitcher;
import com.pelmelin.utils.RSTUserGroup;

import org.json.JSONObject;

/**
 * A player's profile from the server's user_info {id, name, avatar, score, ...}: avatar, name,
 * score, the note kept on the player (TagStore; a tap edits it in a NoteEditDialog, which sends
 * save_note) and "Send a gift" (GiftCollectionScreen). It is the note target that NoteEditDialog
 * and RSTColorSwitcher update.
 */
public class ProfileScreen implements Screen {
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    /**
     * Starts empty, so a show before any setUserInfo gets an empty name, the default avatar and
     * score 0 from the opt getters; userId stays 0.
     */
    JSONObject userInfo = new JSONObject();
    long userId;
    public Label tagLabel;
    public NoteEditDialog noteDialog;
    LoadingRow header;
    Image avatar;
    Label scoreLabel, giftLabel;

    public void setUserInfo(JSONObject data) {
        userInfo = data;
        userId = data.optLong("id");
        // Rebuilding through hide then show replaces every actor; when another screen is showing,
        // the data just waits for the next show.
        if (game.getScreen() != this) return;
        hide();
        show();
    }

    public void setNoteText(String text) {
        // An empty note shows the localized "Input tag" prompt instead of a blank label.
        tagLabel.setText(text.isEmpty() ? game.getLocalization().get("Input tag") : text);
    }

    /** The note's colour: a TAG_COLOR name, in the label style RSTColorSwitcher gives it. */
    public void setNoteColor(String color) {
        // The styles must stay in the same order as TAG_COLOR's constants, because the enum's
        // ordinal indexes this array. A name that is not a TAG_COLOR constant makes valueOf throw
        // IllegalArgumentException.
        Label.LabelStyle[] styles = {game.getController().getRedStyle(), game.getController().getOrangeStyle(),
                game.getController().getYellowStyle(), game.getController().getGreenStyle(), game.getController().getCyanStyle(),
                game.getController().getPurpleStyle(), game.getController().getBrownStyle(), game.getController().getBlackStyle()};
        tagLabel.setStyle(styles[RSTColorSwitcher.TAG_COLOR.valueOf(color).ordinal()]);
    }

    /** Shows the stored note again. */
    public void refreshNote() {
        // Reads the stored note for the current userId; tagLabel must already exist, so this only
        // works after show has built it.
        setNoteText(game.getNotes().getText(userId));
        setNoteColor(game.getNotes().getColor(userId));
    }

    @Override
    public void show() {
        game.currentScreen = this;
        game.registerScreen(this);
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    game.onBack();
                    game.closeScreen(ProfileScreen.this);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        game.stage.addActor(game.getController().getBackgroundImage());
        game.stage.addActor(game.getController().getOverlayImage());
        game.stage.addActor(game.getController().getBottomBar());
        header = new LoadingRow(userInfo.optString("name"), Align.center);
        game.stage.addActor(header);
        // The default rounded avatar shows until a loaded one replaces it. A key that is empty or
        // the literal string "null" skips loading.
        avatar = new Image(game.getController().getAtlas8888().findRegion("ava_default_rounded"));
        String code = userInfo.optString("avatar");
        if (!code.isEmpty() && !code.equals("null")) {
            avatar.setName(code);
            new AvatarLoader(avatar, true, false).load(code);
        }
        game.stage.addActor(avatar);
        scoreLabel = new Label(game.formatNumber(userInfo.optLong("score")), game.getController().getWhiteStyle());
        game.stage.addActor(scoreLabel);
        // Created in the red style only as a placeholder; refreshNote right after sets the real
        // text and colour.
        tagLabel = new Label("", game.getController().getRedStyle());
        refreshNote();
        tagLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only one note dialog at a time; hide resets the field to null, so a rebuilt page
                // can open a new one.
                if (noteDialog != null) return;
                noteDialog = new NoteEditDialog(userId);
                game.stage.addActor(noteDialog);
            }
        });
        game.stage.addActor(tagLabel);
        giftLabel = new Label(game.getLocalization().get("Send a gift"), game.getController().getYellowStyle());
        giftLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.getSoundAssets().soundOn) game.getSoundAssets().button.play();
                // Packs the shown player into a FriendEntry marked NOT_FRIEND, reusing the same
                // avatar key, for the gift screen. Switching screens then hides this one and
                // clears its stage.
                game.giftCollectionScreen.setGiftInfo(new FriendEntry(userId, userInfo.optString("name"), code, userInfo.optString("frame"),
                        userInfo.optString("achieve"), userInfo.optLong("score"), userInfo.optInt("pw"), userInfo.optString("dtp"),
                        RSTUserGroup.USER_TYPE.NOT_FRIEND, false));
                game.setScreen(game.giftCollectionScreen);
            }
        });
        game.stage.addActor(giftLabel);
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        game.stage.addActor(game.reconnectPanel);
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
        game.getController().getBottomBar().resize(width, game.getController().getBottomBar().getHeight());
        header.resizeRow(width, height);
        // The avatar side is 30% of the smaller window dimension, and the avatar's bottom sits 1.1
        // sides below the header. For 1080x1920: side 324, so score, note and gift labels sit
        // 97.2, 194.4 and 291.6 below top, each 81 tall and full width.
        float side = Math.min(width, height) * 0.3f, top = header.getY() - side * 1.1f;
        avatar.setBounds((width - side) * 0.5f, top, side, side);
        Label[] labels = {scoreLabel, tagLabel, giftLabel};
        for (int i = 0; i < labels.length; i++) {
            labels[i].setFontScale(game.getController().getZoom() * 0.2f);
            labels[i].setAlignment(Align.center);
            labels[i].setBounds(0, top - side * 0.3f * (i + 1), width, side * 0.25f);
        }
        // An open note dialog follows the new window size.
        if (noteDialog != null) noteDialog.resize(width, height);
    }

    @Override
    public void hide() {
        // Dropped before the stage is cleared so the next tap creates a new dialog rather than
        // being blocked by a removed one.
        noteDialog = null;
        game.stage.clear();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /** Forgets the player shown (the bottom bar's Profile tab leaves the profile this way). */
    @Override
    public void dispose() {
        // Resets to the empty profile and id 0, so the next show has no player's data left over.
        userInfo = new JSONObject();
        userId = 0;
    }
}
