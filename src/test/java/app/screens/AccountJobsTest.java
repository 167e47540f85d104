/*
 * Robolectric tests that run the whole game against a StubServer and check the full round trip of
 * player actions. Each test registers canned replies with on(command, replies...), launches a
 * GameRun, and waits for screens and texts. It taps or types into widgets and then asserts on the
 * JSON the client sent (await, sent) and on the resulting texts, preferences, clipboard and
 * textures. push injects server messages that no request asked for. The static helpers find
 * widgets by their structure rather than by name: the last visible button of a row, the texture an
 * image shows, and a picture built from a pixmap.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pelmelin.game101.R;
import com.pelmelin.uiscreens.MainMenuScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import devicestub.ShadowGdxGLES20;
import serverstub.StubServer;
import testsupport.GameRun;

/** J2 registration, J12 settings and accounts, J23 profile, notes, achievements, chat, notices. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGdxGLES20.class)
public class AccountJobsTest {

    /**
     * The tap focuses the field, each character then goes through the stage's keyTyped, and one
     * frame lets the field update; backspace characters in the text erase existing input.
     */
    static void type(GameRun run, Actor field, String text) {
        run.tap(field);
        for (char c : text.toCharArray()) run.game.stage.keyTyped(c);
        run.frame();
    }

    /**
     * Only direct children are searched, in child order, so the result is the rightmost visible
     * Button in the row, or null if the row has none.
     */
    static Actor lastVisibleButton(Group g) {
        Actor found = null;
        for (Actor a : g.getChildren()) if (a instanceof Button && a.isVisible()) found = a;
        return found;
    }

    /**
     * The drawable must be a TextureRegionDrawable; any other kind fails the cast.
     */
    static Texture shown(Image image) {
        return image.getDrawable() == null ? null : ((TextureRegionDrawable) image.getDrawable()).getRegion().getTexture();
    }

    /** The picture a chat row loaded: the one texture in it made from a pixmap, or null. */
    static Texture picture(Actor actor) {
        // Textures built from a pixmap carry PixmapTextureData, which separates a loaded picture
        // from atlas icons; the search goes depth first and returns the first match.
        Texture t = actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable ? shown((Image) actor) : null;
        if (t != null && t.getTextureData() instanceof PixmapTextureData) return t;
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) if ((t = picture(child)) != null) return t;
        return null;
    }

    /** J2: registration asked -> name refused when blank, captcha (reload), avatar picker -> google_register. */
    @Test
    public void newPlayerRegisters() throws Exception {
        StubServer s = new StubServer().start();
        // The two captchas are different images, so a reload can be seen as a change of texture.
        s.file("/captcha/1.png", StubServer.png(60)).file("/captcha/2.png", StubServer.png(40));
        s.on("c", "sign{}");
        s.on("google_auth", "google_need_registration{\"captcha\":\"" + s.httpUrl() + "/captcha/1.png\"}");
        s.on("get_captcha", "google_need_registration{\"captcha\":\"" + s.httpUrl() + "/captcha/2.png\"}");
        // Registration is answered with two messages: the authorisation, then the player data that
        // fills the main menu.
        s.on("google_register", "authorized{\"id\":8}", "uu{\"name\":\"Bob\",\"points\":0,\"coins\":0,\"score\":0}");
        s.heartbeat(500);
        try (GameRun run = new GameRun(s).launch(null)) {
            run.untilScreen(NameEntryScreen.class, 20000);
            NameEntryScreen screen = run.game.nameEntryScreen;
            assertTrue(run.until(() -> shown(screen.captchaField.avatar) != null, 5000));
            assertTrue(screen.captchaField.isVisible());
            Texture first = shown(screen.captchaField.avatar);

            // Continue is tapped first with no name and then with a name of only spaces; both give
            // a toast, so the count is 2, and the blank name is cleared from the field.
            run.tap("Continue");
            type(run, screen.nameField, "   ");
            run.tap("Continue");
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals("Input name", ShadowToast.getTextOfLatestToast());
            assertEquals("", screen.nameField.getText());

            type(run, screen.captchaField.codeField, "zz");
            // The captcha row's last visible button reloads the captcha; that sends get_captcha,
            // empties the typed code and shows the second image.
            run.tap(lastVisibleButton(screen.captchaField));
            s.await("get_captcha", 5000);
            assertEquals("", screen.captchaField.codeField.getText());
            assertTrue(run.until(() -> shown(screen.captchaField.avatar) != first && shown(screen.captchaField.avatar) != null, 5000));
            assertNotSame(first, run.game.getServerConnector().captchaTexture);
            type(run, screen.captchaField.codeField, "ab12");

            run.tap("Change avatar");
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();

            // The padded name must reach the server trimmed, together with the last captcha code
            // typed.
            type(run, screen.nameField, "  Bob ");
            run.tap("Continue");
            JSONObject sent = new JSONObject(s.await("google_register", 5000).json());
            assertEquals("Bob", sent.getString("name"));
            assertEquals("ab12", sent.getString("captcha"));
            assertTrue(sent.getBoolean("gavatar"));
            assertEquals("id-token-tester", sent.getString("id_token"));
            run.untilScreen(MainMenuScreen.class, 5000);
            assertTrue(run.until(() -> run.texts().contains("Bob"), 5000));
        }
    }

    /** J12: rename only when changed and not blank, avatar picker, the 12 toggles, copy id, language. */
    @Test
    public void settingsRenameTogglesCopyAndLanguage() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            assertTrue(run.until(() -> "Tester".equals(run.game.getServerConnector().playerName), 5000));
            run.openMenuEntry("Settings", SettingsScreen.class);
            SettingsScreen screen = run.game.settingsScreen;
            // Enter with the name unchanged, then with it erased (six backspaces for the six
            // letters), then with only spaces: none of these may send update_name.
            run.game.stage.keyDown(Input.Keys.ENTER);
            type(run, screen.nameField.textField, "\b\b\b\b\b\b");
            run.game.stage.keyDown(Input.Keys.ENTER);
            type(run, screen.nameField.textField, "  ");
            run.game.stage.keyDown(Input.Keys.ENTER);
            assertEquals("", screen.nameField.getText());
            type(run, screen.nameField.textField, "Neo");
            run.game.stage.keyDown(Input.Keys.ENTER);
            assertEquals("{\"value\":\"Neo\"}", run.server.await("update_name", 5000).json());
            run.frames(20);
            // After 20 more frames exactly one update_name has gone out, so the earlier Enters
            // sent nothing and the valid one sent nothing twice.
            assertEquals(1, run.count("update_name"));

            run.tap("Load avatar");
            assertTrue(run.game.imageBusy);
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();

            // Each row holds a label, a preference key and that key's default; one tap must store
            // the opposite of the default, so Sounds on (default true) ends false.
            String[][] toggles = {{"Sounds on", "soundOn", "true"}, {"Vibration on", "vibrationOn", "true"},
                    {"Right action button", "actionButton", "false"}, {"Double tap action", "Double tap action", "false"},
                    {"Sort by value", "valueSort", "false"}, {"Turn sorting", "turnSort", "false"},
                    {"Show hints", "showHints", "true"}, {"Show hands", "showHands", "true"},
                    {"Always my shirt", "Always my shirt", "false"}, {"Count my score", "Count my score", "true"},
                    {"Show smiles", "Show smiles", "true"}, {"Animate rewards", "Animate rewards", "true"}};
            Preferences prefs = run.game.getController().getPreferences();
            for (String[] t : toggles) {
                run.tapShown(run.find(t[0]));
                assertEquals(t[0], !Boolean.parseBoolean(t[2]), prefs.getBoolean(t[1], Boolean.parseBoolean(t[2])));
            }
            assertFalse(run.game.getSoundAssets().soundOn);

            // The id row is reached through the parent of its Copy label and scrolled into view
            // before its last visible button is tapped.
            Group idRow = run.find("  Copy").getParent();
            run.reveal(idRow);
            assertTrue(run.texts().contains("Your id: 7  "));
            run.tap(lastVisibleButton(idRow));
            ClipboardManager clipboard = (ClipboardManager) run.controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("Your id copied", ShadowToast.getTextOfLatestToast());

            run.tap(screen.iconImage);
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            ListView list = chooser.findViewById(R.id.listView1);
            // Clicking item 1 of the Android chooser list switches the language to ru and stores
            // it in the preferences.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            run.frame();
            assertEquals("ru", run.game.getLocalization().getLanguage());
            assertEquals("ru", prefs.getString("language"));
        }
    }

    /**
     * %s lets a test add fields to the third account, for example the dtdel field that marks it as
     * pending deletion.
     */
    static final String ACCOUNTS = "users_by_tokens{\"tokA\":{\"rid\":\"r1\",\"name\":\"Tester\",\"score\":100},"
            + "\"tokB\":{\"rid\":\"r2\",\"name\":\"Second\",\"score\":5},\"tokC\":{\"rid\":\"r3\",\"name\":\"Third\"%s}}";

    /** J12 accounts: the list asked for, recover a deletion, delete an account, switch to another (kept for the next start). */
    @Test
    public void accountsRecoverDeleteSwitch() throws Exception {
        StubServer s = GameRun.loginServer();
        String pending = ",\"dtdel\":\"2099-01-01T00:00:00\"";
        s.on("google_auth", "authorized{\"id\":7}", "google_auth_success{\"token\":\"tokA\"}", "uu{\"name\":\"Tester\"}");
        s.on("get_users_by_tokens", String.format(ACCOUNTS, pending));
        s.on("remove_deletion", "remove_deletion{\"token\":\"tokC\"}");
        s.on("delete_account", "delete_account{\"token\":\"tokB\"" + pending + "}");
        s.on("auth", "authorized{\"id\":9}", "uu{\"name\":\"Third\"}");
        try (GameRun run = new GameRun(s).launch(null)) {
            run.untilScreen(MainMenuScreen.class, 20000);
            run.openMenuEntry("Settings", SettingsScreen.class);
            SettingsScreen screen = run.game.settingsScreen;
            // Only the token of the account now logged in is sent when the list is asked for.
            assertEquals("{\"tokens\":[\"tokA\"]}", s.await("get_users_by_tokens", 5000).json());
            assertTrue(run.until(() -> run.texts().stream().anyMatch(t -> t.startsWith("Deletion in ")), 5000));
            assertEquals("r1", run.game.currentRid);

            run.reveal(run.find("Third").getParent());
            run.tap("Third");
            // Tapping an account that is pending deletion asks for confirmation; the positive
            // answer sends remove_deletion, and the reply carries no dtdel, so the Deletion label
            // goes away.
            run.clickDialogButton(AlertDialog.BUTTON_POSITIVE, null);
            assertEquals("{\"token\":\"tokC\"}", s.await("remove_deletion", 5000).json());
            assertTrue(run.until(() -> run.texts().stream().noneMatch(t -> t.startsWith("Deletion in ")), 5000));

            Group second = run.find("Second").getParent();
            run.reveal(second);
            // The last visible button of another account's row deletes it, and the reply's dtdel
            // brings the Deletion label back.
            run.tap(lastVisibleButton(second));
            assertEquals("{\"token\":\"tokB\"}", s.await("delete_account", 5000).json());
            assertTrue(run.until(() -> run.texts().stream().anyMatch(t -> t.startsWith("Deletion in ")), 5000));

            run.reveal(run.find("Third").getParent());
            // Once its deletion is removed, tapping that account switches to it: auth is sent with
            // its token, and the new name, rid and stored token take over.
            run.tap("Third");
            assertEquals("{\"token\":\"tokC\"}", s.await("auth", 5000).json());
            run.untilScreen(MainMenuScreen.class, 3000);
            assertTrue(run.until(() -> "Third".equals(run.game.getServerConnector().playerName), 5000));
            assertEquals("r3", run.game.currentRid);
            assertEquals("tokC", run.game.getController().getToken());
            run.openMenuEntry("Settings", SettingsScreen.class);
            // The same SettingsScreen object, opened again, shows the new account's name.
            assertEquals("Third", screen.nameField.getText());
        }
    }

    /** J23: a friend's profile with a note (save_note), then the chat: a message in, delete_msg, get_img; reopened, the deleted message stays gone. */
    @Test
    public void profileNoteAndChat() throws Exception {
        StubServer s = GameRun.loginServer();
        s.on("friend_list", "fl_update{\"users\":[{\"id\":42,\"name\":\"Ann\",\"score\":300,\"type\":\"FRIEND\"}]}");
        s.on("get_user_info", "user_info{\"id\":42,\"name\":\"Ann\",\"score\":300,\"avatar\":\"/avatars/42.png\"}");
        s.file("/avatars/42.png", StubServer.png(64));
        s.on("delete_msg", "delete_msg_success{\"msg_id\":501}");
        // The get_img reply carries a real PNG in base64, which is what the chat's img listener
        // decodes into a pixmap.
        s.on("get_img", "img{\"id\":\"img-1\",\"payload\":\"" + java.util.Base64.getEncoder().encodeToString(StubServer.png(20)) + "\"}");
        try (GameRun run = new GameRun(s).launch(null)) {
            run.untilScreen(MainMenuScreen.class, 20000);
            run.openMenuEntry("Friends", FriendsScreen.class);
            assertTrue(run.until(() -> run.texts().contains("Ann"), 5000));
            run.tap("Ann");
            run.untilScreen(ProfileScreen.class, 5000);
            assertTrue(run.texts().containsAll(java.util.List.of("Ann", "300", "Input tag")));
            // The first profile opened shows the avatar, not the atlas's default.
            assertTrue(run.until(() -> !(((TextureRegionDrawable) run.game.profileScreen.avatar.getDrawable()).getRegion()
                    instanceof com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion), 5000));
            run.tap("Input tag");
            for (char c : "cheater".toCharArray()) run.game.stage.keyTyped(c);
            run.tap("OK");
            // The note is sent with the friend's id and color 0, and the profile shows it at once.
            assertEquals("{\"id\":42,\"color\":0,\"note\":\"cheater\"}", s.await("save_note", 5000).json());
            assertTrue(run.texts().contains("cheater"));

            run.tap("Profile");
            run.openMenuEntry("Friends", FriendsScreen.class);
            // The last visible button in the friend's row opens the chat.
            run.tap(lastVisibleButton(run.find("Ann").getParent()));
            run.untilScreen(ChatOverlay.class, 3000);
            s.push("message{\"id\":501,\"msg\":\"hello\",\"kind\":\"text\",\"dtc\":\"2024-01-01T10:00:00\"}");
            assertTrue(run.until(() -> run.texts().contains("hello"), 5000));
            // The bubble is found by the message id as its name, and its last child is the delete
            // control.
            Group bubble = run.game.chatOverlay.messageTable.findActor("501");
            run.tap(bubble.getChildren().peek());
            run.clickDialogButton(AlertDialog.BUTTON_POSITIVE, null);
            assertEquals("{\"msg_id\":501}", s.await("delete_msg", 5000).json());
            // delete_msg_success takes the row out of the table, so its text disappears.
            assertTrue(run.until(() -> !run.texts().contains("hello"), 5000));

            s.push("message{\"id\":502,\"msg\":\"\",\"kind\":\"image\",\"payload\":\"img-1\",\"dtc\":\"2024-01-01T10:01:00\"}");
            // An image message makes the client ask for its payload id; the row is done once its
            // progressImage has no parent.
            assertEquals("{\"id\":\"img-1\"}", run.sent("get_img").json());
            assertTrue(run.until(() -> {
                com.pelmelin.utils.RSTChatMyMessage row = run.game.chatOverlay.messageTable.findActor("cell502");
                return row != null && !row.progressImage.hasParent();
            }, 5000));

            // Closed, the chat frees the picture; opened again, it shows the image again and not the
            // deleted message, and its header and message bar load no texture again.
            int textures = Texture.getNumManagedTextures();
            Texture first = picture(run.game.chatOverlay.messageTable.findActor("cell502"));
            run.game.stage.keyDown(Input.Keys.BACK);
            run.untilScreen(FriendsScreen.class, 3000);
            // Closing the chat runs hide(), which disposes the picture, so the texture's handle is
            // 0.
            assertEquals(0, first.getTextureObjectHandle());
            run.tap(lastVisibleButton(run.find("Ann").getParent()));
            run.untilScreen(ChatOverlay.class, 3000);
            assertTrue(run.until(() -> picture(run.game.chatOverlay.messageTable.findActor("cell502")) != null, 5000));
            // The deleted message was also removed from the kept history, so the rebuilt chat does
            // not show it again.
            assertFalse(run.describe(), run.texts().contains("hello"));
            assertEquals(textures, Texture.getNumManagedTextures());
        }
    }

    /** J23: achievements (achieve_select on an owned one, give_achieve), notices (alert, delete_notice). */
    @Test
    public void achievementsAndNotices() throws Exception {
        StubServer s = GameRun.loginServer();
        // Two achievements share index 0 with masks 1 and 2; the item, selected and unlocked masks
        // start the screen's state.
        s.on("google_auth", "authorized{\"id\":7}", "uu{\"name\":\"Tester\"}", "assets{\"achieves\":["
                + "{\"id\":\"a1\",\"name\":\"First win\",\"description\":\"Win once\",\"mask\":1,\"index\":0},"
                + "{\"id\":\"a2\",\"name\":\"Ten wins\",\"description\":\"Win ten\",\"mask\":2,\"index\":0}],"
                + "\"item_masks\":[1],\"selected_masks\":[0],\"unlocked_masks\":[0]}");
        try (GameRun run = new GameRun(s).launch(null)) {
            run.untilScreen(MainMenuScreen.class, 20000);
            run.openMenuEntry("Achievements", AchievementsScreen.class);
            assertTrue(run.until(() -> run.texts().contains("Ten wins"), 5000));
            run.tap("Ten wins");
            run.tap("First win");
            // The first achieve_select awaited must carry the owned achievement's id, so tapping
            // the other one before it is given sent nothing.
            assertEquals("{\"id\":\"a1\"}", s.await("achieve_select", 5000).json());
            s.push("give_achieve{\"index\":0,\"mask\":2}");
            run.frames(10);
            // clear drops the recorded commands, so the next await sees only the selection made
            // after give_achieve granted the second achievement.
            s.clear();
            run.tap("Ten wins");
            assertEquals("{\"id\":\"a2\"}", s.await("achieve_select", 5000).json());

            run.tap("Profile");
            run.openMenuEntry("Notifications", NotificationScreen.class);
            s.push("alert{\"id\":\"n1\",\"text\":{\"en\":\"Restart at 5\"},\"pin\":\"\",\"url\":\"\"}");
            // The pushed notice's text is expected twice on screen, and delete_notice must remove
            // every copy.
            assertTrue(run.until(() -> run.texts().stream().filter("Restart at 5"::equals).count() == 2, 5000));
            s.push("delete_notice{\"id\":\"n1\"}");
            assertTrue(run.until(() -> !run.texts().contains("Restart at 5"), 5000));
        }
    }
}
