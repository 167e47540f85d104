/*
 * Shows the apps listed in the server manager's config as a vertical scrolling list of
 * GameListItem rows, under a header and above the shared bottom bar. show builds a fresh stage,
 * asks the server manager to refresh, and fills the list at once when the config already has apps.
 * loadGameGroups can be called again to rebuild the list. Back or Escape returns to the main menu.
 */
package app.screens;

import app.network.AppEntry;
import app.widgets.GameListItem;
import app.widgets.LoadingRow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class MoreGamesScreen implements Screen {
    LoadingRow header;
    Table gameTable;
    ScrollPane scrollPane;
    MainGame game;

    public MoreGamesScreen(){
        game = (MainGame) Gdx.app.getApplicationListener();
    }

    /**
     * Rebuilds the list from scratch, ordering the config's apps by their int keys ascending; keys
     * 3, 1, 2 give items 1, 2, 3. Entries with an empty app id are left out.
     */
    public void loadGameGroups(){
        gameTable.clear();
        HashMap hash = game.getServerManager().config.getApps();
        Set keySet = hash.keySet();


        // Keys are unboxed with an int cast, so they must be Integers.
        TreeSet keyTree = new TreeSet(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return (int)o1-(int)o2;
            }
        });
        keyTree.addAll(keySet);
        Iterator it = ((TreeSet)keyTree).iterator();
        GameListItem item = null;

        while(it.hasNext()) {
            int key = (int)it.next();
            AppEntry entry = (AppEntry)hash.get(key);
            if(!entry.getAppId().isEmpty()) {
                item = new GameListItem(entry);
                gameTable.add(item).colspan(1);
                gameTable.row();
            }
        }
        // The last item needs no separator below it
        if(item != null)
            item.separator.setVisible(false);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void hide() {
        // Empties the shared stage; show builds a new one.
        game.stage.clear();
    }

    @Override
    public void pause() {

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
        header.resizeRow((float)width, (float)height);
        // resize can arrive before show has built the list, so the list part waits until both
        // exist. Only GameListItem children are resized.
        if(scrollPane!=null && gameTable!=null) {
            scrollPane.setSize(width, height - game.getController().getBottomBar().getHeight() - header.getHeight());
            gameTable.setSize(scrollPane.getWidth(), scrollPane.getHeight());
            gameTable.top();
            Array ch = gameTable.getChildren();
            ch.ordered = false;
            for (int i = 0; i < ch.size; i++) {
                if (ch.get(i).getClass().equals(GameListItem.class))
                    ((GameListItem) ch.get(i)).resize(width);
            }
        }

    }

    @Override
    public void resume() {
        // Re-adds the background and overlay and puts them at z-index 0 and 1, so they draw behind
        // the list.
        game.getController().getBackgroundImage().remove();
        game.stage.addActor( game.getController().getBackgroundImage());
        game.getController().getBackgroundImage().setZIndex(0);
        game.getController().getOverlayImage().remove();
        game.stage.addActor( game.getController().getOverlayImage());
        game.getController().getOverlayImage().setZIndex(1);
    }

    @Override
    public void show() {
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        game.currentScreen = this;

        // Back or Escape calls game.onBack and returns to the main menu. setCatchKey below keeps
        // Android's Back key for this handler.
        game.stage = new Stage(new ScreenViewport()){
            @Override
            public boolean keyDown(int keyCode) {
                if(keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE){
                    game.onBack();
                    game.setScreen(game.mainMenuScreen);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        game.stage.addActor( game.getController().getBackgroundImage());
        game.stage.addActor( game.getController().getOverlayImage());
        game.stage.addActor( game.getController().getBottomBar());

        header = new LoadingRow(game.getLocalization().get("More games"),
                Align.center);

        gameTable = new Table();
        scrollPane = new ScrollPane(gameTable);
        scrollPane.setSmoothScrolling(true);
        scrollPane.setScrollingDisabled(true, false);

        // The pane fills the space between the bottom bar and the header. header is created first
        // for its height, but it is added to the stage after the pane, so it draws on top.
        scrollPane.setBounds(0, game.getController().getBottomBar().getHeight(), game.getController().getWidth(),
                game.getController().getHeight()-game.getController().getBottomBar().getHeight()-header.getHeight());
        gameTable.setSize(scrollPane.getWidth(), scrollPane.getHeight());
        gameTable.top();

        game.getServerManager().refresh();
        // If the catalog is not loaded yet, the list stays empty in this call; ServerManager fills
        // it once a config with apps arrives.
        if(!game.getServerManager().config.getApps().isEmpty())
            loadGameGroups();

        game.stage.addActor(scrollPane);

        game.stage.addActor(header);
        game.stage.addActor(game.reconnectPanel);
    }
}
