package app.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * The game's spare widget group (MainGame.gameWidget): SplashScreen creates it and nothing else
 * uses it yet.
 */
public class GameWidget extends Group {
}
