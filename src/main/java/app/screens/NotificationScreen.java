/*
 * Keeps the server's notices by id, in arrival order, and shows each one as a NoticeDialog on
 * whatever stage is current when it arrives. addNotice and deleteNotice can run while any screen
 * is showing, so they touch the shared game.stage and the bottom bar's badge directly. They
 * rebuild this screen's rows only when it is the one showing, because the table exists only after
 * show. show clears the badge flag, builds the list under a header inside a vertical scroll pane,
 * and lays it out through resize.
 */
package app.screens;

import app.widgets.LoadingRow;
import app.widgets.NoticeDialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * The server's notices (alert {id, text: {lang: text}, pin, url}): each is shown at once in a
 * NoticeDialog over the current screen and kept here, one row each, until delete_notice {id}; a
 * row opens its dialog again. A new notice lights the Profile tab's badge until this screen opens.
 */
public class NotificationScreen implements Screen {
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    /**
     * LinkedHashMap keeps rows in arrival order; a notice arriving again with the same id replaces
     * the stored one but keeps its original place.
     */
    LinkedHashMap<String, JSONObject> notices = new LinkedHashMap<>();
    LoadingRow header;
    Table table;
    ScrollPane scrollPane;

    /**
     * Sets both the connector's hasNotification flag and the Profile tab badge; show is what
     * clears them. The dialog goes up at once, and the rows are rebuilt only when this screen is
     * current, since table is built in show.
     */
    public void addNotice(JSONObject notice) {
        notices.put(notice.optString("id"), notice);
        game.getServerConnector().hasNotification = true;
        game.getController().getBottomBar().setAlertVisible(true);
        showNotice(notice);
        if (game.getScreen() == this) fillRows();
    }

    public void deleteNotice(String id) {
        notices.remove(id);
        // The dialog is found by the "notice" + id name that showNotice gave it; findActor
        // searches the whole stage, so a dialog nested anywhere under the root is found.
        Actor dialog = game.stage.getRoot().findActor("notice" + id);
        if (dialog != null) dialog.remove();
        if (game.getScreen() == this) fillRows();
    }

    void showNotice(JSONObject notice) {
        NoticeDialog dialog = new NoticeDialog(notice);
        // The name ties the dialog to its notice id so deleteNotice can find and remove it.
        dialog.setName("notice" + notice.optString("id"));
        // The dialog lives on the current screen's stage, so a screen that clears its stage on
        // hide, as this one does, drops it.
        game.stage.addActor(dialog);
    }

    void fillRows() {
        // Rebuilds every row from scratch rather than patching, so adds, replacements and deletes
        // all show correctly.
        table.clearChildren();
        for (final JSONObject notice : notices.values()) {
            JSONObject text = notice.optJSONObject("text");
            String lang = game.getLocalization().getLanguage();
            // Picks the text in the current language, falling back to "en"; e.g. language "de"
            // with text {"en": "Hi"} shows "Hi". A notice with no text object gets an empty row.
            Label row = new Label(text == null ? "" : text.has(lang) ? text.optString(lang) : text.optString("en"), game.getController().getWhiteStyle());
            row.setFontScale(game.getController().getZoom() * 0.16f);
            row.setWrap(true);
            row.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    showNotice(notice);
                }
            });
            // Each row wraps within 90% of the controller width, with vertical padding of 1% of
            // its height.
            table.add(row).width(game.getController().getWidth() * 0.9f).pad(game.getController().getHeight() * 0.01f);
            table.row();
        }
    }

    @Override
    public void show() {
        game.currentScreen = this;
        game.registerScreen(this);
        // Opening this screen counts as seeing the notices, so the flag and the badge are cleared
        // here.
        game.getServerConnector().hasNotification = false;
        game.getController().getBottomBar().setAlertVisible(false);
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                // Back or Escape runs game.onBack and then closes this screen; the key still goes
                // on to the stage's normal handling.
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    game.onBack();
                    game.closeScreen(NotificationScreen.this);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        // Background, overlay and bottom bar go in first so they draw beneath the list. The header
        // is added after the scroll pane so it draws over it, and reconnectPanel is added last so
        // it stays on top.
        game.stage.addActor(game.getController().getBackgroundImage());
        game.stage.addActor(game.getController().getOverlayImage());
        game.stage.addActor(game.getController().getBottomBar());
        header = new LoadingRow(game.getLocalization().get("Notifications"), Align.center);
        table = new Table();
        table.top();
        scrollPane = new ScrollPane(table);
        // Only vertical scrolling; rows are laid out to a fixed width.
        scrollPane.setScrollingDisabled(true, false);
        fillRows();
        game.stage.addActor(scrollPane);
        game.stage.addActor(header);
        // resize needs header and scrollPane to exist, so it runs only after both are built.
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
        float bottom = game.getController().getBottomBar().getHeight();
        // The scroll pane fills the gap between the top of the bottom bar and the header's y; the
        // header must be resized first so getY is current.
        scrollPane.setBounds(0, bottom, width, header.getY() - bottom);
        // Any notice dialogs open on the stage are resized with it.
        for (Actor dialog : game.stage.getActors()) if (dialog instanceof NoticeDialog) ((NoticeDialog) dialog).resize(width, height);
    }

    @Override
    public void hide() {
        // Clearing the stage also removes any NoticeDialogs on it; the notices themselves stay in
        // the map.
        game.stage.clear();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
    }
}
