/*
 * Plays the game table end to end under Robolectric. Each test reaches the main menu through
 * GameRun and seats the player at a table via seat. It then alternates between pushing server
 * lines of the form name{json} and awaiting the requests the client sends back, checking both
 * their payloads and what the screen shows. deal gives the same four cards every time, so card 15
 * is always the last hand card. drag, key and faces turn touches, the back key and the discard
 * viewer's images into test steps. Every wait has a timeout, so a missing reply fails instead of
 * hanging.
 */
package app.game.screen;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pelmelin.game101.utils.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import devicestub.ShadowGdxGLES20;
import testsupport.GameRun;

/** The game table (J10, J11) joined from the lobby, driven by lines the stand-in server pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGdxGLES20.class)
public class GameTableJobsTest {
    /**
     * User records sent in cp and p lines: seat puts TESTER in the player's seat and BOB at seat
     * 1, and BOB's id 8 is what get_user_info later sends.
     */
    static final String TESTER = "{\"id\":7,\"name\":\"Tester\",\"score\":100,\"dtp\":\"2020-01-01T00:00:00\"}";
    static final String BOB = "{\"id\":8,\"name\":\"Bob\",\"score\":50,\"dtp\":\"2020-01-01T00:00:00\"}";

    /** J10: seats, Ready, the deal, a card dragged up on the turn, take, pass, suit, discard viewer, scores, leave. */
    @Test
    public void aRoundFromReadyToLeave() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            // Two seats, so after seat the player is at 0 and the other player is at 1.
            GameScreen gs = seat(run, 2);
            run.server.push("btn_ready_on{}");
            // Ready is tapped only once its label is on screen, so the tap has a target.
            assertTrue(run.until(() -> run.texts().containsAll(List.of("Ready", "Tap Ready")), 5000));
            run.tap("Ready");
            // Requests without arguments are expected to carry an empty payload.
            assertEquals("", run.server.await("ready", 5000).json());
            deal(run, gs, "{\"0\":6,\"1\":3}");
            // After this deal the Take button is expected, so the next drag counts as a play on
            // the turn.
            assertTrue(run.until(() -> run.texts().contains("Take"), 5000));

            Card card = gs.controller.getCard(15);
            // A 300 px drag up sends t with the card number; only the server's echo that follows
            // moves the card into the centre group.
            drag(run, card, 300);
            assertEquals("{\"c\":15}", run.server.await("t", 5000).json());
            run.server.push("t{\"id\":0,\"c\":15}");
            assertTrue(run.until(() -> card.getParent() == gs.centerGroup, 5000));
            // indexOfCard gives -1 once the card has left the hand.
            assertEquals(-1, gs.controller.indexOfCard(15));

            run.tap("Take");
            assertEquals("", run.server.await("take", 5000).json());
            // The taken card 20 arrives in rt, and the wait also requires it in the hand before
            // Pass is tapped.
            run.server.push("rt{\"c\":20}");
            run.server.push("mode{\"0\":7,\"1\":3}");
            assertTrue(run.until(() -> run.texts().containsAll(List.of("Pass", "51")) && gs.controller.indexOfCard(20) >= 0, 5000));
            run.tap("Pass");
            assertEquals("", run.server.await("pass", 5000).json());

            run.server.push("mode{\"0\":8,\"1\":3}");
            assertTrue(run.until(() -> run.texts().contains("Pick suit") && gs.chatWindow != null, 5000));
            Group picker = gs.chatWindow;
            // The picker's third child is expected to send suit 1, and the picker leaves the stage
            // once a suit is chosen.
            run.tap(picker.getChild(2));
            assertEquals("{\"s\":1}", run.server.await("s", 5000).json());
            assertNull(picker.getStage());

            run.tap(gs.actionPanel.chipPanel.trashButton);
            assertEquals("", run.server.await("show_discard", 5000).json());
            // The discard line's card numbers are shown as atlas faces with two-digit names, so 1,
            // 2 and 3 become c01, c02 and c03.
            run.server.push("discard{\"c\":[1,2,3]}");
            Group panel = (Group) gs.achievementsButton.getChild(0);
            assertTrue(run.until(() -> faces(panel).equals(List.of("c01", "c02", "c03")), 5000));
            // Tapping the panel's second child closes the viewer, which takes achievementsButton
            // off the stage.
            run.tap(panel.getChild(1));
            assertNull(gs.achievementsButton.getStage());

            // Seat 1 has 105 points with s101 set, which the results are expected to show as "105
            // (101)"; seat 0 shows its plain 12.
            run.server.push("game_over{\"win\":{\"0\":{\"p\":200,\"s\":12},\"1\":{\"p\":0,\"s\":105,\"s101\":true,\"c\":[30,31,32,33]}}}");
            assertTrue(run.until(() -> run.texts().containsAll(List.of("12", "105 (101)")), 8000));
            // Back after game_over leaves without a dialog, sending the table id 55 from seat, and
            // the lobby comes back.
            key(run, KeyEvent.KEYCODE_BACK);
            assertEquals("{\"id\":55}", run.server.await("leave", 5000).json());
            run.untilScreen(LobbyScreen.class, 5000);
        }
    }

    /** Refused: a card dragged up off turn, or on the turn but not past the hand line, goes back (no t); back asks before surrender. */
    @Test
    public void aCardPlayedOutOfTurnStaysInTheHand() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            GameScreen gs = seat(run, 2);
            deal(run, gs, "{\"0\":3,\"1\":6}");
            Card card = gs.controller.getCard(15);
            // The starting height is kept so the card's return can be checked to within 1 px.
            float y = card.getY();
            // The same 300 px drag that plays a card on the turn is refused here: the card must
            // settle back at its height and stay at hand index 3.
            drag(run, card, 300);
            assertTrue(run.until(() -> card.getActions().size == 0 && Math.abs(card.getY() - y) < 1, 3000));
            assertEquals(3, gs.controller.indexOfCard(15));

            // After this mode line Take appears, so the next drag is made on the turn.
            run.server.push("mode{\"0\":6,\"1\":3}");
            assertTrue(run.until(() -> run.texts().contains("Take") && card.getActions().size == 0, 5000));
            float onTurn = card.getY();
            // A 20 px drag does not pass the hand line, so even on the turn the card goes back.
            drag(run, card, 20);
            assertTrue(run.until(() -> card.getActions().size == 0 && Math.abs(card.getY() - onTurn) < 1, 3000));
            assertEquals(3, gs.controller.indexOfCard(15));
            // Twenty frames give the client time to send anything it would, before checking that
            // no t request arrived.
            run.frames(20);
            assertFalse(run.server.received().stream().anyMatch(r -> r.name().equals("t")));

            // Back in a started round asks first: "No" keeps the seat, "Yes" surrenders.
            key(run, KeyEvent.KEYCODE_BACK);
            run.clickDialogButton(DialogInterface.BUTTON_NEGATIVE, "Give up this game?");
            // Ten frames let any request from the dismissed dialog reach the server before
            // checking that none was sent.
            run.frames(10);
            assertTrue(run.server.received().stream().noneMatch(r -> r.name().equals("surrender") || r.name().equals("leave")));
            assertTrue(run.game.getScreen() instanceof GameScreen);
            key(run, KeyEvent.KEYCODE_BACK);
            run.clickDialogButton(DialogInterface.BUTTON_POSITIVE, "Give up this game?");
            run.frames(3);
            assertEquals("", run.server.await("surrender", 5000).json());
        }
    }

    /** J11: smiles out and in, a friend invited, the empty seat taken, a player's info asked for. */
    @Test
    public void smilesInviteSwapAndPlayerInfo() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            GameScreen gs = seat(run, 3);
            // Tapping the player's own seat, places[0], opens the smile board in dialogGroup.
            run.tap(gs.places[0]);
            assertTrue(gs.dialogGroup.isVisible());
            // The actor named smile_5 sends its number, 5, and closes the board.
            run.tap(gs.smileBoard.findActor("smile_5"));
            assertEquals("{\"id\":5}", run.server.await("smile", 5000).json());
            assertFalse(gs.dialogGroup.isVisible());
            // A smile from server seat 1 is expected at places[2] in this three-seat table, as an
            // actor named smile1.
            run.server.push("smile{\"p\":1,\"id\":3}");
            assertTrue(run.until(() -> gs.places[2].findActor("smile1") != null, 5000));

            run.tap("Invite friends");
            assertEquals("", run.server.await("friend_list", 5000).json());
            // The friend list comes back in fl_update; each name becomes a tappable row, and the
            // tap sends invite_to_game with that user's id, 42.
            run.server.push("fl_update{\"users\":[{\"id\":42,\"name\":\"Alice\",\"type\":\"FRIEND\"}]}");
            assertTrue(run.until(() -> run.texts().contains("Alice"), 5000));
            run.tap("Alice");
            assertEquals("{\"user_id\":42}", run.server.await("invite_to_game", 5000).json());
            // The second child of inviteGroup closes the invite view, after which backGroup is
            // hidden.
            run.tap(gs.inviteGroup.getChild(1));
            assertFalse(gs.backGroup.isVisible());

            // places[4] is empty here, and tapping it asks for seat 2 through player_swap.
            run.tap(gs.places[4]);
            assertEquals("{\"id\":2}", run.server.await("player_swap", 5000).json());
            // The reply is the swap flag, the new position and the player's record at seat 2. The
            // test then expects the second player's name at places[4] and the label at places[2]
            // hidden.
            run.server.push("p{\"id\":0,\"swap\":true}");
            run.server.push("player_pos{\"id\":2}");
            run.server.push("cp{\"id\":2,\"user\":" + TESTER + "}");
            assertTrue(run.until(() -> "Bob".contentEquals(gs.places[4].nameLabel.getText()), 5000));
            assertFalse(gs.places[2].nameLabel.isVisible());

            // Tapping an occupied seat asks whether to view or swap; the positive button asks for
            // that player's info by user id 8.
            run.tap(gs.places[4]);
            run.clickDialogButton(DialogInterface.BUTTON_POSITIVE, "View this player or ask to swap seats?");
            run.frames(3);
            assertEquals("{\"id\":8}", run.server.await("get_user_info", 5000).json());
            run.server.push("user_info{\"id\":8,\"name\":\"Bob\",\"score\":1234}");
            // The score 1234 is expected with a space between the thousands, as "1 234", and the
            // same game screen stays shown.
            assertTrue(run.describe(), run.until(() -> run.texts().contains("1 234"), 5000));
            assertSame(gs, run.game.getScreen());
        }
    }

    /** Main menu -> Opened -> the table's row -> join; the server seats the player (game, cp) and Bob (p). */
    static GameScreen seat(GameRun run, int players) throws Exception {
        // The answer to lookup_start is registered before Opened is tapped, so the lobby gets its
        // one-table list as soon as it asks. players sets both the table's seat count and the game
        // line's players.
        run.server.on("lookup_start", "gl{\"g\":[{\"id\":55,\"name\":\"Table\",\"p\":" + players + ",\"cp\":1,\"bet\":100,\"hand\":4,\"deck\":52}]}");
        run.tap("Opened");
        run.untilScreen(LobbyScreen.class, 5000);
        assertTrue(run.until(() -> run.texts().contains("Table"), 5000));
        run.tap("Table");
        run.untilScreen(GameScreen.class, 5000);
        // The join request carries the table id 55 from the list.
        assertEquals("{\"id\":55}", run.server.await("join", 5000).json());
        // The game line places the player at position 0; cp then fills that seat with TESTER, and
        // p puts BOB at seat 1.
        run.server.push("game{\"id\":55,\"timeout\":15000,\"bet\":100,\"players\":" + players + ",\"hand\":4,\"deck\":52,\"position\":0}");
        run.server.push("cp{\"id\":0,\"user\":" + TESTER + "}");
        run.server.push("p{\"id\":1,\"user\":" + BOB + "}");
        assertTrue(run.until(() -> run.texts().containsAll(List.of("Tester", "Bob")), 8000));
        return run.game.gameScreen;
    }

    /** The deal: 0, 5, 10, 15 to the player, four backs to Bob, then the turn statuses; waits till the hand is down. */
    static void deal(GameRun run, GameScreen gs, String mode) {
        run.server.push("game_start{}");
        // The hand is always 0, 5, 10, 15, so callers can look up card 15 and expect it at index
        // 3.
        run.server.push("hand{\"cards\":[0,5,10,15]}");
        run.server.push("game_status{\"cards\":{\"0\":4,\"1\":4},\"off\":[],\"r\":false}");
        run.server.push("mode" + mode);
        // The wait covers dealing as a whole: four cards counted, the screen not busy, no server
        // lines left unhandled and card 15's actions finished, so a following drag hits a resting
        // card.
        assertTrue(run.until(() -> gs.controller.handCounts != null && gs.controller.handCounts[0] == 4 && !gs.busy
                && run.game.getServerConnector().receiveQueue.isEmpty() && gs.controller.getCard(15).getActions().size == 0, 10000));
    }

    /** A finger on the actor's upper part (the bottom bar covers the rest of a hand card), moved up dy px in 5 steps, lifted. */
    static void drag(GameRun run, Actor a, float dy) {
        // The touch point is at 90% of the actor's height, in stage coordinates, because the lower
        // part of a hand card lies under the bottom bar.
        Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() * 0.9f));
        // Five steps feed intermediate moves between down and up instead of a single jump.
        run.drag(p, new Vector2(p.x, p.y + dy), 5);
    }

    static void key(GameRun run, int code) {
        // Keys go through the Android view of the libGDX surface, the same path device keys take;
        // a down and an up make one press, and one frame lets the game handle it.
        View view = run.surface.graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        run.frame();
    }

    /** The card faces (atlas region names) the group shows. */
    static List<String> faces(Group g) {
        List<String> out = new ArrayList<>();
        for (Actor a : g.getChildren())
            if (a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable) {
                TextureRegion r = ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion();
                // The pattern c plus two digits keeps card faces and drops any other images in the
                // same group.
                if (r instanceof TextureAtlas.AtlasRegion && ((TextureAtlas.AtlasRegion) r).name.matches("c\\d\\d"))
                    out.add(((TextureAtlas.AtlasRegion) r).name);
            }
        return out;
    }
}
