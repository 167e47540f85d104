/*
 * Builds and runs the libGDX screen where a player sets up a new card game: number of players,
 * deck size, speed, hand size, private password and bet, and then sends a create request to the
 * server. show() makes a fresh stage, the header row, the option rows and then the bet slider;
 * resize() calls relayout() to rebuild the option rows and resizeBetRow() to re-place the slider;
 * hide() clears the stage. Each choice is written into the shared game settings as soon as it is
 * made, so the create button only reads settings when it is clicked. The slider maps bets to x
 * positions on a log10 scale, and betFromPosition maps a handle x back to a server bet level
 * through sliderPositions, which updateSlider rebuilds.
 */
package app.game.screen;

import app.games.ServerListDialog;
import app.widgets.AvatarLoader;
import app.widgets.ConfirmListener;
import app.widgets.LoadingRow;
import app.widgets.PasswordDialog;
import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.pelmelin.MainGame;
import com.pelmelin.game101.utils.RSTIconStretchingButton;
import com.pelmelin.game101.utils.RSTStretchingButton;
import com.pelmelin.game101.utils.RSTStretchingButton.POSITION_TYPE;
import com.pelmelin.utils.LabelCompositeButton;
import com.pelmelin.utils.RSTCompositeButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no game state of its own apart from layout numbers and widget references; the chosen
 * options live in game.getGameSettings(), and the bet levels live in the server connector.
 */
public class CreateGameScreen implements Screen {

    ServerListDialog popup;
    public LoadingRow loadingRow;
    PasswordDialog passwordPanel;
    Drawable checkDrawable, uncheckDrawable;
    ScaledLabel privateLabel;
    /**
     * panelHeight is worked out in show() and relayout() before any row is built, and the rows
     * size themselves from it. checkboxX and rightEdge are set by buildPlayersRow and read later
     * by buildPrivateRow.
     */
    float labelScale = 0.3f, panelHeight, rowHeight, contentWidth, checkboxX, rightEdge;
    String password = "";
    Group contentGroup, sliderGroup;
    Image dollarIcon, betLine, sliderHandle;
    ScaledLabel betTitleLabel, betValueLabel; 
    Label[] sliderLabels;
    /**
     * sliderMinX and sliderMaxX are the lowest and highest x the slider handle may take inside
     * sliderGroup. updateSlider recomputes both whenever the bet line changes width.
     */
    int sliderLabelCount = 2, sliderMinX, sliderMaxX;
    /**
     * Holds one handle x for each entry of the server's bet levels, in the same order.
     * betFromPosition reads it, so it must be rebuilt whenever the bet levels or the slider ends
     * change.
     */
    JSONArray sliderPositions;

    /**
     * Taken from the running application when the screen object is built, so this class can only
     * be created once the application listener is a MainGame.
     */
    MainGame game = (MainGame) Gdx.app.getApplicationListener();


    /**
     * Turns the game private and stores the given password, shows it in the private row's label,
     * and saves the settings at once. privateLabel must already exist, so buildPrivateRow has to
     * run before this is called.
     */
    public void setPassword(String password) {
    	game.getGameSettings().setPrivate(true);
    	game.getGameSettings().setPassword(password);
        privateLabel.setText(game.getLocalization().get("Password") + ": " + password); //$NON-NLS-1$
		game.getGameSettings().save();
	}
    
    /**
     * Builds the bet row just below the header row: a title, the current bet value with a dollar
     * icon, a bet line that jumps the handle to a tap, a draggable handle, and one label for each
     * power of ten from the minimum bet upward. It reads loadingRow's position and panelHeight, so
     * show() must set both first. The finished group is added straight to the stage, not to
     * contentGroup.
     */
    private void buildBetRow() {

        sliderGroup = new Group();
        sliderGroup.setBounds(
                0f,
                loadingRow.getY()-panelHeight*0.2f,
                game.getController().getWidth(),
                panelHeight*0.2f);

        dollarIcon = new Image(game.getController().getAtlas4444().findRegion("dollar"));
        dollarIcon.setBounds(
                sliderGroup.getWidth()*0.95f - panelHeight*0.09f,
                panelHeight*0.11f,
                panelHeight*0.09f, 
                panelHeight*0.09f);
        sliderGroup.addActor(dollarIcon);

        this.betValueLabel = new ScaledLabel(
                game.formatNumber(String.valueOf(game.getGameSettings().getBet())), game.getController().getGraySecondaryStyle(), 0.25f, 
                Touchable.disabled, sliderGroup.getWidth()*0.75f - dollarIcon.getWidth(), panelHeight*0.09f,  
                Align.right, sliderGroup.getWidth()*0.2f, panelHeight*0.11f);
        sliderGroup.addActor(betValueLabel);

        betTitleLabel = new ScaledLabel(
                game.getLocalization().get("Your bet"), game.getController().getWhiteStyle(), 0.25f, 
                Touchable.disabled, sliderGroup.getWidth()*0.15f, panelHeight*0.09f, 
                Align.left, sliderGroup.getWidth()*0.05f, panelHeight*0.11f);
        sliderGroup.addActor(betTitleLabel);

        betLine = new Image(game.getController().getAtlas4444().findRegion("bet_line"));
        betLine.setBounds(sliderGroup.getWidth()*0.05f, panelHeight*0.05f, sliderGroup.getWidth()*0.9f, panelHeight * 0.06f);
        // A tap anywhere on the line moves the handle there and selects the matching bet.
        // Returning true from touchDown claims the touch, as scene2d requires.
        betLine.addListener(new InputListener() {
            @Override
            public void touchDragged (InputEvent event, float x, float y, int pointer) {
            }
            
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                // The pointer x comes from Gdx.input, not from the listener's local x. Half the
                // handle width is taken off so that the handle's centre sits under the finger, and
                // the result is then clamped to the slider's range.
                float newX = Gdx.input.getX() - sliderHandle.getWidth()/2;
                if (newX < sliderMinX) {
                    newX = sliderMinX;
                }
                else if (newX > sliderMaxX) {
                    newX = sliderMaxX;
                }

                sliderHandle.setX(newX);
                // The bet is snapped to a server bet level through betFromPosition, so the stored
                // bet is always one of those levels. The handle itself stays where it was dropped.
                game.getGameSettings().setBet(betFromPosition(newX));
                betValueLabel.setText(game.formatNumber(String.valueOf(game.getGameSettings().getBet())));
                game.getGameSettings().setBet(game.getGameSettings().getBet());
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
            }

        });
        sliderGroup.addActor(betLine);

        // One label is drawn for each power of ten between the minimum and the maximum bet. For
        // example, a minimum of 100 and a maximum of 10000 give a ratio of 100, and log10 of that
        // is 2, so there are three labels.
        sliderLabelCount = (int) (Math.log10(game.getGameSettings().getMaxBet()/game.getGameSettings().getMinBet())) + 1;
        // When the maximum equals the minimum, the count would be 1. Raising it to 2 keeps the
        // divisions by (sliderLabelCount - 1) below from dividing by zero.
        if (sliderLabelCount < 2) {
            sliderLabelCount = 2;
        }

        sliderHandle = new Image(game.getController().getAtlas4444().findRegion("roller_in_square"));
        sliderHandle.setSize(betLine.getHeight()*3, betLine.getHeight()*3);

        // Both ends are moved inward by the same fraction of the line width and shifted left by
        // half the handle, so they are the handle's left x when its centre lies on the line's
        // inner ends.
        sliderMinX = (int) (betLine.getX()+betLine.getWidth()*0.02310231f - sliderHandle.getWidth()*0.5f);
        sliderMaxX = (int) (betLine.getX()+betLine.getWidth()-betLine.getWidth()*0.02310231f - sliderHandle.getWidth()*0.5f);
        // The x position is linear in log10(bet). For example, with sliderMinX 50, sliderMaxX 450,
        // a minimum bet of 100, a bet of 1000 and three labels, x = 400 * (3 - 2) / 2 + 50 = 250.
        // The y position centres the handle vertically on the line.
        sliderHandle.setPosition(
                (float) ((sliderMaxX-sliderMinX)*(Math.log10(game.getGameSettings().getBet())-Math.log10(game.getGameSettings().getMinBet()))/(sliderLabelCount-1) + sliderMinX),
                betLine.getY() + betLine.getHeight()*0.5f - sliderHandle.getWidth()*0.5f);
        sliderHandle.addListener(new InputListener() {
            // Returning true is what lets scene2d send the later touchDragged calls for this
            // pointer to the handle.
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchDragged (InputEvent event, float x, float y, int pointer) {
                // Uses the same clamp-and-snap steps as the bet line's tap handler, so dragging
                // and tapping always land on the same bet for the same x.
                float newX = Gdx.input.getX() - sliderHandle.getWidth()/2;

                if (newX < sliderMinX) {
                    newX = sliderMinX;
                }

                else if (newX > sliderMaxX) {
                    newX = sliderMaxX;
                }

                sliderHandle.setX(newX);
                game.getGameSettings().setBet(betFromPosition(newX));
                betValueLabel.setText(game.formatNumber(String.valueOf(game.getGameSettings().getBet())));
                game.getGameSettings().setBet(game.getGameSettings().getBet());
            }
            
            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
            }

        });

        sliderLabels = new Label[sliderLabelCount];

        for (int i = 0; i < sliderLabelCount; i++) {
            // The label text is the minimum bet times 10 to the power i, cast to long. For
            // example, a minimum of 100 gives 100, 1000 and 10000.
            sliderLabels[i] = new Label(
                    game.formatNumber((long) Math.pow(10,i+Math.log10(game.getGameSettings().getMinBet()))), 
                    game.getController().getGraySecondaryStyle());
            sliderLabels[i].setTouchable(Touchable.disabled);
            sliderLabels[i].setFontScale(game.getController().getZoom()*0.12f);
            sliderLabels[i].setHeight(panelHeight * 0.05f);
            // All of sliderMaxX, sliderMinX and i are ints here, so the spacing is worked out by
            // integer division. With a range of 400 and three labels, the second label sits 400 *
            // 1 / 2 = 200 past the line's x.
            sliderLabels[i].setPosition(
                    betLine.getX()+(sliderMaxX-sliderMinX)*i/(sliderLabelCount-1),
                    betLine.getY()-sliderLabels[i].getHeight());
            sliderGroup.addActor(sliderLabels[i]);
        }

        // The last label is moved further right, by sliderMaxX plus half its own width, instead of
        // taking the evenly spaced x from the loop.
        sliderLabels[sliderLabelCount-1].setX(betLine.getX()+sliderMaxX+sliderLabels[sliderLabelCount-1].getMinWidth()*0.5f);

        // The handle is added after the labels so that it draws on top of them.
        sliderGroup.addActor(sliderHandle);

        game.stage.addActor(sliderGroup);

    }
    
    /**
     * Builds the row with the deck choice of 36 or 52 on the left and the speed choice (not fast
     * or fast) on the right. Each side acts as a two-button radio group that writes into the game
     * settings. The button slots are fifths of the row width; slot 2 is left empty as a gap.
     */
    private Group buildDeckSpeedRow(float width, float height, float x, float y) {
        Group group = new Group();
        group.setBounds(x, y, width, height);
        ScaledLabel deckLabel = new ScaledLabel(
                game.getLocalization().get("Deck"), game.getController().getWhiteStyle(), labelScale, Touchable.disabled, 
                contentGroup.getWidth()*0.4f, group.getHeight()*0.3f, Align.center, 
                0, group.getHeight()*0.7f);
        group.addActor(deckLabel);
        
        ScaledLabel speedLabel = new ScaledLabel(
                game.getLocalization().get("Speed"), game.getController().getWhiteStyle(), labelScale, Touchable.disabled,
                contentGroup.getWidth()*0.4f, group.getHeight()*0.3f, Align.center,
                contentGroup.getWidth()*0.6f, group.getHeight()*0.7f);
        group.addActor(speedLabel);
        
        // The buttons take 60% of the part of the row that the title does not use, and they sit
        // halfway up their own height. For example, a row height of 100 gives a button height of
        // 0.7 * 0.6 * 100 = 42, placed at y = 21.
        float height2 = (1-labelScale)*0.6f*group.getHeight(), rY = height2*0.5f;
        float width2 = 0.2f*group.getWidth();

        RSTStretchingButton stretchingButton = new RSTStretchingButton(
                0,
                rY,
                width2,
                height2,
                "36", POSITION_TYPE.LEFT);
        group.addActor(stretchingButton);
        // The initial highlight comes from the saved settings. If the saved deck is neither 36 nor
        // 52, neither button starts active.
        if (game.getGameSettings().getDeck() == 36) {
            stretchingButton.activate();
        }
        
        RSTStretchingButton stretchingButton2 = new RSTStretchingButton(
                width2,
                rY,
                width2,
                height2,
                "52", POSITION_TYPE.RIGHT);
        group.addActor(stretchingButton2);
        if (game.getGameSettings().getDeck() == 52) {
            stretchingButton2.activate();
        }
        
        RSTIconStretchingButton fastFalse = new RSTIconStretchingButton(
                width2*3,
                rY,
                width2,
                height2, 
                "", 
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("icon_fast_false_up")),
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("icon_fast_false_down")),
                POSITION_TYPE.LEFT);
        group.addActor(fastFalse);
        if (!game.getGameSettings().isFast()) {
            fastFalse.activate();
        }
        
        RSTIconStretchingButton fastTrue = new RSTIconStretchingButton(
                width2*4,
                rY,
                width2,
                height2, 
                "", 
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("icon_fast_true_up")),
                new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("icon_fast_true_down")),
                POSITION_TYPE.RIGHT);
        group.addActor(fastTrue);
        if (game.getGameSettings().isFast()) {
            fastTrue.activate();
        }
        

        // These are capture listeners, so they run before the buttons' own listeners. Each one
        // activates its own button, deactivates its partner and stores the value, which keeps
        // exactly one side of each pair active after a tap.
        stretchingButton.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                
                if (game.getSoundAssets().soundOn)
					game.getSoundAssets().button.play();
                stretchingButton.activate();
                stretchingButton2.deactivate();
                game.getGameSettings().setDeck(36);
                
                return true;
            }
        });
        
        stretchingButton2.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                
                if (game.getSoundAssets().soundOn)
					game.getSoundAssets().button.play();
                stretchingButton.deactivate();
                stretchingButton2.activate();
                game.getGameSettings().setDeck(52);
                
                return true;
            }
        });
        
        fastFalse.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                
                if (game.getSoundAssets().soundOn)
					game.getSoundAssets().button.play();
                fastFalse.activate();
                fastTrue.deactivate();
                game.getGameSettings().setFast(false);
                
                return true;
            }
        });
        
        fastTrue.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                
                if (game.getSoundAssets().soundOn)
					game.getSoundAssets().button.play();
                fastTrue.activate();
                fastFalse.deactivate();
                game.getGameSettings().setFast(true);
                
                return true;
            }
        });
        
        return group;
    }
    
    /**
     * Builds the bottom row: a private checkbox with a label, and the create button pinned to the
     * right edge. It reads checkboxX and rightEdge, which buildPlayersRow sets, so the players row
     * must be built first. It also stores the checkbox and uncheck drawables in fields for
     * clearPrivate to use later.
     */
    private Group buildPrivateRow(float width, float height, float x, float y) {
        Group group = new Group();
        group.setBounds(x, y, width, height);
        
        TextureAtlas atlas = game.getController().getAtlas4444();
        AtlasRegion check = atlas.findRegion("button_check");
        checkDrawable = new TextureRegionDrawable(check);
        AtlasRegion checkbox = atlas.findRegion("button_checkbox");
        uncheckDrawable = new TextureRegionDrawable(checkbox);
        
        Image button = new Image(game.getGameSettings().isPrivate()?(checkDrawable):(uncheckDrawable));
        // This name is how clearPrivate finds the checkbox again on the stage, so the two strings
        // must stay the same.
        button.setName("isPrivateCheckBox"); 
        button.setSize(group.getHeight()*0.8f, group.getHeight()*0.8f);
        button.setPosition(checkboxX, group.getHeight()*0.1f);

        group.addActor(button);
        
        privateLabel = new ScaledLabel(
                game.getLocalization().get("Private game"), game.getController().getWhiteStyle(), labelScale, Touchable.enabled, 
                group.getWidth()*0.55f - button.getWidth()*1.2f, height, Align.left, 
                button.getX() + button.getWidth()*1.2f, 0);
        privateLabel.setWrap(true);
        
        // When the saved settings are already private, the label shows the saved password instead
        // of the default caption, and the local password field is filled from the settings.
        if (game.getGameSettings().isPrivate()) {
            privateLabel.setText(game.getLocalization().get("Password") + ": " + game.getGameSettings().getPassword()); //$NON-NLS-1$
            password = game.getGameSettings().getPassword();
        }

        group.addActor(privateLabel);

        // The same listener is shared by the checkbox and its label, so a tap on either one
        // toggles the private flag. Turning it on marks the box and opens the password dialog;
        // turning it off goes through clearPrivate, which also wipes the password and saves.
        InputListener privateListener = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int mouseButton) {
                
                if (game.getSoundAssets().soundOn)
					game.getSoundAssets().button.play();
                game.getGameSettings().setPrivate(!game.getGameSettings().isPrivate());
                if (game.getGameSettings().isPrivate()) {
                    button.setDrawable(checkDrawable);
                    game.stage.addActor(passwordPanel);
                }
                else {
                    clearPrivate();
                }

                return true;
            }
        };
        button.addListener(privateListener);
        privateLabel.addListener(privateListener);

        // The label gets its own new LabelStyle, so when the press handler below changes
        // fontColor, only this label changes colour.
        Label label = new Label(
                game.getLocalization().get("Create"), 
                new Label.LabelStyle(game.getFonts().primaryFont, Color.WHITE));
        label.setFontScale(labelScale*game.getController().getZoom());
        // The button's width and height are fixed multiples of the row height, and its x is
        // rightEdge minus that width, so its right side lines up with the players row's right
        // edge.
        final LabelCompositeButton createButton = new LabelCompositeButton(
                group.getHeight()*3.0196078f,
                group.getHeight(),
                rightEdge - group.getHeight()*3.0196078f,
                group.getHeight()*(-0.0882353f),
                RSTCompositeButton.BUTTON_TYPE.CREATE,
                game.getController().getAtlas4444(),
                label);
        
        // Gives press feedback only: the text turns red and the button shows pressed while it is
        // held, and both go back on release. The create action itself sits in the ClickListener
        // below.
        createButton.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
                label.getStyle().fontColor = Color.RED;
                createButton.showPressed();
                return true;
            }
            
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                label.getStyle().fontColor = Color.WHITE;
                createButton.showReleased();
            }
        });
        
        createButton.addListener(new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                // A bet above the player's points opens a dialog instead of creating a game. A
                // loan is offered only when both the bet and the points are below the loan amount;
                // in every other case the player is sent to the shop.
                if (game.getGameSettings().getBet() > game.getServerConnector().points) {
                    if (game.getGameSettings().getBet() < game.getServerConnector().loanAmount &&
                            game.getServerConnector().points < game.getServerConnector().loanAmount) {
                        int hours;
                        // loanSeconds is turned into whole hours by integer division, so for
                        // example 7200 gives 2 and 5400 gives 1.
                        hours = (int) (game.getServerConnector().loanSeconds/60/60);
                        String takeString = game.getLocalization().get("Not enough credits. You can take1") + //$NON-NLS-1$
                                game.getServerConnector().loanAmount + 
                                game.getLocalization().get("Not enough credits. You can take2") + hours + //$NON-NLS-1$
                                game.getLocalization().get("Not enough credits. You can take3") + game.getServerConnector().loanAmount + //$NON-NLS-1$
                                game.getLocalization().get("Not enough credits. You can take4"); //$NON-NLS-1$
                        game.getPlatformHost().showConfirmDialog(new ConfirmListener() {

                            @Override
                            public void onConfirm () {
                                // The screen change is posted to the libGDX application thread
                                // rather than run inside the platform dialog's callback, so it
                                // happens on the next frame of the render loop.
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            game.setScreen(game.shopScreen);
                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onCancel () {
                            }
                        }, takeString, game.getLocalization().get("Yes"), game.getLocalization().get("No"), true); //$NON-NLS-1$
                        
                    } else {
                        game.getPlatformHost().showConfirmDialog(new ConfirmListener() {

                            @Override
                            public void onConfirm () {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // In this branch the shop is asked to refresh before
                                            // it is shown. The loan branch above switches to the
                                            // shop without asking it to refresh.
                                            game.shopScreen.requestRefresh();
                                            game.setScreen(game.shopScreen);
                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onCancel () {
                            }
                        }, game.getLocalization().get("Not enough credits. Go to shop?"), game.getLocalization().get("Yes"), game.getLocalization().get("No"), true); //$NON-NLS-1$
                    }
                }
                else {
                    try {
                        // A new GameScreen is made for every game, and it becomes the current
                        // screen before the create request is sent.
                        game.gameScreen = null;
                        game.gameScreen = new GameScreen();
						game.setScreen(game.gameScreen);
						if (game.getSoundAssets().soundOn)
							game.getSoundAssets().button.play();
						// The request carries all the options chosen on this screen. The password
						// key is added only for private games, so a public game sends no password
						// field at all.
						JSONObject request =  new JSONObject();
                        request.put("bet", game.getGameSettings().getBet());
                        request.put("players", game.getGameSettings().getPlayers());
                        request.put("deck", game.getGameSettings().getDeck());
                        request.put("hand", game.getGameSettings().getHandSize());
                        request.put("fast", game.getGameSettings().isFast());
                        if (game.getGameSettings().isPrivate())
                            request.put("password", game.getGameSettings().getPassword());
						game.getServerConnector().send("create", request);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                }
            }
        });
        
        group.addActor(createButton);

        return group;
    }

    /**
     * Builds the hand size row with three radio buttons for 4, 5 and 6 cards. It uses the same
     * slot widths and button heights as the other rows, so only slots 0 to 2 of the five are
     * filled.
     */
    private Group buildHandSizeRow(float width, float height, float x, float y) {
        Group group = new Group();
        group.setBounds(x, y, width, height);
        ScaledLabel deckLabel = new ScaledLabel(
                game.getLocalization().get("Hand size"), game.getController().getWhiteStyle(), labelScale, Touchable.disabled, 
                contentGroup.getWidth()*0.6f, group.getHeight()*0.3f, Align.center, 
                0, group.getHeight()*0.7f);
        group.addActor(deckLabel);
        
        float height2 = (1-labelScale)*0.6f*group.getHeight(), rY = height2*0.5f;
        float width2 = 0.2f*group.getWidth();
        final RSTStretchingButton a = new RSTStretchingButton(
                0,
                rY,
                width2,
                height2,
                "4", POSITION_TYPE.LEFT);
        group.addActor(a);
        if (game.getGameSettings().getHandSize() == 4) {
            a.activate();
        }
        
        final RSTStretchingButton b = new RSTStretchingButton(
                width2,
                rY,
                width2,
                height2,
                "5", POSITION_TYPE.CENTER);
        group.addActor(b);
        if (game.getGameSettings().getHandSize() == 5) {
            b.activate();
        }
        
        final RSTStretchingButton c = new RSTStretchingButton(
                width2*2,
                rY,
                width2,
                height2,
                "6", POSITION_TYPE.RIGHT);
        group.addActor(c);
        if (game.getGameSettings().getHandSize() == 6) {
            c.activate();
        }

        // Each handler activates its own button, deactivates the other two and stores the size, so
        // exactly one of the three stays active after any tap.
        a.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                if (game.getSoundAssets().soundOn)
					game.getSoundAssets().button.play();
                a.activate();
                b.deactivate();
                c.deactivate();
                game.getGameSettings().setHandSize(4);
                return true;
            }
        });

        b.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                if (game.getSoundAssets().soundOn)
					game.getSoundAssets().button.play();
                a.deactivate();
                b.activate();
                c.deactivate();
                game.getGameSettings().setHandSize(5);
                return true;
            }
        });

        c.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                if (game.getSoundAssets().soundOn)
					game.getSoundAssets().button.play();
                a.deactivate();
                b.deactivate();
                c.activate();
                game.getGameSettings().setHandSize(6);
                return true;
            }
        });
        
        return group;
    }

    /**
     * Builds the players row with five radio buttons for 2 to 6 players across the five slots. It
     * also records the row's left x and right edge in checkboxX and rightEdge, which
     * buildPrivateRow uses to line up the checkbox and the create button.
     */
    private Group buildPlayersRow(float width, float height, float x, float y) {
        Group group = new Group();
        group.setBounds(x, y, width, height);
        checkboxX = x;
        rightEdge = x+width;

        ScaledLabel playersLabel = new ScaledLabel(
                game.getLocalization().get("Players"), game.getController().getWhiteStyle(), labelScale, Touchable.disabled, 
                group.getWidth(), group.getHeight()*labelScale, Align.center, 
                0, group.getHeight()*(1-labelScale));
        group.addActor(playersLabel);
        
        float height2 = (1-labelScale)*0.6f*group.getHeight(), rY = height2*0.5f;
        float width2 = 0.2f*group.getWidth();
        final RSTStretchingButton a = new RSTStretchingButton(
                0,
                rY,
                width2,
                height2,
                "2", POSITION_TYPE.LEFT);
        group.addActor(a);
        if (game.getGameSettings().getPlayers() == 2) {
            a.activate();
        }
        
        final RSTStretchingButton b = new RSTStretchingButton(
                width2,
                rY,
                width2,
                height2,
                "3", POSITION_TYPE.CENTER);
        group.addActor(b);
        if (game.getGameSettings().getPlayers() == 3) {
            b.activate();
        }
        
        final RSTStretchingButton c = new RSTStretchingButton(
                width2*2,
                rY,
                width2,
                height2,
                "4", POSITION_TYPE.CENTER);
        group.addActor(c);
        if (game.getGameSettings().getPlayers() == 4) {
            c.activate();
        }
        
        final RSTStretchingButton d = new RSTStretchingButton(
                width2*3,
                rY,
                width2,
                height2,
                "5", POSITION_TYPE.CENTER);
        group.addActor(d);
        if (game.getGameSettings().getPlayers() == 5) {
            d.activate();
        }
        
        final RSTStretchingButton e = new RSTStretchingButton(
                width2*4,
                rY,
                width2,
                height2,
                "6", POSITION_TYPE.RIGHT);
        group.addActor(e);
        if (game.getGameSettings().getPlayers() == 6) {
            e.activate();
        }
        
        // Each of the five handlers activates its own button and deactivates the other four before
        // storing the player count, so only one count shows as selected.
        a.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                if (game.getSoundAssets().soundOn)
					game.getSoundAssets().button.play();
                a.activate();
                b.deactivate();
                c.deactivate();
                d.deactivate();
                e.deactivate();
                game.getGameSettings().setPlayers(2);
                return true;
            }
        });
        
        b.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                if (game.getSoundAssets().soundOn)
					game.getSoundAssets().button.play();
                a.deactivate();
                b.activate();
                c.deactivate();
                d.deactivate();
                e.deactivate();
                game.getGameSettings().setPlayers(3);
                return true;
            }
        });
        
        c.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                if (game.getSoundAssets().soundOn)
					game.getSoundAssets().button.play();
                a.deactivate();
                b.deactivate();
                c.activate();
                d.deactivate();
                e.deactivate();
                game.getGameSettings().setPlayers(4);
                return true;
            }
        });
        
        d.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                if (game.getSoundAssets().soundOn)
					game.getSoundAssets().button.play();
                a.deactivate();
                b.deactivate();
                c.deactivate();
                d.activate();
                e.deactivate();
                game.getGameSettings().setPlayers(5);
                return true;
            }
        });
        
        e.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                if (game.getSoundAssets().soundOn)
					game.getSoundAssets().button.play();
                a.deactivate();
                b.deactivate();
                c.deactivate();
                d.deactivate();
                e.activate();
                game.getGameSettings().setPlayers(6);
                return true;
            }
        });

        return group;
    }

    /**
     * Maps a handle x to a bet from the server list. sliderPositions[i] is the x of bets[i], so
     * both arrays must have the same length and order. x in (pos[i], pos[i+1]] picks bets[i], the
     * lower end of that interval. Example: positions [10, 60, 110, 160] and bets [100, 250, 500,
     * 1000] give 250 for x = 70. At or left of the first position no interval matches and the
     * first bet is taken.
     */
    private long betFromPosition(float x) {
        // The first bet level is the default, which covers an x at or to the left of the first
        // position, as well as an empty sliderPositions.
        long bet = game.getServerConnector().betLevels.optLong(0);

        for (int i = 0; i < sliderPositions.length() - 1; i++) {
            if (x > sliderPositions.optDouble(i) && x <= sliderPositions.optDouble(i+1)) {
                bet = game.getServerConnector().betLevels.optLong(i);
            }
        }
        // A handle clamped to the right end always yields the last bet level, whatever the
        // computed positions are.
        if (x == sliderMaxX) {
            bet = game.getServerConnector().betLevels.optLong(game.getServerConnector().betLevels.length()-1);
        }
        
        return bet;
    }

    @Override
    public void dispose() {

    }

    /**
     * The rows are stacked from the top of contentGroup. Players, deck/speed and hand size each
     * get a quarter of its height, at 77%, 47% and 17% of the way up, and the private row gets the
     * bottom 12%. The players row must be built before the private row because of checkboxX and
     * rightEdge.
     */
    void buildOptionRows() {
        
        contentGroup.addActor(buildPlayersRow(contentGroup.getWidth(), contentGroup.getHeight()*0.25f, 0, contentGroup.getHeight()*0.77f));
        contentGroup.addActor(buildDeckSpeedRow(contentGroup.getWidth(), contentGroup.getHeight()*0.25f, 0, contentGroup.getHeight()*0.47f));
        contentGroup.addActor(buildHandSizeRow(contentGroup.getWidth(), contentGroup.getHeight()*0.25f, 0, contentGroup.getHeight()*0.17f));
        contentGroup.addActor(buildPrivateRow(contentGroup.getWidth(), contentGroup.getHeight()*0.12f, 0, 0));
        
    }

    @Override
    public void hide() {
        // Removes every actor this screen added. show() creates a new stage anyway, so nothing
        // from this screen is reused on return.
        game.stage.clear();
    }

    /**
     * Re-places the bet row for a new screen width: the icon, the labels and the line take their x
     * from fractions of the width. The row is also moved to just below the header again, and
     * updateSlider then recomputes the handle range, the labels and sliderPositions. panelHeight
     * must already be up to date, so relayout runs before this in resize().
     */
    void resizeBetRow(float width) {
        sliderGroup.setWidth(width);
        sliderGroup.setY(loadingRow.getY()-panelHeight*0.2f);
        dollarIcon.setX(sliderGroup.getWidth()*0.95f - dollarIcon.getWidth());

        betTitleLabel.setX(width*0.05f);

        betValueLabel.setWidth(width*0.75f - dollarIcon.getWidth());
        betValueLabel.setX(width*0.2f);

        betLine.setWidth(sliderGroup.getWidth()*0.9f);
        betLine.setX(width*0.05f);
        updateSlider();
    }

    /**
     * Throws away the old option rows and builds new ones for the given size, so any widget
     * references those rows set, such as privateLabel, are replaced.
     */
    void relayout(float width, float height) {

        contentGroup.remove();

        // In landscape the panel height comes from the controller's origin y, and in portrait from
        // its origin x. In both cases the header and bottom bar heights are taken off and 90% of
        // the rest is kept.
        if (width > height) {
			panelHeight = (game.getController().getOriginY()
                    - loadingRow.getHeight() - game.getController().getBottomBar().getHeight())
                    * 0.9f;
        } else {
			panelHeight = (game.getController().getOriginX()
                    - loadingRow.getHeight() - game.getController().getBottomBar().getHeight())
                    * 0.9f;
        }
        // yPos is the height left between the header row and the bottom bar. The group is centred
        // in that space by adding half of the unused height above the bottom bar. For example, a
        // height of 1000 with a header of 100 and a bar of 100 gives yPos 800; with panelHeight
        // 600, the group sits at y = 100 + 100 = 200.
        float yPos = height
                - loadingRow.getHeight() - game.getController().getBottomBar().getHeight();

        contentGroup = new Group();
        rowHeight = panelHeight * 0.8f;
        // The content width depends only on the controller's origin y, not on the width passed in,
        // and the group is centred horizontally with (width - contentWidth) / 2.
        contentWidth = game.getController().getOriginY() * 0.9f;
        contentGroup.setBounds(
                (width-contentWidth)*0.5f, 
                game.getController().getBottomBar().getHeight()+(yPos - panelHeight)*0.5f,
                contentWidth,
                rowHeight);
        game.stage.addActor(contentGroup);

        buildOptionRows();

    }

    /**
     * Only shows the header row's spinner. setupPopupButton hides it again.
     */
    public void refreshCreateButton() {
        loadingRow.showSpinner();
    }

    public void clearPrivate() {
        // Does anything only when the checkbox currently shows the check drawable, so calling it
        // on a game that is already public changes nothing. When it does act, it unchecks the box,
        // clears the private flag and the password, resets the label and saves.
        if (((Image) game.stage.getRoot().findActor("isPrivateCheckBox")).getDrawable().equals(checkDrawable)) {
            ((Image) game.stage.getRoot().findActor("isPrivateCheckBox")).setDrawable(uncheckDrawable);
            game.getGameSettings().setPrivate(false);
            game.getGameSettings().setPassword("");
            privateLabel.setText(game.getLocalization().get("Private game"));
			game.getGameSettings().save();
        }
    }
    
    /**
     * Must run after buildBetRow, because it uses betLine, sliderHandle and sliderGroup. It
     * rebuilds everything that depends on the line width or on the bet range.
     */
    public void updateSlider() {
        sliderMinX = (int) (betLine.getX()+betLine.getWidth()*0.02310231f - sliderHandle.getWidth()*0.5f);
        sliderMaxX = (int) (betLine.getX()+betLine.getWidth()-betLine.getWidth()*0.02310231f - sliderHandle.getWidth()*0.5f);

        // The old labels are removed from the group before the array is replaced. Otherwise each
        // resize would leave another set of labels on screen.
        if (sliderLabels != null) {
            for (int i = 0; i < sliderLabels.length; i++) {
                sliderLabels[i].remove();
            }
        }

        sliderLabelCount = (int) (Math.log10(game.getGameSettings().getMaxBet()/game.getGameSettings().getMinBet())) + 1;
        if (sliderLabelCount < 2) {
            sliderLabelCount = 2;
        }

        sliderLabels = new Label[sliderLabelCount];

        for (int i = 0; i < sliderLabelCount; i++) {
            sliderLabels[i] = new Label(
                    game.formatNumber((long) Math.pow(10,i+Math.log10(game.getGameSettings().getMinBet()))), 
                    game.getController().getGraySecondaryStyle());
            sliderLabels[i].setTouchable(Touchable.disabled);
            sliderLabels[i].setFontScale(game.getController().getZoom()*0.12f);
            sliderLabels[i].setHeight(panelHeight * 0.05f);
            sliderLabels[i].setPosition(
                    betLine.getX()+(sliderMaxX-sliderMinX)*i/(sliderLabelCount-1),
                    betLine.getY()-sliderLabels[i].getHeight());
            sliderGroup.addActor(sliderLabels[i]);
        }
        
        sliderHandle.setPosition(
                (float) ((sliderMaxX-sliderMinX)*(Math.log10(game.getGameSettings().getBet())-Math.log10(game.getGameSettings().getMinBet()))/(sliderLabelCount-1) + sliderMinX),
                betLine.getY() + betLine.getHeight()*0.5f - sliderHandle.getWidth()*0.5f);
        // The handle is raised above the labels that were just added, so it still draws on top of
        // them.
        sliderHandle.setZIndex(100);

        // Each server bet level gets the same log10 position as the handle would take for that
        // bet. This keeps betFromPosition in step with where the handle is drawn. A level at the
        // minimum bet maps exactly to sliderMinX.
        sliderPositions = new JSONArray();
        for (int i = 0; i < game.getServerConnector().betLevels.length(); i++) {
            try {
                sliderPositions.put((sliderMaxX-sliderMinX)*(Math.log10(game.getServerConnector().betLevels.optDouble(i))-Math.log10(game.getGameSettings().getMinBet()))/(sliderLabelCount-1) + sliderMinX);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The screen renders only on request, so after changing the slider a frame has to be asked
        // for here.
        Gdx.graphics.requestRendering();
    }
    
    /**
     * Refreshes the server list and sets up the header icon. With more than one server, the icon
     * shows the current server's avatar and opens the server list dialog when clicked. With one
     * server or none, the icon is blanked and has no listeners.
     */
    public void setupPopupButton() {

        game.getServerManager().refresh();
        loadingRow.hideSpinner();
        
        if (game.getServerManager().getServerCount() > 1) {
            String avatar = game.getServerManager().getCurrentName();
            // An empty current name means no avatar is loaded, and the icon keeps whatever
            // drawable it already had.
            if (!avatar.isEmpty()) {
                AvatarLoader l = new AvatarLoader(loadingRow.icon, false, false);
                loadingRow.icon.setName(avatar);
                l.load(avatar);
            }

            // Old listeners are cleared first, so calling this method more than once does not
            // stack several click handlers on the icon.
            loadingRow.icon.clearListeners();

            loadingRow.icon.addListener(
                    new ClickListener() {

                        @Override
                        public void clicked (InputEvent event, float x, float y) {
                            // The dialog is not opened while a connection attempt is in progress.
                            if (!game.connecting) {
                                popup = new ServerListDialog(
                                        game.getController().getOriginY() * 0.75f,
                                        game.getController().getOriginY() * 0.9f);

                                game.stage.addActor(popup);
                                popup.populateServers(game.getServerManager().config.getServers());
                            }
                        }
                    });
        } else {
            loadingRow.icon.clearListeners();
            loadingRow.icon.setDrawable(null);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void render(float delta) {
        // Clears to fully transparent black before drawing the stage.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        game.stage.act(Gdx.graphics.getDeltaTime());
        game.stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The order matters: the header row is resized before relayout, which reads its height,
        // and relayout sets panelHeight, which resizeBetRow then uses for the slider's y.
        game.stage.getViewport().update(width, height, true);
        game.getController().getBottomBar().resize(width, game.getController().getBottomBar().getHeight());
        loadingRow.resizeRow(width, height);
        relayout(width, height);
        resizeBetRow(width);
    }

    @Override
    public void resume() {
        // The shared background and overlay are taken off and added again at z-index 0 and 1, so
        // they draw behind everything this screen has added.
        game.getController().getBackgroundImage().remove();
        game.stage.addActor(game.getController().getBackgroundImage());
        game.getController().getBackgroundImage().setZIndex(0);
        game.getController().getOverlayImage().remove();
        game.stage.addActor(game.getController().getOverlayImage());
        game.getController().getOverlayImage().setZIndex(1);
    }

    @Override
    public void show() {
        // Turns off continuous rendering, so frames are drawn only when requested or when input
        // arrives; one frame is requested here to show the new screen.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();

        game.stage = new Stage(new ScreenViewport()) {
            @Override
            public boolean keyDown (int keyCode) {
                // Both the Android back key and Escape return to the main menu. setCatchKey below
                // keeps the back key from being passed to the system.
                if (keyCode == Keys.BACK ||
                        keyCode == Keys.ESCAPE) {
                    game.onBack();
                    game.setScreen(game.mainMenuScreen);
                }
                return super.keyDown(keyCode);
            }
        };
        Gdx.input.setInputProcessor(game.stage);
        Gdx.input.setCatchKey(Keys.BACK, true);
        
        // The background, the overlay and the bottom bar are added first so they stay beneath the
        // screen's own widgets.
        game.stage.addActor(game.getController().getBackgroundImage());
        game.stage.addActor(game.getController().getOverlayImage());
        game.stage.addActor(game.getController().getBottomBar());
        
        loadingRow = new LoadingRow(
                game.getLocalization().get("Create game"), 1); //$NON-NLS-1$
        
        // While connecting, the header row shows a spinner and the server icon is not set up.
        if (!game.connecting)
            setupPopupButton();
        else
            loadingRow.showSpinner();
        
        game.stage.addActor(loadingRow);

        passwordPanel = new PasswordDialog();

        // Repeats the size calculation from relayout using the controller's current size.
        // loadingRow must exist by now because its height is used.
        if (game.getController().getWidth() > game.getController().getHeight()) {
			panelHeight = (game.getController().getOriginY()
                    - loadingRow.getHeight() - game.getController().getBottomBar().getHeight())
                    * 0.9f;
        } else {
			panelHeight = (game.getController().getOriginX()
                    - loadingRow.getHeight() - game.getController().getBottomBar().getHeight())
                    * 0.9f;
        }
        float yPos = game.getController().getHeight()
                - loadingRow.getHeight() - game.getController().getBottomBar().getHeight();

        contentGroup = new Group();
        rowHeight = panelHeight * 0.8f;
        contentWidth = game.getController().getOriginY() * 0.9f;
        contentGroup.setBounds(
                (game.getController().getWidth()-contentWidth)*0.5f, 
                game.getController().getBottomBar().getHeight()+(yPos - panelHeight)*0.5f,
                contentWidth,
                rowHeight);
        game.stage.addActor(contentGroup);

        buildOptionRows();
        
        // With no bet levels known yet, a "gb" message is sent to the server and four default
        // levels are filled in meanwhile. This way the slider and betFromPosition have something
        // to work with.
        if (game.getServerConnector().betLevels == null) {
            game.getServerConnector().sendText("gb");
            sliderPositions = new JSONArray();
            game.getServerConnector().betLevels = new JSONArray();
            game.getServerConnector().betLevels.put(100);
            game.getServerConnector().betLevels.put(250);
            game.getServerConnector().betLevels.put(500);
            game.getServerConnector().betLevels.put(1000);
            
            for (int i = 0; i < 4; i++) {
                try {
                    // This fallback maps each level with a fixed log10 offset and divides by 4.
                    // Because buildBetRow has not yet run at this point, sliderMinX and sliderMaxX
                    // still hold their values from before.
                    sliderPositions.put((sliderMaxX-sliderMinX)*(Math.log10(game.getServerConnector().betLevels.optDouble(i))-2)/4 + sliderMinX);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            // Otherwise the minimum and maximum bets come from the first and last levels, which
            // assumes the server sends them in ascending order.
            game.getGameSettings().setMinBet(game.getServerConnector().betLevels.optLong(0));
            game.getGameSettings().setMaxBet(game.getServerConnector().betLevels.optLong(game.getServerConnector().betLevels.length()-1));
        }

        // The bet row is built after the bet range has been settled just above, because its labels
        // and handle position depend on that range.
        buildBetRow();
        game.stage.addActor(game.reconnectPanel);
    }
    
}
