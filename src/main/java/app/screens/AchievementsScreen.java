/*
 * Stores the latest assets message in public fields, which the row widgets can read, and builds
 * rows from those fields. setAssets replaces the data and rebuilds the rows only while this screen
 * is showing. give ORs bits into a mask array and asks the existing rows to refresh. Every show
 * makes a new stage and rebuilds the rows from the stored data. The rows therefore always match
 * the last message, even one that arrived while the screen was hidden.
 */
package app.screens;

import app.widgets.LoadingRow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.utils.RSTAchievePosition;

import model.AchieveData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The player's achievements, one RSTAchievePosition row each; a row of an achievement the player
 * has sends achieve_select. The data is the server's "assets" message:
 * {achieves:[{id, name, description, mask, index}], smile|shirt|frame|items:[{id, mask, index}],
 * item_masks, selected_masks, unlocked_masks:[int], title, achieve, frame, value, max, step, min,
 * unit, progress, progress_max, progress_step, dts, dte}; give_achieve and give_asset {index, mask}
 * add bits to the owned achievements and the unlocked assets.
 */
public class AchievementsScreen implements Screen {
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    public Label achievesLabel;
    /**
     * Starts empty, so fillRows before any message finds no achieves and shows no rows.
     */
    public JSONObject assets = new JSONObject();
    public JSONArray itemMasks = new JSONArray(), selectedMasks = new JSONArray(), unlockedMasks = new JSONArray();
    public String title = "", achieveKey = "", themeName = "", unit = "", startDate = "", endDate = "";
    public long currentValue, maxValue, step, minValue, progressValue, progressMax, progressStep;
    LoadingRow header;
    Table table;
    ScrollPane scrollPane;

    public void setAssets(JSONObject data) {
        assets = data;
        // A key absent from the message keeps the previous array, so a message without masks does
        // not wipe the ones already known.
        itemMasks = data.has("item_masks") ? data.optJSONArray("item_masks") : itemMasks;
        selectedMasks = data.has("selected_masks") ? data.optJSONArray("selected_masks") : selectedMasks;
        unlockedMasks = data.has("unlocked_masks") ? data.optJSONArray("unlocked_masks") : unlockedMasks;
        title = data.optString("title");
        achieveKey = data.optString("achieve");
        themeName = data.optString("frame");
        unit = data.optString("unit");
        startDate = data.optString("dts");
        endDate = data.optString("dte");
        // optLong gives 0 for a missing number, so every absent counter reads as zero.
        currentValue = data.optLong("value");
        maxValue = data.optLong("max");
        step = data.optLong("step");
        minValue = data.optLong("min");
        progressValue = data.optLong("progress");
        progressMax = data.optLong("progress_max");
        progressStep = data.optLong("progress_step");
        // The table exists only after show, and show rebuilds the rows anyway, so a hidden screen
        // only stores the data.
        if (game.getScreen() == this) fillRows();
    }

    /** Adds the bits {index, mask} to masks and refreshes the rows. */
    public void give(JSONArray masks, JSONObject data) {
        try {
            // Example: index 2 holds 5 (binary 101) and the mask is 2, so 7 is stored. An index
            // past the end pads the array with nulls, whose optInt is 0. A negative index throws,
            // and the catch leaves the masks unchanged.
            masks.put(data.optInt("index"), masks.optInt(data.optInt("index")) | data.optInt("mask"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The mask changes even while the screen is hidden; only the row refresh waits for the
        // screen to be visible.
        if (game.getScreen() != this) return;
        // The cast relies on fillRows adding only RSTAchievePosition rows to the table.
        for (Actor row : table.getChildren()) ((RSTAchievePosition) row).refreshState();
    }

    void fillRows() {
        table.clearChildren();
        JSONArray achieves = assets.optJSONArray("achieves");
        // A missing achieves array stops the loop at once and leaves the table empty.
        for (int i = 0; achieves != null && i < achieves.length(); i++) {
            JSONObject a = achieves.optJSONObject(i);
            AchieveData data = new AchieveData();
            data.id = a.optString("id");
            data.name = a.optString("name");
            data.description = a.optString("description");
            data.mask = a.optInt("mask");
            data.index = a.optInt("index");
            RSTAchievePosition row = new RSTAchievePosition(data, 0);
            // The separator is hidden on the last row. With 3 achieves, rows 0 and 1 show it and
            // row 2 does not.
            row.delimiter.setVisible(i < achieves.length() - 1);
            table.add(row);
            table.row();
        }
    }

    @Override
    public void show() {
        game.currentScreen = this;
        game.registerScreen(this);
        // Each show makes a new stage, so actors from an earlier visit are neither drawn nor
        // receive input.
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    game.onBack();
                    game.closeScreen(AchievementsScreen.this);
                }
                // The parent still gets the key, so a focused actor can react to it as well.
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        // Catching BACK stops Android from handling it first, so keyDown receives it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        game.stage.addActor(game.getController().getBackgroundImage());
        game.stage.addActor(game.getController().getOverlayImage());
        game.stage.addActor(game.getController().getBottomBar());
        header = new LoadingRow(game.getLocalization().get("Achievements"), Align.center);
        achievesLabel = new Label("", game.getController().getBlackStyle());
        achievesLabel.setFontScale(game.getController().getZoom() * 0.16f);
        table = new Table();
        table.top();
        scrollPane = new ScrollPane(table);
        // Scrolls vertically only, keeping the rows at full width.
        scrollPane.setScrollingDisabled(true, false);
        fillRows();
        game.stage.addActor(scrollPane);
        game.stage.addActor(header);
        game.stage.addActor(achievesLabel);
        // Lays out once by hand so the first frame is already positioned.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Added last so the reconnect panel draws above everything else.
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
        // The label shares the header's band and is 95% wide, so its right-aligned text sits 5% in
        // from the edge.
        achievesLabel.setBounds(0, header.getY(), width * 0.95f, header.getHeight());
        achievesLabel.setAlignment(Align.right);
        float bottom = game.getController().getBottomBar().getHeight();
        // The list fills the gap between the bar and the header. For example, a header at y 900
        // and a bar 120 high give a height of 780.
        scrollPane.setBounds(0, bottom, width, header.getY() - bottom);
    }

    @Override
    public void hide() {
        // Shared actors such as the background leave this stage here and are added again on the
        // next show.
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
