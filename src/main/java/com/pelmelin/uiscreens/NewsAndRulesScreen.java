/*
 * Shows a header strip (panel, category icon, title, a contact line and a tappable email label)
 * above a platform web view that displays news, rules, or the premium part of the rules. show
 * builds a fresh stage, routes key input to it, builds the header through createLayout, then opens
 * the web view sized from the header height. resize reapplies the header bounds through
 * updateBounds and resizes the web view, and hide removes the web view and clears the stage.
 * setType must be called before show, because the layout, the page chosen and the back-key target
 * all read the type.
 */
package com.pelmelin.uiscreens;

import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;

public class NewsAndRulesScreen implements Screen {

    /**
     * NEWS and RULES each open their own page; PREMIUM opens the rules page with a "#premium"
     * fragment and also gets the rules icon and the "Rules" title.
     */
    public enum TYPE {NEWS, RULES, PREMIUM}
    /**
     * Null until setType is called; read by createLayout, show and the back-key handler.
     */
    TYPE type;

    MainGame game;
    Group headerGroup;
    Image topPanel, categoryIcon, delimiter;
    ScaledLabel titleLabel;

    public NewsAndRulesScreen() {
        // The cast needs the running application listener to be a MainGame, so the screen can only
        // be built after the app has started.
        game = (MainGame) Gdx.app.getApplicationListener();
    }

    /**
     * Adds its group to game.stage, so it must run after show has created the new stage; the
     * header sits at the top of the screen and is twice the bottom bar's height.
     */
    void createLayout() {
        headerGroup = new Group();
        headerGroup.setBounds(0, game.getController().getHeight()-game.getController().getBottomBar().getHeight()*2, game.getController().getWidth(), game.getController().getBottomBar().getHeight()*2);

        topPanel = new Image(game.getController().getAtlas8888().findRegion("top_panel"));
        topPanel.setBounds(0, 0, headerGroup.getWidth(), headerGroup.getHeight());
        headerGroup.addActor(topPanel);

        // Icon sizes scale with the header height: a 250-unit header gives a 179 by 179 icon
        // raised by about 11.6 (14*250/302).
        float avatarWidth = headerGroup.getHeight();
        if (type==TYPE.NEWS)
            categoryIcon = new Image(game.getController().getAtlas8888().findRegion("category_news"));
        else
            categoryIcon = new Image(game.getController().getAtlas8888().findRegion("category_rules"));
        categoryIcon.setBounds(0, 14*avatarWidth/302, 179*avatarWidth/250, 179*avatarWidth/250);
        categoryIcon.setName("avatarImage");
        headerGroup.addActor(categoryIcon);

        delimiter = new Image(game.getController().getAtlas4444().findRegion("delimiter_for_lists"));
        // The delimiter rests on the icon's top edge, spans the full width and is half its
        // region's height.
        delimiter.setBounds(0,categoryIcon.getY()+ categoryIcon.getHeight(), game.getController().getWidth(), delimiter.getHeight()*0.5f);
        delimiter.setColor(Color.GRAY);
        headerGroup.addActor(delimiter);

        // The title fills the band from the icon's top to the header's top; every type other than
        // NEWS, PREMIUM included, gets "Rules".
        if (type== TYPE.NEWS) {
            titleLabel = new ScaledLabel(game.getLocalization().get("News"), game.getController().getWhiteStyle(), 0.2f,
                    Touchable.disabled, game.getController().getWidth(), headerGroup.getHeight() - delimiter.getY(),
                    Align.center, 0, categoryIcon.getY() + categoryIcon.getHeight());
        } else {
            titleLabel = new ScaledLabel(game.getLocalization().get("Rules"), game.getController().getWhiteStyle(), 0.2f,
                    Touchable.disabled, game.getController().getWidth(), headerGroup.getHeight() - delimiter.getY(),
                    Align.center, 0, categoryIcon.getY() + categoryIcon.getHeight());
        }
        titleLabel.setName("titleLabel");
        headerGroup.addActor(titleLabel);

        // Contact and email labels stack to the right of the icon, in its upper and lower halves;
        // only the email label is touchable, and a tap asks the platform host to send an email.
        ScaledLabel contactLabel = new ScaledLabel(game.getLocalization().get("Contact us"), game.getController().getWhiteStyle(), 0.2f,
                Touchable.disabled, headerGroup.getWidth()-categoryIcon.getWidth(), categoryIcon.getHeight()*0.5f,
                Align.left, categoryIcon.getRight(), categoryIcon.getHeight()*0.5f);
        headerGroup.addActor(contactLabel);
        ScaledLabel emailLabel = new ScaledLabel(game.getLocalization().get("email address"), game.getController().getCyanStyle(), 0.2f,
                Touchable.enabled, headerGroup.getWidth()-categoryIcon.getWidth(), categoryIcon.getHeight()*0.5f,
                Align.left, categoryIcon.getRight(), categoryIcon.getHeight() * 0.1f);
        headerGroup.addActor(emailLabel);
        emailLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.getPlatformHost().sendEmail();
            }
        });

        game.stage.addActor(headerGroup);
    }

    /**
     * Called from resize; the icon and the contact labels keep their positions, while the panel,
     * delimiter and title width stretch to the new width.
     */
    void updateBounds(float newWidth, float panelHeight, float screenHeight) {
        headerGroup.setBounds(0, screenHeight-panelHeight, newWidth, panelHeight);
        topPanel.setBounds(0, 0, newWidth, panelHeight);
        delimiter.setBounds(0,categoryIcon.getY()+ categoryIcon.getHeight(), newWidth, delimiter.getHeight());
        titleLabel.setWidth(newWidth);
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    @Override
    public void show() {

        game.currentScreen = this;
        // With continuous rendering off, frames are drawn only on request or on input, so one
        // render is requested here.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();

        // A new Stage is made on every show; Back or Escape calls onBack, then returns to the
        // premium screen for PREMIUM and to the main menu otherwise, and the key still reaches the
        // stage.
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                    game.onBack();
                    if (type.equals(TYPE.PREMIUM))
                        game.setScreen(game.premiumScreen);
                    else
                        game.setScreen(game.mainMenuScreen);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        // Catching Back keeps Android from handling it itself, so the stage's keyDown gets it.
        Gdx.input.setCatchKey(Input.Keys.BACK,true);

        // Background and overlay are added first so they draw beneath the header.
        game.stage.addActor(game.getController().getBackgroundImage());
        game.stage.addActor(game.getController().getOverlayImage());

        // The header must exist before the web view opens, since its height sets the web view's
        // offset.
        createLayout();

        // Open the page in the web view below the header
        game.getServerManager().refresh();
        // With servers available the page comes from the server config for the current language
        // and goes through buildUrl; otherwise fixed pages are used, with a Russian folder for
        // "ru" and an English one for any other language.
        if (game.getServerManager().getServerCount() > 0) {
            if (type==TYPE.NEWS) {
                game.getPlatformHost().showWebView(game.buildUrl(game.getServerManager().config.getNewsUrl(game.getLocalization().getLanguage())), (int) (game.getController().getHeight() - game.getController().getReservedHeight()), headerGroup.getHeight() * 0.95364237f);
            } else if (type==TYPE.RULES) {
                game.getPlatformHost().showWebView(game.buildUrl(game.getServerManager().config.getRulesUrl(game.getLocalization().getLanguage())), (int) (game.getController().getHeight() - game.getController().getReservedHeight()), headerGroup.getHeight() * 0.95364237f);
            } else {
                game.getPlatformHost().showWebView(game.buildUrl(game.getServerManager().config.getRulesUrl(game.getLocalization().getLanguage())) + "#premium", (int) (game.getController().getHeight() - game.getController().getReservedHeight()), headerGroup.getHeight() * 0.95364237f);
            }
        } else {
            String url;
            if (game.getLocalization().getLanguage().equals("ru"))
                url = "https://static.cardgame.example/101/public/android/ru/";
            else
                url = "https://static.cardgame.example/101/public/android/en/";
            if (type==TYPE.NEWS) {
                game.getPlatformHost().showWebView(url + "news.html", (int) (game.getController().getHeight() - game.getController().getReservedHeight()), headerGroup.getHeight() * 0.95364237f);
            } else if (type==TYPE.RULES) {
                game.getPlatformHost().showWebView(url + "help.html", (int) (game.getController().getHeight() - game.getController().getReservedHeight()), headerGroup.getHeight() * 0.95364237f);
            } else {
                game.getPlatformHost().showWebView(url + "help.html#premium", (int) (game.getController().getHeight() - game.getController().getReservedHeight()), headerGroup.getHeight() * 0.95364237f);
            }
        }

        // The bottom bar and reconnect panel are added last so they draw above the header; the
        // news-read message is sent only when news is unread and this is the news page.
        game.stage.addActor(game.getController().getBottomBar());
        if (game.getServerConnector().newsUnread&&(type== TYPE.NEWS))
            game.getServerConnector().sendText("news_readed");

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
        // Centring the camera keeps stage coordinates equal to screen pixels with the origin at
        // the bottom left.
        game.stage.getViewport().update(width,height,true);

        game.getController().getBottomBar().resize(width, game.getController().getBottomBar().getHeight());
        // Same header height rule as createLayout: twice the bottom bar's height.
        updateBounds(width, game.getController().getBottomBar().getHeight()*2, height);

        game.getPlatformHost().hideWebView();

        // Same height and offset as in show, recomputed from the new window size.
        game.getPlatformHost().resizeWebView((int) (height - game.getController().getReservedHeight()),
                width, headerGroup.getHeight()*0.95364237f);

    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // The shared background and overlay are re-added and pinned to z-indices 0 and 1 so they
        // stay behind every other actor.
        game.getController().getBackgroundImage().remove();
        game.stage.addActor(game.getController().getBackgroundImage());
        game.getController().getBackgroundImage().setZIndex(0);
        game.getController().getOverlayImage().remove();
        game.stage.addActor(game.getController().getOverlayImage());
        game.getController().getOverlayImage().setZIndex(1);
    }

    @Override
    public void hide() {
        // The web view lives outside the stage, so it is hidden explicitly; the stage is emptied
        // but not disposed.
        game.getPlatformHost().hideWebView();
        game.stage.clear();
    }

    @Override
    public void dispose() {
    }

}
