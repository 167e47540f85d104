/*
 * Shows the background and reconnect panel on a fresh stage while the client connects. Each frame
 * it checks the connector's user status and moves to the start screen once the user is authorised.
 */
package app.support;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.net.JsonIpServerConnector;

/**
 * Shown once the splash has loaded everything, while the client connects and logs in: the
 * background and the connecting bar. Goes on to the main menu once the user is authorised.
 */
public class ProgressScreen implements Screen {
    MainGame game = (MainGame) Gdx.app.getApplicationListener();

    @Override
    public void show() {
        game.currentScreen = this;
        // A plain Stage, so Back and Escape get no handling on this screen.
        game.stage = new Stage(new ScreenViewport());
        game.stage.addActor(game.getController().getBackgroundImage());
        game.stage.addActor(game.reconnectPanel);
        Gdx.input.setInputProcessor(game.stage);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();
        // Checked after drawing each frame; setScreen then hides this screen, which clears its
        // stage.
        if (game.getServerConnector().userStatus == JsonIpServerConnector.USER_STATUS.AUTORIZED) {
            game.setScreen(game.startScreen);
        }
    }

    @Override
    public void resize(int width, int height) {
        game.stage.getViewport().update(width, height, true);
    }

    @Override
    public void hide() {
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
