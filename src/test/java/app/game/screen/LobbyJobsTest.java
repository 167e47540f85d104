/*
 * Drives the lobby screens from the main menu under Robolectric and checks both the requests the
 * client sends and the rows and labels it shows. Tests push server lines and await requests
 * through GameRun. rows keeps only the visible names found in TABLES, so other labels never
 * disturb the order checks. in and find look up labels by exact text inside a group, and region
 * names the atlas region an image shows. drag moves a finger sideways from an actor's centre,
 * which the filter and create screens use for their bet sliders.
 */
package app.game.screen;

import static org.junit.Assert.*;

import android.content.DialogInterface;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.screens.ShopScreen;
import devicestub.ShadowGdxGLES20;
import testsupport.GameRun;

/** The lobby jobs J4-J9 from the main menu's bottom bar, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGdxGLES20.class)
public class LobbyJobsTest {
    /**
     * The bet levels, pushed by serverBets before any screen that needs 10 000 as its top bet.
     */
    static final String BETS = "bets{\"bets\":[100,250,500,1000,2500,5000,10000]}";
    /**
     * Every table name any test pushes; a visible label counts as a row only if it is one of
     * these.
     */
    static final Set<String> TABLES = Set.of("Plain", "Crowned", "Gold", "Full", "Secret", "Newer", "Locked");

    /** J4: lookup_start with the filter; gl/g/gd fill, reorder (crowned first), hide full tables, remove; lookup_stop on leave. */
    @Test
    public void openGamesListFollowsTheServerAndStopsOnLeave() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            run.tap("Opened");
            run.untilScreen(LobbyScreen.class, 5000);
            JSONObject sent = new JSONObject(run.server.await("lookup_start", 5000).json());
            // With no saved filter, the open list asks for non-private tables with 2 to 6 players.
            assertEquals("[false]", sent.get("pr").toString());
            assertEquals("[2,3,4,5,6]", sent.get("players").toString());
            // Of these five tables, Full has cp equal to p (2 of 2) and Secret is private, so
            // neither is shown; the other three are expected with Crowned first.
            run.server.push("gl{\"g\":[{\"id\":2,\"name\":\"Crowned\",\"p\":3,\"cp\":1,\"pc\":2},{\"id\":6,\"name\":\"Gold\",\"p\":3,\"pc\":1},"
                    + "{\"id\":1,\"name\":\"Plain\",\"p\":4,\"cp\":1,\"bet\":100},{\"id\":3,\"name\":\"Full\",\"p\":2,\"cp\":2},"
                    + "{\"id\":4,\"name\":\"Secret\",\"pr\":true,\"p\":2}]}");
            assertRows(run, "Crowned", "Gold", "Plain");
            run.server.push("g{\"id\":5,\"name\":\"Newer\",\"p\":2,\"cp\":1,\"pc\":1}");
            assertRows(run, "Crowned", "Gold", "Newer", "Plain");
            // Plain's update fills it (cp 4 of p 4), which hides it, and gd removes Crowned by id,
            // leaving Gold and Newer.
            run.server.push("g{\"id\":1,\"name\":\"Plain\",\"p\":4,\"cp\":4}");
            run.server.push("gd{\"id\":2}");
            assertRows(run, "Gold", "Newer");
            // Clearing the received requests first makes the await below match only a lookup_stop
            // sent on leaving.
            run.server.clear();
            run.tap("Profile");
            run.server.await("lookup_stop", 5000);
        }
    }

    /** J5: the filter screen's toggles and bet range are saved and sent by the lobby's next lookup_start. */
    @Test
    public void filtersAreSavedAndSentByTheLookup() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            serverBets(run);
            run.tap("Opened");
            run.untilScreen(LobbyScreen.class, 5000);
            run.server.await("lookup_start", 5000);
            run.tap("Filters settings");
            run.untilScreen(GameSettingsScreen.class, 5000);
            assertTrue(run.until(() -> run.texts().contains("10 000"), 5000));
            GameSettingsScreen s = (GameSettingsScreen) run.game.getScreen();
            // Tapping "2" turns two players off, which is why the sent players list starts at 3.
            run.tap(in(s.contentGroup, "2"));
            // 36 is turned off, leaving 52 as the only deck.
            run.tap(in(s.contentGroup, "36"));
            run.tap(in(s.contentGroup, "52")); // the last deck left on stays on
            run.tap(((Group) s.contentGroup.getChild(1)).getChild(4)); // fast speed off
            Actor left = rollers(s.cardPanel).get(0);
            drag(run, left, left.getX() + 120); // snaps up to the next bet level
            // The lookup_stop from leaving the lobby is consumed and the log cleared, so the
            // lookup_start awaited next is the one sent on return.
            run.server.await("lookup_stop", 5000);
            run.server.clear();
            run.game.stage.keyDown(Input.Keys.BACK);
            run.untilScreen(LobbyScreen.class, 5000);
            JSONObject sent = new JSONObject(run.server.await("lookup_start", 5000).json());
            // The payload is compared as a string, so the keys must also come in this order; hand
            // stays at 4, 5, 6, and betMin 500 comes from the roller drag.
            assertEquals("{\"pr\":[false],\"players\":[3,4,5,6],\"deck\":[52],\"hand\":[4,5,6],\"betMin\":500,\"betMax\":10000,\"fast\":[false]}",
                    sent.toString());
            // The lobby then shows the same bet range and player counts as text.
            assertTrue(run.texts().containsAll(List.of("500 - 10 000", "3,4,5,6")));
        }
    }

    /** J6: a row of the open games opens the table and sends join {id}. */
    @Test
    public void openGameRowJoins() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            run.tap("Opened");
            run.untilScreen(LobbyScreen.class, 5000);
            run.server.await("lookup_start", 5000);
            run.server.push("gl{\"g\":[{\"id\":11,\"name\":\"Plain\",\"p\":4,\"cp\":1,\"bet\":100}]}");
            assertRows(run, "Plain");
            // Tapping the row's name opens the game screen and sends join with the row's id, 11.
            run.tap("Plain");
            run.untilScreen(GameScreen.class, 5000);
            assertEquals("{\"id\":11}", run.server.await("join", 5000).json());
        }
    }

    /** J7: the chosen options and a PIN from the keypad go out in create {...}, and the table opens. */
    @Test
    public void createPrivateGame() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            CreateGameScreen s = toCreate(run);
            // contentGroup's first three children are the players, deck and hand options, and each
            // tap picks the labelled value.
            run.tap(in((Group) s.contentGroup.getChild(0), "3"));
            run.tap(in((Group) s.contentGroup.getChild(1), "52"));
            run.tap(in((Group) s.contentGroup.getChild(2), "6"));
            run.tap("Private game");
            run.touch(in(s.passwordPanel, "1"));
            run.touch(in(s.passwordPanel, "2"));
            run.touch(in(s.passwordPanel, "OK"));
            // After 1, 2 and OK on the keypad, the PIN is shown as "Password: 12".
            assertTrue(run.texts().contains("Password: 12"));
            run.tap("Create");
            run.untilScreen(GameScreen.class, 5000);
            // The bet is left at 100, the lowest pushed level; fast is false and the PIN goes as a
            // string.
            assertEquals("{\"bet\":100,\"players\":3,\"deck\":52,\"hand\":6,\"fast\":false,\"password\":\"12\"}",
                    run.server.await("create", 5000).json());
        }
    }

    /** J7's checks: a cancelled PIN clears private; a bet above the credits offers the shop and creates nothing. */
    @Test
    public void createRejectsCancelledPinAndBetAboveCredits() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            CreateGameScreen s = toCreate(run);
            run.tap("Private game");
            // OK with no digits entered cancels the PIN, so the checkbox shows its unchecked
            // region and the settings are not private.
            run.touch(in(s.passwordPanel, "OK")); // no digits: cancel
            assertEquals("button_checkbox", region(run.game.stage.getRoot().findActor("isPrivateCheckBox")));
            assertFalse(run.game.getGameSettings().isPrivate());
            // A 10 000 px drag runs past the slider's end, and the label shows the top level.
            drag(run, s.sliderHandle, 10000); // the top bet, above the 1 500 credits
            assertEquals("10 000", s.betValueLabel.getText().toString());
            run.tap("Create");
            // Taking the positive button of the dialog that follows leads to the shop, and no
            // create request is ever sent.
            run.clickDialogButton(DialogInterface.BUTTON_POSITIVE, null);
            run.untilScreen(ShopScreen.class, 5000);
            assertTrue(run.server.received().stream().noneMatch(r -> r.name().equals("create")));
        }
    }

    /** J8: lookup_start {pr:[true]}, private rows with a lock, a PIN through the keypad joins with join {id, password}. */
    @Test
    public void privateGameJoinsWithPin() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            run.tap("Private");
            run.untilScreen(PrivateGamesScreen.class, 5000);
            // The private list asks only for private tables: the payload holds pr alone.
            assertEquals("{\"pr\":[true]}", run.server.await("lookup_start", 5000).json());
            // Only Locked is private, so the Plain entry is not listed here.
            run.server.push("gl{\"g\":[{\"id\":21,\"name\":\"Locked\",\"pr\":true,\"p\":2,\"cp\":1},{\"id\":22,\"name\":\"Plain\",\"p\":2}]}");
            assertRows(run, "Locked");
            PrivateGamesScreen s = (PrivateGamesScreen) run.game.getScreen();
            // The first row's images include the lock icon.
            assertTrue(regions((Group) s.gamesList.getChild(0)).contains("game_icon_lock"));
            run.tap("Locked");
            // No confirm tap is needed: after the fourth digit, join goes out with id 21 and the
            // PIN 4271.
            for (String digit : new String[] {"4", "2", "7", "1"}) run.touch(in(s.joinPanel, digit)); // the 4th digit submits
            run.untilScreen(GameScreen.class, 5000);
            assertEquals("{\"id\":21,\"password\":\"4271\"}", run.server.await("join", 5000).json());
        }
    }

    /** J9: the header's server icon lists the servers; the current one changes nothing, another is connected and looked up. */
    @Test
    public void headerServerIconSwitchesServer() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            run.tap("Opened");
            run.untilScreen(LobbyScreen.class, 5000);
            LobbyScreen s = (LobbyScreen) run.game.getScreen();
            // Waiting until the icon is visible makes the tap below hit it.
            assertTrue(run.until(() -> s.gamesPanel.icon.isVisible(), 5000));
            run.server.await("lookup_start", 5000);
            run.server.clear();
            run.tap(s.gamesPanel.icon);
            run.tap("Server 1"); // the current server: the dialog closes, no reconnect
            assertFalse(run.texts().contains("Server 2"));
            // until returning false means no c request arrived within 2 s, so choosing the current
            // server did not reconnect.
            assertFalse(run.until(() -> run.count("c") > 0, 2000));
            run.tap(s.gamesPanel.icon);
            run.tap("Server 2");
            // The c request goes to server s2, and the lookup_start that follows is sent there as
            // well.
            assertEquals("s2", run.server.await("c", 5000).server());
            assertEquals("s2", run.sent("lookup_start").server()); // after the login on s2
            // The icon's name switches to the s2 image path.
            assertTrue(run.until(() -> s.gamesPanel.icon.getName().endsWith("/servers/s2.png"), 5000));
        }
    }

    /** The server's bet levels, 100 to 10 000 (pushed: the connector may keep levels from before, and then asks for none). */
    static void serverBets(GameRun run) {
        run.server.push(BETS);
        // Waits until the settings have taken the levels, seen as a max bet of 10 000.
        assertTrue(run.until(() -> run.game.getGameSettings().getMaxBet() == 10000, 5000));
    }

    static CreateGameScreen toCreate(GameRun run) {
        serverBets(run);
        run.tap("Create game");
        run.untilScreen(CreateGameScreen.class, 5000);
        // The "10 000" label confirms that the create screen shows the pushed levels.
        assertTrue(run.until(() -> run.texts().contains("10 000"), 5000));
        return (CreateGameScreen) run.game.getScreen();
    }

    static void assertRows(GameRun run, String... names) {
        List<String> want = List.of(names);
        // until's result is ignored; the assertEquals after it fails showing the rows actually on
        // screen if they never match.
        run.until(() -> rows(run).equals(want), 5000);
        assertEquals(want, rows(run));
    }

    /** The table names shown, top to bottom. */
    static List<String> rows(GameRun run) {
        // Keeps the order of run.texts, which the tests treat as top to bottom.
        return run.texts().stream().filter(TABLES::contains).collect(Collectors.toList());
    }

    /** The atlas region an image shows, else null. */
    static String region(Actor a) {
        // Anything other than an image with a TextureRegionDrawable gives null.
        if (!(a instanceof Image) || !(((Image) a).getDrawable() instanceof TextureRegionDrawable)) return null;
        Object r = ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion();
        // Only atlas regions carry a name; a plain TextureRegion gives null.
        return r instanceof TextureAtlas.AtlasRegion ? ((TextureAtlas.AtlasRegion) r).name : null;
    }

    static List<String> regions(Group g) {
        List<String> out = new ArrayList<>();
        // Nulls are kept, one entry per child, so positions match the children.
        for (Actor a : g.getChildren()) out.add(region(a));
        return out;
    }

    /** BetSlider's rollers, left first. */
    static List<Actor> rollers(Group slider) {
        List<Actor> r = new ArrayList<>();
        // Rollers are found by their atlas region, then sorted by x, so index 0 is the leftmost.
        for (Actor a : slider.getChildren()) if ("roller_in_square".equals(region(a))) r.add(a);
        r.sort((a, b) -> Float.compare(a.getX(), b.getX()));
        return r;
    }

    static Actor in(Group g, String text) {
        Actor a = find(g, text);
        // Fails with the group in the message instead of returning null, so a missing label stops
        // the test where it was looked for.
        if (a == null) throw new AssertionError("no \"" + text + "\" in " + g);
        return a;
    }

    static Actor find(Group g, String text) {
        // Depth first in child order: each child is checked as a label before its own children are
        // searched, and the first exact match wins.
        for (Actor a : g.getChildren()) {
            if (a instanceof Label && text.equals(((Label) a).getText().toString())) return a;
            Actor f = a instanceof Group ? find((Group) a, text) : null;
            if (f != null) return f;
        }
        return null;
    }

    /** A finger through the device's input from the actor's centre across to x toX. */
    static void drag(GameRun run, Actor a, float toX) {
        Vector2 c = GameRun.centre(a);
        // The target x is toX plus half the width, so the actor's left edge ends at toX if it
        // follows the finger; left.getX() + 120, for example, moves it 120 px right in a single
        // step.
        run.drag(c, new Vector2(toX + a.getWidth() / 2, c.y), 1);
    }
}
