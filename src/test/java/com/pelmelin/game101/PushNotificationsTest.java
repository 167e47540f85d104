/*
 * Calls FcmListenerService directly with data messages built from key/value pairs, then reads the
 * notifications it posts through the notification manager's shadow. Each notification kind has its
 * own id and channel; tapping it runs a forwarding activity that starts StartActivity with the
 * notification id and extras. That intent is then given to a GameRun to check that the game
 * reaches the right screen. Other message kinds and token changes are checked as commands arriving
 * at the stub server. The message notification's inline reply is checked against the last known
 * server and against the text the notification shows afterwards.
 */
package com.pelmelin.game101;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.game.screen.GameScreen;
import app.screens.ChatOverlay;
import app.screens.FriendsScreen;
import app.screens.TourScreen;
import devicestub.ShadowGdxGLES20;
import testsupport.GameRun;

/** J25 (FCM data messages -> notifications -> forwarders -> the game) and the reply from a message notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGdxGLES20.class)
public class PushNotificationsTest {
    /**
     * Keys and values alternate; "null" is a plain string, since data message values arrive as
     * strings.
     */
    static final String[] USER_MSG = {"type", "user_msg", "alert", "Ann: hi", "code", "c-9", "from_name", "Ann", "from_avatar", "null", "from_id", "5"};
    final Context context = RuntimeEnvironment.getApplication();
    final NotificationManager manager = context.getSystemService(NotificationManager.class);
    /**
     * JUnit makes a new test object for each method, so every test gets its own service instance.
     */
    final FcmListenerService fcm = Robolectric.setupService(FcmListenerService.class);

    void push(String... data) {
        Bundle b = new Bundle();
        // Pairs are read two at a time, so an odd-length array throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) b.putString(data[i], data[i + 1]);
        fcm.onMessageReceived(new RemoteMessage(b));
    }

    /** The notification is on its channel; tapping it runs its forwarder, which restarts StartActivity: that intent. */
    Intent tap(int id, String channel, Class<? extends Activity> forwarder) {
        Notification n = shadowOf(manager).getNotification(id);
        assertEquals(channel, n.getChannelId());
        assertNotNull(manager.getNotificationChannel(channel));
        // The saved intent of the content intent names the forwarding activity; building that
        // activity with it and calling create is enough for it to start StartActivity.
        Intent saved = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(forwarder.getName(), saved.getComponent().getClassName());
        Intent start = shadowOf(Robolectric.buildActivity(forwarder, saved).create().get()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // -1 is returned when the extra is absent, so this fails unless the forwarder passed the
        // notification id on.
        assertEquals(id, start.getIntExtra("NOTIFY_ID", -1));
        return start;
    }

    /** The user types a reply in the message notification. */
    void reply(String text) throws Exception {
        // The reply RemoteInput is carried by the first action of the message notification, id
        // 11013.
        Notification.Action action = shadowOf(manager).getNotification(11013).actions[0];
        Intent typed = new Intent();
        Bundle results = new Bundle();
        results.putCharSequence("KEY_REPLY", text);
        // Stores the text under KEY_REPLY as RemoteInput results, as the system does when the user
        // types into the notification.
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), typed, results);
        action.actionIntent.send(context, 0, typed);
        // Idling the main looper runs the work the action's pending intent queued, so the reply
        // has been handled before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String status() {
        // Reads the notification's current text, which the reply handling replaces with its
        // outcome.
        return shadowOf(manager).getNotification(11013).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void inviteNotificationJoinsTheGame() throws Exception {
        push("type", "invite_to_game", "alert", "Cid invites you", "game_id", "41", "password", "null", "server", "s1");
        // Both invites use id 11011, so the second replaces the first and the tap carries game 42,
        // not 41.
        push("type", "invite_to_game", "alert", "Bob invites you", "game_id", "42", "password", "null", "server", "s1");
        Intent start = tap(11011, "NOTIFICATION_CHANNEL_ID_01", InviteToGameActivity.class);
        assertEquals(42, start.getLongExtra("GAMEID", -1));
        try (GameRun run = new GameRun(GameRun.loginServer()).launch(start)) {
            // Launching with that intent makes the game send join for the game id before the game
            // screen appears.
            assertEquals("{\"id\":42}", run.sent("join").json());
            run.untilScreen(GameScreen.class, 5000);
        }
    }

    @Test
    public void friendRequestNotificationOpensTheFriendsList() throws Exception {
        push("type", "friendship_request", "alert", "Bob wants to be friends");
        try (GameRun run = new GameRun(GameRun.loginServer()).launch(tap(11012, "NOTIFICATION_CHANNEL_ID_02", FriendRequestActivity.class))) {
            run.untilScreen(FriendsScreen.class, 20000);
        }
    }

    @Test
    public void messageNotificationOpensTheConversation() throws Exception {
        // Both messages use id 11013; the later one, from Ann with from_id 5, is the one the tap
        // opens.
        push("type", "user_msg", "alert", "Ben: yo", "code", "c-8", "from_name", "Ben", "from_avatar", "null", "from_id", "6");
        push(USER_MSG);
        Intent start = tap(11013, "NOTIFICATION_CHANNEL_ID_03", MessageActivity.class);
        assertEquals(5, start.getLongExtra("ID", -1));
        try (GameRun run = new GameRun(GameRun.loginServer()).launch(start)) {
            run.untilScreen(ChatOverlay.class, 20000);
            assertTrue(run.describe(), run.texts().contains("Ann"));
        }
    }

    @Test
    public void tourNotificationOpensTheTournament() throws Exception {
        push("type", "tour_start_not", "alert", "The tournament starts");
        try (GameRun run = new GameRun(GameRun.loginServer()).launch(tap(11014, "NOTIFICATION_CHANNEL_ID_04", TourActivity.class))) {
            run.untilScreen(TourScreen.class, 20000);
        }
    }

    /** present_pin and points_code are confirmed; a new token goes out only when it changed. */
    @Test
    public void codesAndNewTokenGoToTheServer() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            // Waits for the token command sent at startup, then clears the log so that only
            // commands caused by the pushes are counted.
            run.sent("token");
            run.server.clear();
            push("type", "present_pin", "pin", "1234");
            push("type", "points_code", "code", "pc-1");
            // Passing the token the connector already holds should send nothing; only "fcm-new"
            // should produce a token command.
            fcm.onNewToken(run.game.getServerConnector().fcmToken);
            fcm.onNewToken("fcm-new");
            assertEquals("{\"pin\":\"1234\"}", run.sent("present_confirm").json());
            assertEquals("{\"free_points_code\":\"pc-1\"}", run.sent("free_points_confirm").json());
            assertEquals("{\"uid\":\"fcm-new\",\"platform\":\"101.android.all\"}", run.sent("token").json());
        }
    }

    /** The game's connection is gone (e.g. lost in the background): the reply goes to the last server on its own connection. */
    @Test
    public void replyIsSentToTheLastServer() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            push(USER_MSG);
            // Closing the selector drops the game's own connection, so the reply has to reach the
            // server some other way.
            run.game.getServerConnector().closeSelector();
            run.server.clear();
            reply("See you");
            assertEquals("{\"code\":\"c-9\",\"msg\":\"See you\"}", run.server.await("send_user_msg_code", 5000).json());
            assertEquals("Sent", status());
            // The game's connector is still closed afterwards, so sending the reply did not reopen
            // it.
            assertTrue(run.until(() -> !run.game.getServerConnector().isOpen(), 3000));
        }
    }

    /** No server known yet (lastHost/lastPort unset): nothing is sent, the status says try later. */
    @Test
    public void replyWithoutKnownServerSaysTryLater() throws Exception {
        // No GameRun is started here, so no server has been connected to and recorded.
        push(USER_MSG);
        reply("See you");
        assertEquals("Error, try again later", status());
    }
}
