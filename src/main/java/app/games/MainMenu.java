/*
 * Shows a four-button main menu centred on screen over a square backdrop. The constructor builds
 * the backdrop first because createMenuButton sizes every button from its width, then places the
 * buttons in a two-by-two grid. resize later recentres the backdrop and moves the buttons to the
 * same fractional spots without changing any size. A button press plays the click sound when sound
 * is on, sends the button's index to the server under the "s" command, and takes the whole menu
 * off the stage.
 */
package app.games;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import org.json.JSONException;
import org.json.JSONObject;

public class MainMenu extends Group {
    
    /**
     * Taken from the running application listener; it supplies the controller, sounds, server
     * connector and game screen used throughout.
     */
    com.pelmelin.MainGame app;
    Image background;
    Button searchButton, createButton, privateButton, profileButton;
    
    public void resize(float newWidth, float newHeight) {
        setBounds(0, 0, newWidth, newHeight);
        background.setPosition((getWidth() - background.getWidth())*0.5f, (getHeight() - background.getHeight())*0.5f);
        // Columns and rows sit at 0.15 and 0.55 of the backdrop, and buttons are 0.3 of its width,
        // so the margins are 0.15 and the gap is 0.1. With a 400-wide backdrop, 120-wide buttons
        // sit at x offsets 60 and 220, ending at 340.
        searchButton.setPosition(background.getX() + background.getWidth()*0.55f, background.getY()+background.getHeight()*0.15f);
        createButton.setPosition(background.getX() + background.getWidth()*0.15f, background.getY()+background.getHeight()*0.15f);
        privateButton.setPosition(background.getX() + background.getWidth()*0.55f, background.getY()+background.getHeight()*0.55f);
        profileButton.setPosition(background.getX() + background.getWidth()*0.15f, background.getY()+background.getHeight()*0.55f);
    }
    
    public MainMenu() {
        super();
        app = (com.pelmelin.MainGame)Gdx.app.getApplicationListener();
        setBounds(0, 0, app.getController().getWidth(), app.getController().getHeight());

        background = new Image(app.getController().getAtlas8888().findRegion("overlay_password"));
        // The square side is 80% of the controller's getOriginY value, used for both width and
        // height.
        background.setSize(app.getController().getOriginY() * 0.8f, app.getController().getOriginY() * 0.8f);
        background.setPosition((getWidth() - background.getWidth())*0.5f, (getHeight() - background.getHeight())*0.5f);
        addActor(background);

        // Indices 0 to 3 are sent to the server as the choice. Because scene2d y grows upward, the
        // bottom row holds create (left) and search (right), and the top row holds profile (left)
        // and private (right).
        searchButton = createMenuButton(0, "btn_search_games_press");
        searchButton.setPosition(background.getX() + background.getWidth()*0.55f, background.getY()+background.getHeight()*0.15f);
        addActor(searchButton);
        createButton = createMenuButton(1, "btn_create_game_press");
        createButton.setPosition(background.getX() + background.getWidth()*0.15f, background.getY()+background.getHeight()*0.15f);
        addActor(createButton);
        privateButton = createMenuButton(2, "btn_private_games_press");
        privateButton.setPosition(background.getX() + background.getWidth()*0.55f, background.getY()+background.getHeight()*0.55f);
        addActor(privateButton);
        profileButton = createMenuButton(3, "btn_profile_press");
        profileButton.setPosition(background.getX() + background.getWidth()*0.15f, background.getY()+background.getHeight()*0.55f);
        addActor(profileButton);
    }
    
    public Button createMenuButton(final int id, String icon) {
        Button button = new Button(new NinePatchDrawable(app.getController().getAtlas4444().createPatch("title_button")),
                new NinePatchDrawable(app.getController().getAtlas4444().createPatch("title_button_press_select_color")));
        // Both sides use the backdrop width, so the button is square.
        button.setSize(background.getWidth()*0.3f, background.getWidth()*0.3f);
        
        Image img = new Image(app.getController().getAtlas4444().findRegion(icon));
        // The icon is 80% of the button side, centred by splitting the leftover 20% evenly. Using
        // the width in the vertical term works because the button is square.
        img.setBounds((button.getWidth() - button.getWidth()*0.8f)*0.5f, (button.getHeight() - button.getWidth()*0.8f)*0.5f, button.getWidth()*0.8f, button.getWidth()*0.8f);
        button.addActor(img);

        button.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(app.getSoundAssets().soundOn) app.getSoundAssets().button.play();
                JSONObject json = new JSONObject();
                try {
                    json.put("s", id);
                    // If put throws, send is skipped, but the menu still closes below.
                    app.getServerConnector().send("s", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This resolves to the menu's own remove, since ClickListener has no such method,
                // so the whole menu detaches from its parent after one press.
                remove();
                app.gameScreen.chatWindow = null;
            }
        });
        return button;
    }
    
}
