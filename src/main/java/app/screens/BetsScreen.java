/*
 * Builds a fixed list of formatted bet amounts from the connector's betLevels on each show. The
 * list is not rebuilt while the screen stays open, so newer levels appear only on the next show.
 * With no bet levels, the screen shows just its header. The list fills the space between the
 * bottom bar and the header, and back closes the screen through the game.
 */
package app.screens;

import app.widgets.LoadingRow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;

/**
 * The bet levels the server sent (bets, kept as the connector's betLevels), one row each.
 */
public class BetsScreen implements Screen {
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    LoadingRow header;
    Table table;

    @Override
    public void show() {
        game.currentScreen = this;
        game.registerScreen(this);
        // A new stage on each show drops the rows built on the previous visit.
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    game.onBack();
                    game.closeScreen(BetsScreen.this);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        // Catching BACK keeps Android from handling it before keyDown does.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        game.stage.addActor(game.getController().getBackgroundImage());
        game.stage.addActor(game.getController().getBottomBar());
        header = new LoadingRow(game.getLocalization().get("Your bet"), Align.center);
        table = new Table();
        table.top();
        // The null check sits in the loop condition, so missing levels give an empty table instead
        // of an error.
        for (int i = 0; game.getServerConnector().betLevels != null && i < game.getServerConnector().betLevels.length(); i++) {
            // optLong gives 0 for an entry that is not a number, and game.formatNumber produces
            // the displayed text.
            Label row = new Label(game.formatNumber(game.getServerConnector().betLevels.optLong(i)), game.getController().getWhiteStyle());
            row.setFontScale(game.getController().getZoom() * 0.2f);
            table.add(row);
            table.row();
        }
        // The table is added before the header, so the header draws over it where they meet.
        game.stage.addActor(table);
        game.stage.addActor(header);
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
        // The table spans the band between the bar and the header. table.top() keeps the rows at
        // the top of that band.
        table.setBounds(0, bottom, width, header.getY() - bottom);
    }

    @Override
    public void hide() {
        // Clearing the stage also detaches the shared background and bottom bar until they are
        // added again.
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
