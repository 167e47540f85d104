/*
 * Runs the game from launch under Robolectric against a login server, pumping frames for up to 30
 * seconds and printing a description each time the shown screen changes. It passes as soon as the
 * main menu is reached and otherwise fails with the last description.
 */
import com.badlogic.gdx.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestub.ShadowGdxGLES20;
import testsupport.GameRun;

/**
 * The start command (README): the stand-in server, the game from its launcher under Robolectric,
 * signed in through the stand-in Google account; prints each screen reached with its texts.
 * Run with: mvn -B -q test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGdxGLES20.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        // try-with-resources closes the run whether the test returns or throws.
        try (GameRun run = new GameRun(GameRun.loginServer()).launch(null)) {
            Screen shown = null;
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) {
                run.frame();
                // Screens are compared by identity, so only a newly shown screen object is
                // printed.
                if (run.game.getScreen() != shown) {
                    shown = run.game.getScreen();
                    System.out.println("[screen] " + run.describe());
                    if (shown instanceof com.pelmelin.uiscreens.MainMenuScreen) return;
                }
            }
            throw new AssertionError("the main menu was not reached: " + run.describe());
        }
    }
}
