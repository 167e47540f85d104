/*
 * Walks the social screens from the main menu: friends and user search, the hall and tournament
 * results, the paged leaderboard, gifts of collection cards, the tournament screen with its
 * countdown, and the list of other games. Small builders produce the JSON the StubServer sends:
 * friend rows, hall entries, leaderboard pages, and tour data with times relative to now. Tests
 * register replies with on() before the tap that sends the request, push unsolicited messages, and
 * check both what the stage shows and the JSON the client sent. pull drives a real drag on the
 * leaderboard's ScrollPane to make it page.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import devicestub.ShadowGdxGLES20;
import testsupport.GameRun;

/** The social jobs J17-J21, each from the main menu as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGdxGLES20.class)
public class SocialJobsTest {

    /**
     * One friend entry as JSON. Only the id and name vary, and rows are later matched by id.
     */
    static String user(long id, String name) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"avatar\":null,\"score\":5,\"pw\":0,\"type\":\"FRIEND\"}";
    }

    /** Taps the field, types the text and presses Enter, as the on-screen keyboard does. */
    static void typeAndEnter(GameRun run, Actor field, String text) {
        run.tap(field);
        for (char c : text.toCharArray()) run.game.stage.keyTyped(c);
        run.game.stage.keyDown(Input.Keys.ENTER);
        run.frame();
    }

    /** J17: friend_list rows, fl_update/fl_delete change them; search sends users_find only for non-blank text. */
    @Test
    public void friendsListUpdatesAndUserSearch() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            // The reply is registered before the Friends tap, so the request sent when the screen
            // opens gets it.
            run.server.on("friend_list", "fl_update{\"users\":[" + user(11, "Ann") + "," + user(12, "Bob") + "]}");
            run.frames(2);
            run.tap("Friends");
            run.untilScreen(FriendsScreen.class, 5000);
            run.server.await("friend_list", 5000);
            assertTrue(run.describe(), run.until(() -> run.texts().containsAll(List.of("Ann", "Bob")), 5000));

            // Rows are keyed by id: id 12 is renamed from Bob to Bobby in place and id 13 is
            // added, while Ann stays until fl_delete names her id.
            run.server.push("fl_update{\"users\":[" + user(12, "Bobby") + "," + user(13, "Cid") + "]}");
            assertTrue(run.describe(), run.until(() -> run.texts().containsAll(List.of("Bobby", "Cid")), 5000));
            assertFalse(run.texts().contains("Bob"));
            run.server.push("fl_delete{\"id\":11}");
            assertTrue(run.describe(), run.until(() -> !run.texts().contains("Ann"), 5000));

            run.tap(run.game.friendsScreen.searchButton);
            run.untilScreen(UserSearchScreen.class, 5000);
            // A name of only spaces sends nothing. The handler is registered after it, and the
            // count of 1 below shows that the blank search never went out.
            typeAndEnter(run, run.game.userSearchScreen.nameField.textField, "   ");
            run.server.on("users_find", "users_find_result{\"users\":[{\"id\":21,\"name\":\"Annette\",\"avatar\":null}]}");
            typeAndEnter(run, run.game.userSearchScreen.nameField.textField, "Ann");
            assertEquals("{\"name\":\"Ann\"}", run.server.await("users_find", 5000).json());
            assertEquals(1, run.count("users_find"));
            assertTrue(run.describe(), run.until(() -> run.texts().contains("Annette"), 5000));
        }
    }

    /**
     * One hall entry as JSON: the place and the user's id and name vary, and the rest is fixed.
     */
    static String hallItem(long place, long id, String name) {
        return "{\"place\":" + place + ",\"user\":{\"id\":" + id + ",\"name\":\"" + name + "\",\"avatar\":null,\"score\":9,\"count\":2}}";
    }

    /** The avatar square of a leaderboard row: the part of the row a tap opens the player from. */
    static Actor rowAvatar(GameRun run, String name) {
        // Finds the first child whose class is exactly Group, not a subclass, in the row that
        // holds the name's label; the test fails if the row has none.
        for (Actor a : run.find(name).getParent().getChildren()) if (a.getClass() == Group.class) return a;
        throw new AssertionError("no avatar on the row of " + name);
    }

    /** J18: the hall and the tournament results fill from hall/tour_hall; a row tap asks for the player. */
    @Test
    public void hallAndTourResultsFillAndARowOpensThePlayer() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            // The titles in desc and the lists in items share their keys, so "w" puts the title
            // Week champions above Zed and Yan.
            run.server.on("get_hall_gold", "hall{\"type\":\"gold\",\"desc\":{\"w\":{\"en\":\"Week champions\"}},\"items\":{\"w\":["
                    + hallItem(1, 31, "Zed") + "," + hallItem(2, 32, "Yan") + "]}}");
            run.frames(2);
            run.tap("Hall");
            run.untilScreen(LeaderboardScreen.class, 5000);
            assertTrue(run.describe(), run.until(() -> run.texts().containsAll(List.of("Week champions", "Zed", "Yan")), 5000));
            // Tapping a row's avatar asks for that user, here Yan with id 32.
            run.tap(rowAvatar(run, "Yan"));
            assertEquals("{\"id\":32}", run.server.await("get_user_info", 5000).json());

            run.server.clear();
            // Every date of this tour lies in the past, so the Tour screen shows it as Finished,
            // with a Results button.
            run.server.push("tour{\"data\":" + tour(-7200, -3600, -60, "s1") + ",\"status\":5,\"stage\":1}");
            run.game.stage.keyDown(Input.Keys.BACK);
            run.frames(2);
            run.tap("Tour");
            run.untilScreen(TourScreen.class, 5000);
            assertTrue(run.describe(), run.until(() -> run.texts().contains("Finished"), 5000));
            // Registered before the Results tap, which sends tour_get_hall_gold.
            run.server.on("tour_get_hall_gold", "tour_hall{\"type\":\"gold\",\"desc\":{\"t\":{\"en\":\"Cup\"}},\"items\":{\"t\":["
                    + hallItem(1, 33, "Xia") + "]}}");
            run.tap("Results");
            run.untilScreen(LeaderboardScreen3.class, 5000);
            assertTrue(run.describe(), run.until(() -> run.texts().containsAll(List.of("Cup", "Xia")), 5000));
            run.tap(rowAvatar(run, "Xia"));
            assertEquals("{\"id\":33}", run.server.await("get_user_info", 5000).json());
            // A list with no rows yet shows its title, and the lists after it still come.
            run.server.push("tour_hall{\"type\":\"gold\",\"desc\":{\"e\":{\"en\":\"Final\"},\"t\":{\"en\":\"Cup\"}},\"items\":{\"e\":[],\"t\":["
                    + hallItem(1, 33, "Xia") + "]}}");
            assertTrue(run.describe(), run.until(() -> run.texts().containsAll(List.of("Final", "Cup", "Xia")), 5000));
        }
    }

    /**
     * Builds an lb page of places from to to, inclusive. Place p has user id 100+p and name P+p,
     * so lbRows("down", 17, 19) gives P17 to P19 with ids 117 to 119.
     */
    static String lbRows(String kind, int from, int to) {
        StringBuilder sb = new StringBuilder("lb{\"type\":\"score\",\"kind\":\"" + kind + "\",\"rows\":[");
        for (int p = from; p <= to; p++)
            sb.append(p > from ? "," : "").append("{\"user_id\":").append(100 + p).append(",\"name\":\"P").append(p)
                    .append("\",\"avatar\":null,\"score\":1,\"count\":3,\"place\":").append(p).append('}');
        return sb.append("]}").toString();
    }

    /** J18: the paged leaderboard around the user, the top, the next page on a pull past the end, and back to the user. */
    @Test
    public void pagedLeaderboardAroundUserTopAndMore() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            run.server.on("s_lb_get_by_user", lbRows("user", 5, 20));
            run.server.on("s_lb_get_top", lbRows("top", 1, 16));
            run.server.on("s_lb_get_by_place_down", lbRows("down", 17, 19));
            run.frames(2);
            run.tap("Leaderboard");
            run.untilScreen(LeaderboardScreen2.class, 5000);
            // The first page is asked for around the user, by user_id 7, and holds places 5 to 20.
            assertEquals("{\"type\":\"score\",\"user_id\":7}", run.server.await("s_lb_get_by_user", 5000).json());
            assertTrue(run.describe(), run.until(() -> run.texts().containsAll(List.of("P5", "P20")), 5000));

            // Pull the list down past its top and let go: the places above come in above, in place order.
            run.server.on("s_lb_get_by_place_up", lbRows("up", 1, 4));
            // Pulling down at the top asks for the places above the first one shown, place 5; the
            // rows P1 to P4 that come back must go in above P5.
            pull(run, 1);
            assertEquals("{\"type\":\"score\",\"place\":5}", run.sent("s_lb_get_by_place_up").json());
            assertTrue(run.describe(), run.until(() -> run.texts().contains("P1"), 5000));
            List<String> places = new ArrayList<>(run.texts());
            // Only the P-names are kept, so the order of the list is the order of places on
            // screen.
            places.removeIf(t -> !t.matches("P\\d+"));
            assertEquals(List.of("P1", "P2", "P3", "P4", "P5", "P6"), places.subList(0, 6));

            // The Top control is the parent of the "Top" label. Tapping it swaps the list for the
            // top page, places 1 to 16, so P20 goes.
            run.tap(run.find("Top").getParent());
            assertEquals("{\"type\":\"score\"}", run.server.await("s_lb_get_top", 5000).json());
            assertTrue(run.describe(), run.until(() -> run.texts().contains("P1") && !run.texts().contains("P20"), 5000));

            // Pull the list up past its end and let go: the next places are asked for.
            pull(run, -1);
            assertEquals("{\"type\":\"score\",\"place\":16}", run.sent("s_lb_get_by_place_down").json());
            assertTrue(run.describe(), run.until(() -> run.texts().containsAll(List.of("P1", "P19")), 5000));

            // Back to my place: the rows around the user replace the top, the user's own among them.
            run.server.on("s_lb_get_by_user", lbRows("user", 8, 25));
            run.tap(run.find("Top").getParent());
            assertTrue(run.describe(), run.until(() -> run.texts().containsAll(List.of("P8", "P25")) && !run.texts().contains("P1"), 5000));
        }
    }

    /** A finger on the paged leaderboard, pulled 600 pixels down (1) or up (-1) and let go. */
    static void pull(GameRun run, int down) {
        // The finger starts 10 pixels inside the top edge for a pull down, or inside the bottom
        // edge for a pull up. The point is given in stage coordinates and turned into screen ones,
        // where y grows downward.
        ScrollPane pane = run.game.leaderboardScreen2.scrollPane;
        Vector2 p = pane.localToStageCoordinates(new Vector2(pane.getWidth() / 2, down > 0 ? pane.getHeight() - 10 : 10));
        run.game.stage.stageToScreenCoordinates(p);
        run.game.stage.touchDown((int) p.x, (int) p.y, 0, 0);
        // Thirty steps of 20 pixels, one frame each, so the scroll pane sees a drag that takes
        // time; the last step is 20 × 30 = 600 pixels, the point where the finger is lifted.
        for (int i = 1; i <= 30; i++) {
            run.game.stage.touchDragged((int) p.x, (int) p.y + 20 * i * down, 0);
            run.frame();
        }
        run.game.stage.touchUp((int) p.x, (int) p.y + 600 * down, 0, 0);
    }

    /** Tour data with its dates this many seconds from now (the screen reads the seconds as local time). */
    static String tour(int dta, int dts, int dtf, String server) {
        // The pattern writes a literal .000Z after the local time, so the times are local ones
        // labelled as UTC, which the screen reads back as local.
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
        long now = System.currentTimeMillis();
        // The offsets in seconds are multiplied by 1000L, so the millisecond sums are done in
        // long.
        return "{\"dta\":\"" + f.format(new java.util.Date(now + dta * 1000L)) + "\",\"dts\":\"" + f.format(new java.util.Date(now + dts * 1000L))
                + "\",\"dtf\":\"" + f.format(new java.util.Date(now + dtf * 1000L)) + "\",\"price\":100,\"server_id\":\"" + server
                + "\",\"start_stage\":2,\"wins_count\":1,\"name\":{\"en\":\"Spring cup\"},\"description\":{\"en\":\"Open to all\"},"
                + "\"params\":{\"hand\":4,\"deck\":36,\"fast\":false},\"rules\":{\"en\":\"Cup rules\"},\"reward\":{\"gold\":500,\"silver\":300,\"bronze\":100}}";
    }

    /** J19: the profile opens the gifts; a last card is kept, a duplicate goes as gift_coll_item. */
    @Test
    public void giftADuplicateCardFromTheProfile() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            run.server.on("friend_list", "fl_update{\"users\":[" + user(11, "Ann") + "]}");
            run.server.on("get_user_info", "user_info{\"id\":11,\"name\":\"Ann\",\"avatar\":null,\"score\":5}");
            // c1 is a shirt collection that holds item 49 twice and item 50 once; c2 is a smile
            // collection.
            run.server.on("get_user_coll", "user_coll{\"c1\":{\"ass\":{\"id\":\"shirt_classic\",\"name\":{\"en\":\"Classic\"}},"
                    + "\"group\":\"shirt\",\"items\":{\"49\":2,\"50\":1}},\"c2\":{\"ass\":{\"id\":\"smile_cat\",\"name\":{\"en\":\"Cat smiles\"}},"
                    + "\"group\":\"smile\",\"items\":{\"3\":2}}}");
            run.server.on("gift_coll_item", "gift_coll_item_success{}");
            run.frames(2);
            run.tap("Friends");
            assertTrue(run.describe(), run.until(() -> run.texts().contains("Ann"), 5000));
            run.tap("Ann");
            run.untilScreen(ProfileScreen.class, 5000);
            run.tap("Send a gift");
            run.untilScreen(GiftCollectionScreen.class, 5000);
            run.server.await("get_user_coll", 5000);
            assertTrue(run.describe(), run.until(() -> run.texts().containsAll(List.of("Classic", "Cat smiles")), 5000));

            run.tap("Cat smiles"); // no card dialog for a smile collection
            // No card actor is made for item 3 of the smile collection.
            assertNull(run.game.stage.getRoot().findActor("c03"));

            run.tap("Classic");
            run.touch(run.game.stage.getRoot().findActor("c50")); // GiftDialog reads Gdx.input's position
            // Item 50 has only one copy, so the gift is refused with a toast and nothing is sent.
            assertTrue(run.until(() -> "Your last copy can't be given".equals(ShadowToast.getTextOfLatestToast()), 3000));
            assertFalse(run.server.received().stream().anyMatch(r -> r.name().equals("gift_coll_item")));
            // Item 49 has two copies, so it goes as gift_coll_item with the collection id, the
            // item id and Ann's id 11, and the profile comes back.
            run.touch(run.game.stage.getRoot().findActor("c49"));
            assertEquals("{\"coll_id\":\"shirt_classic\",\"item_id\":49,\"to_id\":11}", run.server.await("gift_coll_item", 5000).json());
            run.untilScreen(ProfileScreen.class, 5000);
        }
    }

    /** J20: tour data and status, the countdown, rules, register, play on this server. */
    @Test
    public void tourRegisterRulesCountdownAndPlayHere() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            // Registration opened a minute ago, the start is a minute away and the finish an hour
            // away.
            String data = tour(-60, 60, 3600, "s1");
            run.server.push("tour{\"data\":" + data + ",\"status\":1,\"stage\":2}");
            run.server.on("tour_register", "tour{\"data\":" + data + ",\"status\":2,\"stage\":2}");
            run.frames(2);
            run.tap("Tour");
            run.untilScreen(TourScreen.class, 5000);
            assertTrue(run.describe(), run.until(() -> run.texts().containsAll(List.of("Spring cup", "Registration in progress", "The tournament starts in")), 5000));
            // The countdown label must change within 3 seconds, which shows that it ticks.
            String before = run.game.tourScreen.timerValueLabel.getText().toString();
            assertTrue(run.until(() -> !run.game.tourScreen.timerValueLabel.getText().toString().equals(before), 3000));

            run.tap("Rules");
            assertEquals("Cup rules", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();

            // A press held across countdown ticks (frames for 1.5 s with the finger down) still registers.
            Vector2 r = GameRun.centre(run.find("Registration  100"));
            run.touch(MotionEvent.ACTION_DOWN, r);
            run.until(() -> false, 1500);
            run.touch(MotionEvent.ACTION_UP, r);
            // Registering asks for confirmation before tour_register is sent, and the reply
            // changes the state to Registered.
            run.clickDialogButton(AlertDialog.BUTTON_POSITIVE, null);
            run.sent("tour_register");
            assertTrue(run.describe(), run.until(() -> run.texts().contains("Registered"), 5000));
            run.server.push("tour{\"data\":" + data + ",\"status\":3,\"stage\":2}");
            assertTrue(run.describe(), run.until(() -> run.texts().contains("Play"), 5000));
            // The server's clock, past the registration's start, leads the countdown.
            String later = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 120000));
            run.server.push("server{\"time\":\"" + later + "\"}");
            assertTrue(run.describe(), run.until(() -> run.texts().contains("The tournament ends in"), 3000));
            // At "dtf" on the server's clock the countdown itself turns the screen to the finished layout.
            run.server.push("tour{\"data\":" + tour(-60, 60, 123, "s1") + ",\"status\":3,\"stage\":2}");
            assertTrue(run.describe(), run.until(() -> run.texts().containsAll(List.of("Finished", "Results")) && !run.texts().contains("Play"), 10000));
            // The original data, with the end an hour away, brings Play back.
            run.server.push("tour{\"data\":" + data + ",\"status\":3,\"stage\":2}");
            assertTrue(run.describe(), run.until(() -> run.texts().contains("Play"), 5000));
            run.tap("Play");
            run.untilScreen(app.game.screen.GameScreen.class, 5000);
            // The tour is on s1, the server already in use, so tour_create goes there directly.
            assertEquals("s1", run.server.await("tour_create", 5000).server());
        }
    }

    /** J20: a tour on another server: Play switches there and creates the game once logged in. */
    @Test
    public void tourOnAnotherServerSwitchesThereToPlay() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            // The tour names s2, so Play has to reach the other server and log in there first,
            // hence the longer wait.
            run.server.push("tour{\"data\":" + tour(-600, -60, 3600, "s2") + ",\"status\":3,\"stage\":2}");
            run.frames(2);
            run.tap("Tour");
            run.untilScreen(TourScreen.class, 5000);
            assertTrue(run.describe(), run.until(() -> run.texts().contains("Play"), 5000));
            run.tap("Play");
            run.untilScreen(app.game.screen.GameScreen.class, 15000);
            assertEquals("s2", run.server.await("tour_create", 5000).server());
        }
    }

    /** J21: the config's apps are rows; a row opens the store page, or the app once installed. */
    @Test
    public void moreGamesRowOpensTheStorePageOrTheApp() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            run.frames(2);
            run.openMenuEntry("More games", MoreGamesScreen.class);
            assertTrue(run.describe(), run.until(() -> run.texts().contains("Other game"), 5000));
            // While the app is not installed, the tap opens the store page for the app's package.
            run.tap("Other game");
            run.frame();
            Intent store = shadowOf(run.controller.get()).getNextStartedActivity();
            assertEquals("https://play.google.com/store/apps/details?id=com.example.othergame", store.getDataString());

            // Registering an activity with a MAIN/LAUNCHER filter makes the package manager report
            // the app as installed and launchable, so the next tap starts the app instead.
            ComponentName app = new ComponentName("com.example.othergame", "com.example.othergame.Main");
            ShadowPackageManager pm = shadowOf(run.controller.get().getPackageManager());
            pm.addActivityIfNotPresent(app);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(app, launcher);
            run.tap("Other game");
            run.frame();
            assertEquals(app, shadowOf(run.controller.get()).getNextStartedActivity().getComponent());
        }
    }
}
