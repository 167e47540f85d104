/*
 * Builds a new stage each time it is shown. It adds the shared background, overlay and bottom bar,
 * then a vertically scrolling column of menu buttons, then a header with the player's name, and
 * last the reconnect panel. Each button plays the click sound and switches the game to its screen;
 * News and Rules share one screen and set its type first. resize fits the scroll pane between the
 * bottom bar and the header, and hide clears the stage so the next show starts over.
 */
package com.pelmelin.uiscreens;

import app.widgets.LoadingRow;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.utils.LabelCompositeButton;
import com.pelmelin.utils.RSTCompositeButton;
import com.pelmelin.utils.Rst101BottomBar;

/**
 * The main menu, the bottom bar's Profile tab: one button per screen that only the menu opens
 * (friends, the hall and the leaderboard, credits, premium, shop, settings, tournament, more games,
 * news, rules, achievements, notifications). achievesLabel shows "unlocked/count" by the
 * achievements button once the server config has given the count (ServerManager).
 */
public class MainMenuScreen implements Screen {
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    public Label achievesLabel;
    public LoadingRow header;
    Table table;
    ScrollPane scrollPane;

    void addEntry(String key, final Screen screen, final NewsAndRulesScreen.TYPE newsType) {
        // Buttons are 7% of the controller height tall and 80% of its width wide, padded by a
        // tenth of that height: a 1000-high controller gives 70-high buttons and 7 of padding.
        float h = game.getController().getHeight() * 0.07f;
        final Label label = new Label(game.getLocalization().get(key), game.getController().getWhiteStyle());
        label.setFontScale(game.getController().getZoom() * 0.2f);
        final LabelCompositeButton button = new LabelCompositeButton(game.getController().getWidth() * 0.8f, h, 0, 0,
                RSTCompositeButton.BUTTON_TYPE.WITH_OUTLINE, game.getController().getAtlas4444(), label);
        button.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int b) {
                button.showPressed();
                return super.touchDown(event, x, y, pointer, b);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int b) {
                button.showReleased();
                super.touchUp(event, x, y, pointer, b);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.getSoundAssets().soundOn) game.getSoundAssets().button.play();
                // The type is set before setScreen so it is already in place when that screen is
                // shown.
                if (newsType != null) game.newsScreen.setType(newsType);
                game.setScreen(screen);
            }
        });
        // achievesLabel must already exist, which is why show creates it before the entries. It
        // sits right-aligned within 95% of the button's width.
        if (screen == game.achievementsScreen) {
            achievesLabel.setBounds(0, 0, button.getWidth() * 0.95f, h);
            achievesLabel.setAlignment(Align.right);
            button.addActor(achievesLabel);
        }
        table.add(button).pad(h * 0.1f);
        table.row();
    }

    @Override
    public void show() {
        game.currentScreen = this;
        // Frames are drawn only on request, and requestRendering asks for the first one.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    // Back or Escape on the menu runs game.onBack and then quits the app.
                    game.onBack();
                    Gdx.app.exit();
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        // Catching Back keeps the system from handling it, so the keyDown above receives it.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        game.stage.addActor(game.getController().getBackgroundImage());
        game.stage.addActor(game.getController().getOverlayImage());
        game.getController().getBottomBar().selectTab(Rst101BottomBar.Tab.MENU);
        game.stage.addActor(game.getController().getBottomBar());
        header = new LoadingRow(game.getServerConnector().playerName, Align.center);
        achievesLabel = new Label("", game.getController().getYellowStyle());
        achievesLabel.setFontScale(game.getController().getZoom() * 0.16f);
        // Starts hidden and empty; nothing in this class fills or shows it.
        achievesLabel.setVisible(false);
        table = new Table();
        table.top();
        scrollPane = new ScrollPane(table);
        // Horizontal scrolling is off and vertical scrolling is on.
        scrollPane.setScrollingDisabled(true, false);
        addEntry("Friends", game.friendsScreen, null);
        addEntry("Hall", game.leaderboardScreen, null);
        addEntry("Leaderboard", game.leaderboardScreen2, null);
        addEntry("Tour", game.tourScreen, null);
        addEntry("Achievements", game.achievementsScreen, null);
        addEntry("Notifications", game.notificationScreen, null);
        addEntry("Credits", game.creditsScreen, null);
        addEntry("Premium", game.premiumScreen, null);
        addEntry("Shop", game.shopScreen, null);
        addEntry("Settings", game.settingsScreen, null);
        addEntry("News", game.newsScreen, NewsAndRulesScreen.TYPE.NEWS);
        addEntry("Rules", game.newsScreen, NewsAndRulesScreen.TYPE.RULES);
        addEntry("More games", game.moreGamesScreen, null);
        game.stage.addActor(scrollPane);
        game.stage.addActor(header);
        // Must run after header and scrollPane exist, because resize reads header.getY().
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Added last so it is drawn above every other actor.
        game.stage.addActor(game.reconnectPanel);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Advances by the graphics delta, not the delta argument.
        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        game.stage.getViewport().update(width, height, true);
        game.getController().getBottomBar().resize(width, game.getController().getBottomBar().getHeight());
        header.resizeRow(width, height);
        float bottom = game.getController().getBottomBar().getHeight();
        // Example: a 120-high bottom bar and a header at y 1700 give the list y 120 and height
        // 1580.
        scrollPane.setBounds(0, bottom, width, header.getY() - bottom);
    }

    @Override
    public void hide() {
        // This also removes shared actors such as the bottom bar; show adds them again.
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
