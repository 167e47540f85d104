/*
 * Runs the game from the launcher against a stub server and checks the Android work StartActivity
 * does. This covers the first connection and sign-in, the reconnect panel, picking photos for chat
 * and avatar, a cancelled Google sign-in followed by integrity tokens, and the outgoing intents
 * for links, store pages, clipboard, sharing, mail and language. Static helpers poll the
 * activity's shadow for started intents, click items in list dialogs, and find actors by atlas
 * region where a button has no text to tap. Commands the game sends are read back from the server
 * log as JSON objects.
 */
package com.pelmelin.game101;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.support.ProgressScreen;
import devicestub.ShadowGdxGLES20;
import serverstub.StubServer;
import testsupport.GameRun;

/** The start (J1) and the platform jobs StartActivity carries (J13, J24, J26), run from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGdxGLES20.class)
public class StartActivityTest {

    /** The activity StartActivity started for a result, once it has. */
    static ShadowActivity.IntentForResult started(GameRun run) {
        // Started intents wait in the shadow's queue, and polling covers starts that happen a
        // little later. The one-element array is needed because a lambda can only capture
        // effectively final locals.
        ShadowActivity activity = shadowOf(run.controller.get());
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        assertTrue(run.until(() -> (next[0] = activity.getNextStartedActivityForResult()) != null, 5000));
        return next[0];
    }

    /** Taps the item reading text in the list dialog shown last (R.layout.custom). */
    static void choose(String text) {
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView1);
        // Every item equal to text is clicked; if nothing matches, nothing is clicked and the
        // failure shows only in a later step.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text.equals(list.getAdapter().getItem(i))) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** The visible button or image drawn with this atlas region. */
    static Actor byRegion(Actor a, String region) {
        // Hidden actors and all their children are skipped, so a region used by both a hidden and
        // a visible actor yields the visible one.
        if (!a.isVisible()) return null;
        // A button is matched by its style's up drawable and an image by its drawable; any other
        // actor can match only through its children.
        Object d = a instanceof Button ? ((Button) a).getStyle().up : a instanceof Image ? ((Image) a).getDrawable() : null;
        if (d instanceof TextureRegionDrawable && ((TextureRegionDrawable) d).getRegion() instanceof TextureAtlas.AtlasRegion
                && ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) d).getRegion()).name.equals(region)) return a;
        // Depth-first search, children in order, first match wins; null when nothing in the tree
        // matches.
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) {
            Actor f = byRegion(c, region);
            if (f != null) return f;
        }
        return null;
    }

    /** The activity StartActivity started (not for a result), once it has. */
    static Intent opened(GameRun run) {
        Intent[] next = new Intent[1];
        assertTrue(run.until(() -> (next[0] = shadowOf(run.controller.get()).getNextStartedActivity()) != null, 5000));
        return next[0];
    }

    static String clipboard(GameRun run) {
        // One frame is rendered first so that a copy requested in the game has reached the
        // clipboard before it is read.
        run.frame();
        return ((ClipboardManager) run.controller.get().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    static void back(GameRun run) {
        // Sends the Android back key to the stage and waits for the main menu to return.
        run.game.stage.keyDown(Input.Keys.BACK);
        run.untilScreen(com.pelmelin.uiscreens.MainMenuScreen.class, 5000);
    }

    static JSONObject line(GameRun run, String cmd) throws Exception {
        return new JSONObject(run.sent(cmd).json());
    }

    static BufferedImage decode(String base64) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
    }

    /** The camera's or gallery's answer: a 40x20 photo taken turned, EXIF orientation 6 (rotate 90). */
    static Intent photo(Activity activity) throws Exception {
        // A 40x20 image with orientation 6 needs a 90 degree turn; once turned it is 20x40, which
        // is what the chat check expects.
        BufferedImage img = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        // System.nanoTime in the name keeps the two photos taken in one test from sharing a file.
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.nanoTime() + ".jpg");
        ImageIO.write(img, "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // The URI and PATH extras both point to the written file.
        return new Intent().putExtra("URI", Uri.fromFile(file)).putExtra("PATH", file.getPath());
    }

    @Test
    public void startReachesTheMainMenu() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            // The hello "c" must go to server s1, and google_auth must carry the id token of the
            // signed-in test account.
            assertEquals("s1", run.server.await("c", 0).server());
            assertEquals("id-token-tester", new JSONObject(run.server.await("google_auth", 0).json()).getString("id_token"));
            assertTrue(run.until(() -> "Tester".equals(run.game.getServerConnector().playerName), 5000));
            // A pushed uu update with a new name must show up in the displayed texts.
            run.server.push("uu{\"name\":\"Renamed\"}");
            assertTrue(run.describe(), run.until(() -> run.texts().contains("Renamed"), 5000));
        }
    }

    @Test
    public void silentServerShowsTheReconnectPanelAndTriesAgain() throws Exception {
        StubServer server = new StubServer().start();
        // The server never answers, so the hello gets no reply and the game has to connect again.
        server.setConfig(server.config(1, 1000)).silent(true);
        try (GameRun run = new GameRun(server).launch(null)) {
            assertTrue(run.until(() -> run.count("c") > 0, 15000));
            // No frames now: the panel the reconnect shows stays until the new connection's onConnected runs.
            long end = System.currentTimeMillis() + 5000;
            while (!run.game.reconnectPanel.isVisible() && System.currentTimeMillis() < end) Thread.sleep(10);
            // The count is taken only once the panel is visible, so the check below needs a hello
            // sent after it.
            long hellos = run.count("c");
            assertTrue(run.game.getScreen() instanceof ProgressScreen);
            assertTrue(run.describe(), run.texts().contains("Connection to the server..."));
            assertTrue(run.until(() -> run.count("c") > hellos, 5000));
        }
    }

    @Test
    public void chatImageAndAvatarAreTurnedCroppedAndSentAndAPictureIsSaved() throws Exception {
        // Shaped like an intent forwarded from a message notification: id 11013, user 9, name Ann,
        // so the game opens the chat with that user.
        Intent fromMessage = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StartActivity.class)
                .putExtra("NOTIFY_ID", 11013).putExtra("ID", 9L).putExtra("NAME", "Ann");
        try (GameRun run = new GameRun(GameRun.loginServer()).launch(fromMessage)) {
            run.untilScreen(app.screens.ChatOverlay.class, 20000);
            run.tap(byRegion(run.game.stage.getRoot(), "select_img"));
            choose("Camera");
            ShadowActivity.IntentForResult camera = started(run);
            assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
            // Delivers the photo as the camera activity's result.
            shadowOf(run.controller.get()).receiveResult(camera.intent, Activity.RESULT_OK, photo(run.controller.get()));
            JSONObject img = line(run, "img_msg");
            assertEquals(9, img.getLong("id"));
            BufferedImage sent = decode(img.getString("payload"));
            // The 40x20 photo arrives as 20x40, so the EXIF turn was applied before encoding.
            assertEquals(20, sent.getWidth());
            assertEquals(40, sent.getHeight());

            run.game.stage.keyDown(Input.Keys.BACK);
            run.untilScreen(com.pelmelin.uiscreens.MainMenuScreen.class, 5000);
            run.openMenuEntry("Settings", app.screens.SettingsScreen.class);
            run.tapShown(run.find("Load avatar"));
            choose("Gallery");
            ShadowActivity.IntentForResult gallery = started(run);
            assertEquals(ImagesActivity.class.getName(), gallery.intent.getComponent().getClassName());
            shadowOf(run.controller.get()).receiveResult(gallery.intent, Activity.RESULT_OK, photo(run.controller.get()));
            BufferedImage avatar = decode(line(run, "update_avatar").getString("base64"));
            // The same 40x20 photo comes out 200 by 200 as an avatar.
            assertEquals(200, avatar.getWidth());
            assertEquals(200, avatar.getHeight());

            // Setting a Pixmap as avatar on the activity should save it, which is shown by the
            // toast after one frame.
            run.controller.get().setAvatar(new Pixmap(8, 8, Pixmap.Format.RGBA8888));
            run.frame();
            assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void cancelledGoogleSignInOffersARetryThenTheIntegrityTokenGoesBack() throws Exception {
        try (GameRun run = new GameRun(GameRun.loginServer()).launch(null)) {
            // With no account, the activity starts the sign-in intent, which is recognised by its
            // request code 9003.
            GoogleSignIn.account = null;
            ShadowActivity.IntentForResult signIn = started(run);
            assertEquals(9003, signIn.requestCode);
            shadowOf(run.controller.get()).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
            // The cancelled sign-in leads to this dialog, and its positive button starts sign-in
            // again.
            run.clickDialogButton(AlertDialog.BUTTON_POSITIVE, "Sign-in failed. Sign in again?");
            signIn = started(run);
            // The account is set before the result arrives so that the result handling reads its
            // token.
            GoogleSignIn.account = new GoogleSignInAccount("id-token-picked");
            shadowOf(run.controller.get()).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
            assertEquals("id-token-picked", line(run, "google_auth").getString("id_token"));
            run.untilScreen(com.pelmelin.uiscreens.MainMenuScreen.class, 5000);

            run.server.push("get_integrity_token{\"hash\":\"h1\",\"mode\":\"st\"}");
            // Mode "st" gives standard:0:h1 and mode "cl" gives classic:h2; clearing the log in
            // between ensures the second play_integrity read is the new one.
            assertEquals("standard:0:h1", line(run, "play_integrity").getString("it"));
            run.server.clear();
            run.server.push("get_integrity_token{\"hash\":\"h2\",\"mode\":\"cl\"}");
            assertEquals("classic:h2", line(run, "play_integrity").getString("it"));
        }
    }

    @Test
    public void linksStorePagesClipboardShareMailAndLanguage() throws Exception {
        StubServer s = GameRun.loginServer();
        // The server answers google_auth with three commands; the user id 7 is copied later in
        // settings, and rid r1 appears in the mail subject.
        s.on("google_auth", "authorized{\"id\":7}", "google_auth_success{\"token\":\"tokA\"}", "users_by_tokens{\"tokA\":{\"rid\":\"r1\"}}");
        try (GameRun run = new GameRun(s).launch(null)) {
            run.untilScreen(com.pelmelin.uiscreens.MainMenuScreen.class, 20000);
            // An alert with a pin shows the pin and a Copy code button; its url is empty, so New
            // version opens the market page.
            run.server.push("alert{\"id\":\"n1\",\"text\":{\"en\":\"Update\"},\"pin\":\"PIN42\",\"url\":\"\"}");
            assertTrue(run.until(() -> run.texts().contains("PIN42"), 5000));
            run.tap("Copy code");
            assertEquals("PIN42", clipboard(run));
            run.tap("New version");
            assertEquals("market://details?id=com.pelmelin.game101", opened(run).getDataString());
            run.server.push("delete_notice{\"id\":\"n1\"}");
            // Once n1 is deleted, an alert with a url makes New version open that url with
            // ACTION_VIEW.
            run.server.push("alert{\"id\":\"n2\",\"text\":{\"en\":\"Read on\"},\"url\":\"https://example.org/n2\"}");
            assertTrue(run.until(() -> run.texts().contains("Read on") && !run.texts().contains("PIN42"), 5000));
            run.tap("New version");
            Intent view = opened(run);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://example.org/n2", view.getDataString());
            run.server.push("delete_notice{\"id\":\"n2\"}");
            assertTrue(run.until(() -> !run.texts().contains("Read on"), 5000));

            run.openMenuEntry("More games", app.screens.MoreGamesScreen.class);
            run.tap("Other game");
            assertEquals("https://play.google.com/store/apps/details?id=com.example.othergame", opened(run).getDataString());
            back(run);

            run.openMenuEntry("Friends", app.screens.FriendsScreen.class);
            run.tap("Invite friends");
            // Share and mail are started wrapped in a chooser, and the real intent is read from
            // EXTRA_INTENT.
            Intent share = opened(run).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/plain", share.getType());
            // The shared link is built from the server's HTTP address and the current language.
            assertEquals("Play the card game 101 with me:\n" + run.server.httpUrl() + "/share/en.html", share.getStringExtra(Intent.EXTRA_TEXT));
            back(run);

            run.openMenuEntry("News", com.pelmelin.uiscreens.NewsAndRulesScreen.class);
            run.tap("email address");
            Intent mail = opened(run).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("message/rfc822", mail.getType());
            assertArrayEquals(new String[] {"email address"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals("101Online android r1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            back(run);

            run.openMenuEntry("Settings", app.screens.SettingsScreen.class);
            run.tapShown(byRegion(run.game.stage.getRoot(), "button_copy"));
            // The copy button in settings puts the id from "authorized" on the clipboard.
            assertEquals("7", clipboard(run));
            run.tap(byRegion(run.game.stage.getRoot(), "flag_en"));
            // Choosing Russian switches the localization and shows the language name as a toast.
            choose("Русский");
            assertEquals("ru", run.game.getLocalization().getLanguage());
            assertEquals("Русский", ShadowToast.getTextOfLatestToast());
        }
    }
}
