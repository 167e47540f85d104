/*
 * Builds the game's filter settings screen with libGDX scene2d. It has four toggle groups: player
 * count (2–6), deck size (36, 52), speed (normal, fast) and hand size (4, 5, 6), and each button
 * reads and writes a flag in game.getGameSettings(). Every group allows several choices but never
 * zero: tapping the last selected option shakes it instead of clearing it. show() creates a fresh
 * Stage holding the controller's background, overlay and bottom bar, the title row, the settings
 * group and a BetSlider. resize() rebuilds the settings group through layout(), and frames are
 * drawn on demand rather than continuously.
 */
package app.game.screen;

import app.widgets.LoadingRow;
import app.widgets.ScaledLabel;
import app.games.BetSlider;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.game101.utils.RSTIconStretchingButton;
import com.pelmelin.game101.utils.RSTStretchingButton;

public class GameSettingsScreen implements Screen {

    /**
     * Taken from the running application listener. Stage, settings, sounds and background actors
     * are all reached through it, so this screen keeps no settings of its own.
     */
    MainGame game;

    BetSlider cardPanel;

    float scrollOffset;

    Group contentGroup;
    /**
     * Height of the band between the title row and the bottom bar, scaled by 0.9. It is computed
     * in show() and again in layout(), and cardPanel is sized to 0.2 of it.
     */
    float availableHeight;
    float contentWidth, groupWidth;
    float contentHeight;

    LoadingRow filterLabel;

    ScaledLabel playersLabel, deckLabel, speedLabel;

    /**
     * Share of a section's height given to its label; the buttons get 0.6 of the remaining 0.7.
     */
    float labelRatio = 0.3f;

    public GameSettingsScreen() {
        // Requires the application listener to be a MainGame; any other type fails this cast with
        // a ClassCastException.
        game = (MainGame) Gdx.app.getApplicationListener();
    }

    @Override
    public void show() {
        // With continuous rendering off, frames are drawn only on input or an explicit request, so
        // one is requested here so the new screen gets drawn.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        game.currentScreen = this;
        // Each show() builds a new Stage. BACK or ESCAPE calls game.onBack() and switches to
        // game.previousScreen, and the key is still passed on to the stage afterwards.
        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown(int i) {
                if (i == Input.Keys.BACK || i == Input.Keys.ESCAPE) {
                    game.onBack();
                    game.setScreen(game.previousScreen);
                }
                return super.keyDown(i);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        // Catching BACK stops the platform from handling the key itself, so the keyDown override
        // above receives it.
        Gdx.input.setCatchKey(Input.Keys.BACK,true);

        // Added first so they draw beneath everything added later. These actors belong to the
        // controller rather than this screen, which is why hide() and resume() have to deal with
        // them.
        game.stage.addActor(game.getController().getBackgroundImage());
        game.stage.addActor(game.getController().getOverlayImage());
        game.stage.addActor(game.getController().getBottomBar());

        filterLabel = new LoadingRow(game.getLocalization().get("Filters"), Align.center);

        game.stage.addActor(filterLabel);

        // Orientation chooses which controller origin bounds the height. Example: origin 1000,
        // title row 100 and bottom bar 100 give (1000 - 100 - 100) * 0.9 = 720, so contentHeight
        // is 576.
        if (game.getPlatformHost().isLandscape()) {
            availableHeight = (game.getController().getOriginY() - filterLabel.getHeight() - game.getController().getBottomBar().getHeight())*0.9f;
        } else {
            availableHeight = (game.getController().getOriginX() - filterLabel.getHeight() - game.getController().getBottomBar().getHeight())*0.9f;
        }

        float availableY = game.getController().getHeight() - filterLabel.getHeight() - game.getController().getBottomBar().getHeight();
        contentGroup = new Group();
        contentHeight = availableHeight * 0.8f;
        // Width is taken from getOriginY() in both orientations, unlike availableHeight.
        contentWidth = game.getController().getOriginY() * 0.9f;
        // Centres the group horizontally by half the leftover width. Vertically, it sits above the
        // bottom bar by half of (availableY - availableHeight), which centres the availableHeight
        // band in the free space between bar and title row.
        contentGroup.setBounds((game.getController().getWidth() - contentWidth) * 0.5f, game.getController().getBottomBar().getHeight() + (availableY - availableHeight) * 0.5f, contentWidth, contentHeight);
        game.stage.addActor(contentGroup);

        scrollOffset = 0;
        groupWidth = contentGroup.getWidth();

        // Must run after setBounds, since every section sizes and places itself from
        // contentGroup's width and height.
        addSections();

        // Full-width strip, 0.2 * availableHeight tall, placed that same distance below the title
        // row's y, so its top edge meets the title row. In the example above it is 144 tall.
        cardPanel = new BetSlider(0, filterLabel.getY() - availableHeight * 0.2f, game.getController().getWidth(), availableHeight * 0.2f);
        game.stage.addActor(cardPanel);
        // Added last so it draws above every other actor on this stage.
        game.stage.addActor(game.reconnectPanel);
    }

    /**
     * Sections read the current settings when built, so a rebuild from layout() shows any toggles
     * already made.
     */
    void addSections(){
        contentGroup.addActor(createPlayersSection());
        contentGroup.addActor(createDeckSection());
        contentGroup.addActor(createHandSizeSection());
    }

    private Group createDeckSection() {
        Group deckGroup = new Group();
        // Each section is a quarter of the group's height. Players, deck and hand size start at
        // 0.77, 0.47 and 0.17 of it, leaving 0.05 gaps between the bands.
        deckGroup.setSize(contentGroup.getWidth(), contentGroup.getHeight()*0.25f);
        deckGroup.setPosition(0, contentGroup.getHeight()*0.47f);

        // Spans the left 0.4 of the width and the top 0.3 of the section.
        deckLabel = new ScaledLabel(game.getLocalization().get("Deck"),game.getController().getWhiteStyle(), labelRatio, Touchable.disabled,
                contentGroup.getWidth()*0.4f, deckGroup.getHeight()*0.3f, Align.center,0,  deckGroup.getHeight()*0.7f);
        deckGroup.addActor(deckLabel);
        // With labelRatio 0.3, a 100-unit section gives 0.7 * 0.6 * 100 = 42-unit buttons. They
        // are placed at y = 21, so they span 21 to 63, below the label that starts at 70.
        float buttonHeight = (1 - labelRatio) * 0.6f * deckGroup.getHeight();
        // Each button is a fifth of the row width. This section uses slots 0 and 1 for deck sizes
        // and slots 3 and 4 for speed, leaving slot 2 empty between them.
        float buttonWidth = deckGroup.getWidth() * 0.2f;

        RSTStretchingButton button36 = new RSTStretchingButton(0, buttonHeight * 0.5f, buttonWidth, buttonHeight, "36", RSTStretchingButton.POSITION_TYPE.FULL);
        deckGroup.addActor(button36);
        // Initial highlights mirror the stored flags, and both deck sizes may start active.
        if (game.getGameSettings().isDeck36()) {
            button36.activate();
        }

        RSTStretchingButton button52 = new RSTStretchingButton(buttonWidth, buttonHeight * 0.5f, buttonWidth, buttonHeight, "52", RSTStretchingButton.POSITION_TYPE.FULL);
        deckGroup.addActor(button52);
        if (game.getGameSettings().isDeck52()) {
            button52.activate();
        }

        RSTIconStretchingButton buttonFastFalse = new RSTIconStretchingButton(buttonWidth * 3, buttonHeight * 0.5f, buttonWidth, buttonHeight, "",
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("icon_fast_false_up")),
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("icon_fast_false_down")),
                RSTStretchingButton.POSITION_TYPE.FULL);
        deckGroup.addActor(buttonFastFalse);
        if (game.getGameSettings().isNormalSpeed()) {
            buttonFastFalse.activate();
        }

        RSTIconStretchingButton buttonFastTrue = new RSTIconStretchingButton(buttonWidth * 4, buttonHeight * 0.5f, buttonWidth, buttonHeight, "",
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("icon_fast_true_up")),
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("icon_fast_true_down")),
                RSTStretchingButton.POSITION_TYPE.FULL);
        deckGroup.addActor(buttonFastTrue);
        if (game.getGameSettings().isFastSpeed()) {
            buttonFastTrue.activate();
        }

        // Every button on this screen follows the same toggle rule. An off option turns on. An on
        // option turns off only if another option in its group is on; otherwise its flag stays set
        // and the button shakes. Here 36 can be cleared only while 52 is selected, so at least one
        // deck size always remains.
        button36.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The click sound plays only when sound is enabled; the toggle runs either way.
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }

                if(game.getGameSettings().isDeck36()){
                    if(game.getGameSettings().isDeck52()){
                        game.getGameSettings().setDeck36(false);
                        button36.deactivate();
                    } else {
                        button36.clearActions();
                        button36.shake();
                    }
                }else{
                    game.getGameSettings().setDeck36(true);
                    button36.activate();
                }
                // Returning true marks the touch as handled by this listener.
                return true;
            }
        });

        button52.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }

                if(game.getGameSettings().isDeck52()){
                    if(game.getGameSettings().isDeck36()) {
                        game.getGameSettings().setDeck52(false);
                        button52.deactivate();
                    }else {
                        button52.clearActions();
                        button52.shake();
                    }
                }else{
                    game.getGameSettings().setDeck52(true);
                    button52.activate();
                }
                return true;
            }
        });

        // Placed at x = 0.6 of the width so it covers the right 0.4 of the row, above the speed
        // buttons in slots 3 and 4.
        deckGroup.addActor(speedLabel = new ScaledLabel(game.getLocalization().get("Speed"),game.getController().getWhiteStyle(), labelRatio, Touchable.disabled,
                contentGroup.getWidth()*0.4f, deckGroup.getHeight()*0.3f, Align.center,contentGroup.getWidth()*0.6f,  deckGroup.getHeight()*0.7f));

        buttonFastFalse.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }

                // Normal speed can be switched off only while fast speed is on, and fast speed
                // follows the mirror rule below.
                if(game.getGameSettings().isNormalSpeed()){
                    if(game.getGameSettings().isFastSpeed()) {
                        game.getGameSettings().setNormalSpeed(false);
                        buttonFastFalse.deactivate();
                    }else {
                        buttonFastFalse.clearActions();
                        buttonFastFalse.shake();
                    }
                }else{
                    game.getGameSettings().setNormalSpeed(true);
                    buttonFastFalse.activate();
                }
                return true;
            }
        });

        buttonFastTrue.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }

                if(game.getGameSettings().isFastSpeed()){
                    if(game.getGameSettings().isNormalSpeed()) {
                        game.getGameSettings().setFastSpeed(false);
                        buttonFastTrue.deactivate();
                    }else {
                        buttonFastTrue.clearActions();
                        buttonFastTrue.shake();
                    }
                }else{
                    game.getGameSettings().setFastSpeed(true);
                    buttonFastTrue.activate();
                }
                return true;
            }
        });

        return deckGroup;
    }

    private Group createHandSizeSection() {
        Group handSizeGroup = new Group();
        handSizeGroup.setSize(contentGroup.getWidth(), contentGroup.getHeight()*0.25f);
        // Lowest of the three bands, at 0.17 of the content height.
        handSizeGroup.setPosition(0, contentGroup.getHeight()*0.17f);

        // Stored in deckLabel. This section is built after the deck section, so once addSections()
        // finishes that field refers to this hand-size label. It is 0.6 of the width wide and
        // starts at x 0.
        deckLabel = new ScaledLabel(game.getLocalization().get("Hand size"),game.getController().getWhiteStyle(), labelRatio, Touchable.disabled,
                contentGroup.getWidth()*0.6f, handSizeGroup.getHeight()*0.3f, Align.center,0,  handSizeGroup.getHeight()*0.7f);
        handSizeGroup.addActor(deckLabel);
        float buttonHeight = (1 - labelRatio) * 0.6f * handSizeGroup.getHeight();
        // The three fifth-width buttons take the left 0.6 of the row, matching the label's width.
        float buttonWidth = handSizeGroup.getWidth() * 0.2f;

        RSTStretchingButton button4 = new RSTStretchingButton(0, buttonHeight * 0.5f, buttonWidth, buttonHeight, "4", RSTStretchingButton.POSITION_TYPE.FULL);
        handSizeGroup.addActor(button4);
        if (game.getGameSettings().isHand4()) {
            button4.activate();
        }

        RSTStretchingButton button5 = new RSTStretchingButton(buttonWidth, buttonHeight * 0.5f, buttonWidth, buttonHeight, "5", RSTStretchingButton.POSITION_TYPE.FULL);
        handSizeGroup.addActor(button5);
        if (game.getGameSettings().isHand5()) {
            button5.activate();
        }

        RSTStretchingButton button6 = new RSTStretchingButton(buttonWidth*2, buttonHeight * 0.5f, buttonWidth, buttonHeight, "6", RSTStretchingButton.POSITION_TYPE.FULL);
        handSizeGroup.addActor(button6);
        if (game.getGameSettings().isHand6()) {
            button6.activate();
        }

        button4.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }
                // A hand size can be cleared only while at least one of the other two sizes is
                // selected.
                if(game.getGameSettings().isHand4()){
                    if(game.getGameSettings().isHand5() || game.getGameSettings().isHand6()) {
                        game.getGameSettings().setHand4(false);
                        button4.deactivate();
                    }else {
                        button4.clearActions();
                        button4.shake();
                    }
                }else{
                    game.getGameSettings().setHand4(true);
                    button4.activate();
                }
                return true;
            }
        });

        button5.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }
                if(game.getGameSettings().isHand5()){
                    if(game.getGameSettings().isHand4() || game.getGameSettings().isHand6()) {
                        game.getGameSettings().setHand5(false);
                        button5.deactivate();
                    }else {
                        button5.clearActions();
                        button5.shake();
                    }
                }else{
                    game.getGameSettings().setHand5(true);
                    button5.activate();
                }
                return true;
            }
        });

        button6.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }
                if(game.getGameSettings().isHand6()){
                    if(game.getGameSettings().isHand5() || game.getGameSettings().isHand4()) {
                        game.getGameSettings().setHand6(false);
                        button6.deactivate();
                    }else {
                        button6.clearActions();
                        button6.shake();
                    }
                }else{
                    game.getGameSettings().setHand6(true);
                    button6.activate();
                }
                return true;
            }
        });

        return handSizeGroup;
    }

    private Group createPlayersSection() {
        Group playersGroup = new Group();
        playersGroup.setSize(contentGroup.getWidth(), contentGroup.getHeight()*0.25f);
        // Top band. Unlike the other sections, its label spans the full width, and its height and
        // y come straight from labelRatio.
        playersGroup.setPosition(0, contentGroup.getHeight()*0.77f);

        playersLabel = new ScaledLabel(game.getLocalization().get("Players"), game.getController().getWhiteStyle(), labelRatio, Touchable.disabled, playersGroup.getWidth(), playersGroup.getHeight()*labelRatio,Align.center,
                0, playersGroup.getHeight()*(1 - labelRatio));
        playersGroup.addActor(playersLabel);

        float buttonHeight = playersGroup.getHeight() * ((1 - labelRatio) * 0.6f);
        float buttonWidth = playersGroup.getWidth() * 0.2f;

        // Five fifth-width buttons at 0, 1, 2, 3 and 4 times buttonWidth fill the row edge to
        // edge.
        RSTStretchingButton button2 = new RSTStretchingButton(0, buttonHeight * 0.5f, buttonWidth, buttonHeight, "2", RSTStretchingButton.POSITION_TYPE.FULL);
        playersGroup.addActor(button2);
        if (game.getGameSettings().isPlayers2()) {
            button2.activate();
        }

        RSTStretchingButton button3 = new RSTStretchingButton(buttonWidth, buttonHeight * 0.5f, buttonWidth, buttonHeight, "3", RSTStretchingButton.POSITION_TYPE.FULL );
        playersGroup.addActor(button3);
        if (game.getGameSettings().isPlayers3()) {
            button3.activate();
        }

        RSTStretchingButton button4 = new RSTStretchingButton(buttonWidth*2, buttonHeight * 0.5f, buttonWidth, buttonHeight, "4", RSTStretchingButton.POSITION_TYPE.FULL );
        playersGroup.addActor(button4);
        if (game.getGameSettings().isPlayers4()) {
            button4.activate();
        }

        RSTStretchingButton button5 = new RSTStretchingButton(buttonWidth*3, buttonHeight * 0.5f, buttonWidth, buttonHeight, "5", RSTStretchingButton.POSITION_TYPE.FULL);
        playersGroup.addActor(button5);
        if (game.getGameSettings().isPlayers5()) {
            button5.activate();
        }

        RSTStretchingButton button6 = new RSTStretchingButton(buttonWidth*4, buttonHeight * 0.5f, buttonWidth, buttonHeight, "6", RSTStretchingButton.POSITION_TYPE.FULL);
        playersGroup.addActor(button6);
        if (game.getGameSettings().isPlayers6()) {
            button6.activate();
        }

        button2.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }
                // Clearing 2 requires any of 3 to 6 to be selected; each other player button
                // checks the remaining four in the same way.
                if(game.getGameSettings().isPlayers2()){
                    if(game.getGameSettings().isPlayers3() || game.getGameSettings().isPlayers4() || game.getGameSettings().isPlayers5() || game.getGameSettings().isPlayers6()) {
                        game.getGameSettings().setPlayers2(false);
                        button2.deactivate();
                    }else {
                        button2.clearActions();
                        button2.shake();
                    }
                }else{
                    game.getGameSettings().setPlayers2(true);
                    button2.activate();
                }
                return true;
            }
        });

        button3.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }
                if(game.getGameSettings().isPlayers3()){
                    if(game.getGameSettings().isPlayers2() || game.getGameSettings().isPlayers4() || game.getGameSettings().isPlayers5() || game.getGameSettings().isPlayers6()) {
                        game.getGameSettings().setPlayers3(false);
                        button3.deactivate();
                    }else {
                        button3.clearActions();
                        button3.shake();
                    }
                }else{
                    game.getGameSettings().setPlayers3(true);
                    button3.activate();
                }
                return true;
            }
        });

        button4.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }
                if(game.getGameSettings().isPlayers4()){
                    if(game.getGameSettings().isPlayers3() || game.getGameSettings().isPlayers2() || game.getGameSettings().isPlayers5() || game.getGameSettings().isPlayers6()) {
                        game.getGameSettings().setPlayers4(false);
                        button4.deactivate();
                    }else {
                        button4.clearActions();
                        button4.shake();
                    }
                }else{
                    game.getGameSettings().setPlayers4(true);
                    button4.activate();
                }
                return true;
            }
        });

        button5.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }
                if(game.getGameSettings().isPlayers5()){
                    if(game.getGameSettings().isPlayers3() || game.getGameSettings().isPlayers4() || game.getGameSettings().isPlayers2() || game.getGameSettings().isPlayers6()) {
                        game.getGameSettings().setPlayers5(false);
                        button5.deactivate();
                    }else {
                        button5.clearActions();
                        button5.shake();
                    }
                }else{
                    game.getGameSettings().setPlayers5(true);
                    button5.activate();
                }
                return true;
            }
        });

        button6.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (game.getSoundAssets().soundOn) {
                    game.getSoundAssets().button.play();
                }
                if(game.getGameSettings().isPlayers6()){
                    if(game.getGameSettings().isPlayers3() || game.getGameSettings().isPlayers4() || game.getGameSettings().isPlayers5() || game.getGameSettings().isPlayers2()) {
                        game.getGameSettings().setPlayers6(false);
                        button6.deactivate();
                    }else {
                        button6.clearActions();
                        button6.shake();
                    }
                }else{
                    game.getGameSettings().setPlayers6(true);
                    button6.activate();
                }
                return true;
            }
        });

        return playersGroup;
    }

    /**
     * Rebuilds the content group for new window dimensions. The old group is detached and
     * replaced, and the sections are created again from the current settings. Landscape is decided
     * here by comparing width with height, whereas show() asks the platform host.
     */
    void layout(float openW, float openH) {
        contentGroup.remove();
        if (openW > openH) {
            availableHeight = (game.getController().getOriginY() - filterLabel.getHeight() - game.getController().getBottomBar().getHeight())*0.9f;
        } else {
            availableHeight = (game.getController().getOriginX() - filterLabel.getHeight() - game.getController().getBottomBar().getHeight())*0.9f;
        }

        // Uses the passed height rather than the controller's height, and openW rather than the
        // controller's width for horizontal centring.
        float availableY = openH - filterLabel.getHeight() - game.getController().getBottomBar().getHeight();
        contentGroup = new Group();
        contentHeight = availableHeight * 0.8f;
        contentWidth = game.getController().getOriginY() * 0.9f;
        contentGroup.setBounds((openW - contentWidth) * 0.5f, game.getController().getBottomBar().getHeight() + (availableY - availableHeight) * 0.5f, contentWidth, contentHeight);
        game.stage.addActor(contentGroup);
        // The new group was added after reconnectPanel, so the panel is brought back to the front
        // to stay above it.
        game.reconnectPanel.toFront();
        addSections();
    }

    public void refreshCards() {
        cardPanel.rebuildLabels();
    }

    @Override
    public void render(float delta) {
        // Clears to fully transparent black before the stage draws.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Advances actions by the graphics frame delta, not by the delta argument.
        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // Passing true recentres the camera, so stage coordinates start at the bottom-left corner
        // of the new size.
        game.stage.getViewport().update(width, height, true);
        game.getController().getBottomBar().resize(width, game.getController().getBottomBar().getHeight());
        filterLabel.resizeRow(width, height);
        // Order matters here. filterLabel is resized before layout() reads its height, and
        // layout() recomputes availableHeight before cardPanel is moved using that value.
        layout(width, height);
        cardPanel.resize(width, filterLabel.getY() - availableHeight * 0.2f);
        refreshCards();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        // remove() followed by addActor() puts each image at the end of the stage's children.
        // setZIndex then moves them back to positions 0 and 1, so both draw under the rest.
        game.getController().getBackgroundImage().remove();
        game.stage.addActor(game.getController().getBackgroundImage());
        game.getController().getBackgroundImage().setZIndex(0);
        game.getController().getOverlayImage().remove();
        game.stage.addActor(game.getController().getOverlayImage());
        game.getController().getOverlayImage().setZIndex(1);
    }

    @Override
    public void hide() {
        // Removes every actor, including the controller's background, overlay and bottom bar;
        // show() adds them again to its new stage.
        game.stage.clear();
    }

    @Override
    public void dispose() {
    }
}
