/*
 * Opens Rules, then News, from the main menu and checks the WebView each one shows: the URL loaded
 * from the test server, its size after a resize, that leaving hides it, and that only News sends
 * news_readed, exactly once.
 */
package com.pelmelin.uiscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import devicestub.ShadowGdxGLES20;
import testsupport.GameRun;

/** J22: the news and rules pages in the platform's web view over the game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGdxGLES20.class)
public class NewsJobsTest {

    /**
     * Depth-first: a view is added before its children, so later siblings and their subtrees come
     * after it.
     */
    static void webViews(View v, List<WebView> out) {
        if (v instanceof WebView) out.add((WebView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), out);
    }

    static WebView lastWebView(GameRun run) {
        List<WebView> all = new ArrayList<>();
        webViews(run.controller.get().getWindow().getDecorView(), all);
        // The WebView last in that order, or null when the window holds none.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void rulesAndNewsPagesShownResizedHiddenAndNewsMarkedRead() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            // Nothing in the code sets the unread flag; it is set here as the news being unread.
            run.game.getServerConnector().newsUnread = true;
            run.frames(2);
            run.openMenuEntry("Rules", NewsAndRulesScreen.class);
            WebView rules = lastWebView(run);
            assertTrue(shadowOf(rules).getLastLoadedUrl().startsWith(run.server.httpUrl() + "/help/en.html?"));
            assertEquals(View.VISIBLE, rules.getVisibility());
            // The surface opens at 480x800, so the page fills the height less what the controller
            // reserves.
            assertEquals((int) (800 - run.game.getController().getReservedHeight()), rules.getLayoutParams().height);

            // Turned to landscape: the next frame must give width 800 and height 480 less the
            // reserved part.
            run.surface.resize(800, 480);
            run.frame();
            assertEquals(800, rules.getLayoutParams().width);
            assertEquals((int) (480 - run.game.getController().getReservedHeight()), rules.getLayoutParams().height);
            assertEquals(View.VISIBLE, rules.getVisibility());
            run.surface.resize(480, 800);
            run.tap("Profile");
            // Leaving keeps the view but makes it INVISIBLE, and opening Rules must not have
            // marked the news read.
            assertEquals(View.INVISIBLE, rules.getVisibility());
            assertFalse(run.server.received().stream().anyMatch(r -> r.name().equals("news_readed")));

            run.openMenuEntry("News", NewsAndRulesScreen.class);
            WebView news = lastWebView(run);
            assertTrue(shadowOf(news).getLastLoadedUrl().startsWith(run.server.httpUrl() + "/news/en.html?"));
            assertEquals(View.VISIBLE, news.getVisibility());
            // Runs frames until the server gets news_readed, then checks that it came only once.
            run.sent("news_readed");
            assertEquals(1, run.count("news_readed"));
        }
    }
}
