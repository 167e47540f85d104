/*
 * Lays out a bottom game bar with a nine-patch background, a suit prompt, an action button
 * carrying its own label, an arrow hint above the button, a CardPanel and a count label, swapping
 * sides when mirrored. showAction stores an action name and shows the button; a click sends the
 * lower-cased name to the server, marks the player ready for "Ready", and reset hides everything
 * again. showSuitPrompt swaps the button for the prompt and clears the pending action, so clicks
 * do nothing. resize rederives widths and refits label fonts for a new bar width.
 */
package app.games;

import app.widgets.ScaledLabel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import com.pelmelin.MainGame;

public class BottomBar extends Group {
    MainGame game = (MainGame) Gdx.app.getApplicationListener();
    /**
     * Action sent on click; an empty string means the button does nothing.
     */
    String pendingAction;
    public ClickListener clickListener;
    float sideWidth;
    float buttonAreaWidth;
    Image background;
    ScaledLabel suitLabel;
    public Button actionButton;
    public Image arrowHint;
    ScaledLabel actionLabel;
    public CardPanel chipPanel;
    boolean mirrored;
    public ScaledLabel countLabel;
    public ScaledLabel titleLabel;
    public BottomBar(float w, float h, boolean mirror){
        mirrored = mirror;
        pendingAction = "";
        setBounds(0,0,w,h);
        // A quarter of the screen width, capped at 18% of the screen height: width 800 and height
        // 600 give 200, capped to 0.9 * 600 / 5 = 108.
        sideWidth = game.getController().getWidth() / 240f * 60f;
        if(sideWidth*5>game.getController().getHeight()*0.9f)sideWidth = game.getController().getHeight()*0.9f/5f;
        // The rest holds the label, button and panel, all laid out as fractions of it.
        buttonAreaWidth = w-sideWidth;
        background = new Image(game.getController().getAtlas8888().createPatch("bottom_game_bar"));
        background.setSize(w,h);
        addActor(background);

        suitLabel = new ScaledLabel(game.getLocalization().get("Pick suit"),game.getController().getWhiteStyle(),0.35f, Touchable.disabled,buttonAreaWidth*0.5f,h,
                Align.center,0f,0f);
        // Shrinks the font by width / minWidth so the text fits: width 100 and minWidth 125 turn a
        // font scale of 0.35 into 0.28.
        if(suitLabel.getMinWidth()>suitLabel.getWidth()){
            suitLabel.setFontScale(suitLabel.getFontScaleX() * suitLabel.getWidth()/suitLabel.getMinWidth());
        }
        addActor(suitLabel);
        actionButton = new Button(new NinePatchDrawable(game.getController().getAtlas4444().createPatch("title_button")),
                new NinePatchDrawable(game.getController().getAtlas4444().createPatch("title_button_press")));
        actionButton.setBounds(buttonAreaWidth * 0.02f, h * 0.05f, buttonAreaWidth * 0.45f, h * 0.8f);
        addActor(actionButton);

        arrowHint = new Image(game.getController().getAtlas4444().findRegion("arrow_hint"));
        // Height is 40% of the screen height, with width scaled by the region's aspect ratio.
        arrowHint.setSize(game.getController().getHeight() * 0.4f * arrowHint.getWidth()/arrowHint.getHeight(),
                game.getController().getHeight() * 0.4f);
        // y equal to the bar height puts the hint just above the bar, centred over the button.
        arrowHint.setPosition(actionButton.getX()+ (actionButton.getWidth() -arrowHint.getWidth())*0.5f,getHeight());
        arrowHint.setVisible(false);
        addActor(arrowHint);
        chipPanel = new CardPanel(buttonAreaWidth*0.45f,h*0.8f, w-buttonAreaWidth*0.47f, h * 0.05f);
        addActor(chipPanel);

        // Mirrored, the prompt and button move to the right, the panel to the left, and the arrow
        // points right.
        if(mirror){
            suitLabel.setX(w-buttonAreaWidth*0.5f);
            actionButton.setX(w - buttonAreaWidth * 0.47f);
            chipPanel.setX(buttonAreaWidth * 0.02f);
            arrowHint.setDrawable(new TextureRegionDrawable(game.getController().getAtlas4444().findRegion("arrow_hint_right")));
            arrowHint.setPosition(actionButton.getX()+ (actionButton.getWidth() -arrowHint.getWidth())*0.5f,getHeight());
        }
        actionLabel = new ScaledLabel(game.getLocalization().get(""),game.getController().getWhiteStyle(),0.35f,Touchable.disabled,actionButton.getWidth(),actionButton.getHeight(),
                Align.center,actionButton.getX(),actionButton.getY());

        if(actionLabel.getMinWidth()>actionLabel.getWidth()){
            actionLabel.setFontScale(actionLabel.getFontScaleX() * actionLabel.getWidth()/actionLabel.getMinWidth());
        }
        addActor(actionLabel);

        clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Nothing is sent while no action is pending, e.g. after reset or during the suit
                // prompt.
                if(!pendingAction.isEmpty()){
                    if(pendingAction.equals("Ready")) game.gameScreen.controller.setReady(true);
                    if(game.getSoundAssets().soundOn){
                        game.getSoundAssets().button.play();
                    }

                    // The lower-cased name is the server command, e.g. "Ready" sends "ready".
                    game.getServerConnector().sendText(pendingAction.toLowerCase());
                    // reset clears pendingAction, so a second click before the next showAction
                    // sends nothing.
                    reset();
                }
            }
        };
        actionButton.addListener(clickListener);
        // Capture phase runs before the button's own listeners and greys the label for the whole
        // press; touchDown returns true so touchUp arrives to restore white.
        actionButton.addCaptureListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                actionLabel.setStyle(game.getController().getGraySecondaryStyle());
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                actionLabel.setStyle(game.getController().getWhiteStyle());
            }
        });

        // Placeholder text; showCount sets the real value and makes it visible.
        countLabel = new ScaledLabel("101",game.getController().getYellowStyle(),0.24f,Touchable.disabled,h*0.8f,h*0.8f,
                Align.right,w*0.5f+h*0.16000001f,h*0.040000003f);
        countLabel.setVisible(false);
        addActor(countLabel);
    }

    public void reset(){
        pendingAction = "";
        suitLabel.setVisible(false);
        actionLabel.setVisible(false);
        actionButton.setVisible(false);
    }

    public void resize(float width){
        buttonAreaWidth = width-sideWidth;
        setWidth(width);
        background.setWidth(width);
        suitLabel.setWidth(buttonAreaWidth*0.5f);
        // Font goes back to the zoom-based scale before the fit check, so a shrink from an earlier
        // width doesn't compound.
        suitLabel.setFontScale(game.getController().getZoom()*0.35f);
        if(suitLabel.getMinWidth()>suitLabel.getWidth()){
            suitLabel.setFontScale(suitLabel.getFontScaleX() * suitLabel.getWidth()/suitLabel.getMinWidth());
        }
        suitLabel.setAlignment(Align.center);
        actionButton.setWidth(buttonAreaWidth * 0.45f);
        actionButton.setX(buttonAreaWidth * 0.02f);
        arrowHint.setX(actionButton.getX() + (actionButton.getWidth() - arrowHint.getWidth())*0.5f);
        chipPanel.relayout(buttonAreaWidth*0.45f,width-buttonAreaWidth*0.47f);
        countLabel.setX(width*0.5f+getHeight()*0.16000001f);
        if(mirrored){
            suitLabel.setX(width-buttonAreaWidth*0.5f);
            actionButton.setX(width - buttonAreaWidth * 0.47f);
            chipPanel.setX(buttonAreaWidth * 0.02f);
            arrowHint.setX(actionButton.getX() + (actionButton.getWidth() - arrowHint.getWidth())*0.5f);
            // Mirrored, the count sits near the left edge instead of at the bar's middle.
            countLabel.setX(getHeight()*0.16000001f);
        }
        actionLabel.setWidth(actionButton.getWidth());
        actionLabel.setFontScale(game.getController().getZoom()*0.35f);
        if(actionLabel.getMinWidth()>actionLabel.getWidth()){
            actionLabel.setFontScale(actionLabel.getFontScaleX() * actionLabel.getWidth()/actionLabel.getMinWidth());
        }
        actionLabel.setAlignment(Align.center);
        actionLabel.setX(actionButton.getX());
    }

    public void showAction(String action){
        pendingAction = action;
        suitLabel.setVisible(false);
        // Text is the localized action name; it is refitted below because the new text may be
        // wider.
        actionLabel.setText(game.getLocalization().get(action));
        actionLabel.setFontScale(game.getController().getZoom()*0.35f);
        if(actionLabel.getMinWidth()>actionLabel.getWidth()){
            actionLabel.setFontScale(actionLabel.getFontScaleX() * actionLabel.getWidth()/actionLabel.getMinWidth());
        }
        actionButton.setVisible(true);
        actionLabel.setVisible(true);
    }

    public void showSuitPrompt(){
        pendingAction = "";
        actionLabel.setVisible(false);
        actionButton.setVisible(false);
        suitLabel.setVisible(true);
    }

    public void showCount(int count){
        // A count of 101 shows in white, any other count in yellow.
        if(count==101){
            countLabel.setStyle(game.getController().getWhiteStyle());
        } else {
            countLabel.setStyle(game.getController().getYellowStyle());
        }
        countLabel.setText(""+count);
        countLabel.setVisible(true);
    }
}
