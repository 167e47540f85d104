/*
 * Shows one web page in the platform's web view over a plain background stage. show picks the page
 * (the url set by setUrl, else the rules link for the current language) and opens the view. Back
 * hides the view, clears url and returnScreen so the next open starts fresh, and switches to the
 * chosen screen. hide and resize both hide the platform view, because it is separate from the
 * libGDX stage.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;

/**
 * The web page screen: the help (rules) page of the server config, or the page set by setUrl (the
 * license agreement, "index.html?<reason>"), shown in the platform's web view over its own stage.
 * Back returns to the screen set by setReturnScreen, else to the screen it was opened from.
 */
public class HelpScreen implements Screen {
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    String url;
    /**
     * When no return screen is set, show fills in game.previousScreen; back then clears it.
     */
    Screen returnScreen;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setReturnScreen(Screen screen) {
        returnScreen = screen;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void hide() {
        // Any change of screen closes the web view, since the stage does not own it.
        game.getPlatformHost().hideWebView();
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        // glClearColor is not set here, so the clear uses whatever colour was set last.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Draw Stage Actors
        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera, keeping the stage origin at the bottom-left after a
        // resize.
        game.stage.getViewport().update(width, height, true);
        // The view is hidden before it is re-sized, and requestRendering asks for a frame so the
        // stage redraws at the new size.
        game.getPlatformHost().hideWebView();
        game.getPlatformHost().resizeWebView(height, width, 0);
        Gdx.graphics.requestRendering();
    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {
        // Each show creates a new Stage and stores it in game.stage, so everything added earlier
        // to the old stage no longer receives input or drawing.
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    game.onBack();
                    game.getPlatformHost().hideWebView();
                    // The target is captured before the fields are cleared, because returnScreen
                    // is set to null next.
                    Screen back = returnScreen;
                    url = null;
                    returnScreen = null;
                    game.setScreen(back);
                }
                // Returns the parent's result so focused actors still get the key after the back
                // handling.
                return super.keyDown(keyCode);
            }
        };

        // Set an Input Processor
        Gdx.input.setInputProcessor(game.stage);
        // Catching BACK keeps the platform from handling it first, so keyDown above receives it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        game.stage.addActor(game.getController().getBackgroundImage());
        // A screen passed to setReturnScreen before show takes priority over previousScreen.
        if (returnScreen == null) returnScreen = game.previousScreen;

        // The URL below reads the server manager's config as it stands after this call.
        game.getServerManager().refresh();

        // With no url set, the rules link uses the current language and falls back to English or
        // "". buildUrl turns the chosen link into the address the web view loads, and the view is
        // given the controller's height as an int.
        game.getPlatformHost().showWebView(game.buildUrl(url != null ? url : game.getServerManager().config.getRulesUrl(game.getLocalization().getLanguage())), (int) (game.getController().getHeight()), 0);
    }
}
