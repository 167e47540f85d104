/*
 * Walks the main menu. Each entry is tapped and must open its screen, with the Profile tab leading
 * back every time, and then the bottom bar's tabs must switch screens.
 */
package com.pelmelin.uiscreens;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Screen;
import com.pelmelin.MainGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game.screen.CreateGameScreen;
import app.game.screen.LobbyScreen;
import app.game.screen.PrivateGamesScreen;
import devicestub.ShadowGdxGLES20;
import testsupport.GameRun;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGdxGLES20.class)
public class MainMenuJobsTest {

    /** J3: every menu entry opens its screen, the Profile tab comes back; the bar's tabs switch screens. */
    @Test
    public void menuEntriesAndTabsOpenTheirScreens() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            MainGame g = run.game;
            // Each row pairs a visible label with the screen field it must open; News and Rules
            // share newsScreen and differ only by its type.
            Object[][] entries = {{"Friends", g.friendsScreen}, {"Hall", g.leaderboardScreen},
                    {"Leaderboard", g.leaderboardScreen2}, {"Tour", g.tourScreen}, {"Achievements", g.achievementsScreen},
                    {"Notifications", g.notificationScreen}, {"Credits", g.creditsScreen}, {"Premium", g.premiumScreen},
                    {"Shop", g.shopScreen}, {"Settings", g.settingsScreen}, {"News", g.newsScreen}, {"Rules", g.newsScreen},
                    {"More games", g.moreGamesScreen}};
            for (Object[] e : entries) {
                // tapShown scrolls the entry into view first, so an entry below the visible part
                // is reached as a user would reach it.
                run.tapShown(run.find((String) e[0]));
                assertEquals((String) e[0], e[1], g.getScreen());
                if (e[1] == g.newsScreen) assertEquals(e[0].equals("News") ? NewsAndRulesScreen.TYPE.NEWS : NewsAndRulesScreen.TYPE.RULES, g.newsScreen.type);
                // Back to the menu, so the next find searches the menu's entries and not this
                // screen's.
                run.tap("Profile");
                assertEquals((String) e[0], g.mainMenuScreen, g.getScreen());
            }
            Object[][] tabs = {{"Opened", LobbyScreen.class}, {"Private", PrivateGamesScreen.class},
                    {"Create game", CreateGameScreen.class}, {"Profile", MainMenuScreen.class}};
            for (Object[] t : tabs) {
                run.tap((String) t[0]);
                // Checked by class rather than by field, and waited for, since a tab's screen may
                // appear some frames after the tap.
                run.untilScreen((Class<? extends Screen>) t[1], 3000);
            }
        }
    }
}
