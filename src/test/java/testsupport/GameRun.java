/*
 * Runs the game end to end for a test. loginServer answers the game's lines, and launch starts
 * StartActivity under Robolectric on a 480x800 GpuSurface. frame then advances the network, the
 * main looper and rendering from the test thread. Helpers read the stage's visible texts, find
 * labels and tap them, either through the stage or through Gdx.input. Use it in
 * try-with-resources: close stops the server and clears static state, connector callbacks and
 * singletons, which would otherwise carry into the next run.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pelmelin.MainGame;
import com.pelmelin.game101.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import devicestub.GpuSurface;
import serverstub.StubServer;

/**
 * Starts the game as a user does: the stand-in server (server list over HTTP, game protocol over
 * TCP), StartActivity under Robolectric on the stand-in GPU surface, frames driven from the test
 * thread; then reads what the stage shows and touches its actors.
 */
public class GameRun implements AutoCloseable {
    public final StubServer server;
    /**
     * controller, game and surface stay null until launch sets them.
     */
    public ActivityController<StartActivity> controller;
    public MainGame game;
    public GpuSurface surface;

    public GameRun(StubServer server) {
        this.server = server;
    }

    /** A server that lets a Google account log in: c -> sign, google_auth -> authorized. */
    public static StubServer loginServer() throws Exception {
        StubServer s = new StubServer().start();
        // Each on call gives the lines sent back when the client sends that command; google_auth
        // gets two lines.
        s.on("c", "sign{}");
        s.on("google_auth", "authorized{\"id\":7}", "uu{\"name\":\"Tester\",\"points\":1500,\"coins\":20,\"score\":100}");
        s.heartbeat(500);
        return s;
    }

    /** Signs in with the stand-in Google account and runs the game to its main menu. */
    public static GameRun toMainMenu() throws Exception {
        GameRun run = new GameRun(loginServer()).launch(null);
        // 20 seconds leaves room for the connect, the hello and the Google login round trips.
        run.untilScreen(com.pelmelin.uiscreens.MainMenuScreen.class, 20000);
        return run;
    }

    public GameRun launch(Intent intent) {
        System.setProperty("game101.serverList", server.configUrl());
        // An account a test set before launching is kept; close sets it back to null.
        if (GoogleSignIn.account == null) GoogleSignIn.account = new GoogleSignInAccount("id-token-tester");
        controller = intent == null ? Robolectric.buildActivity(StartActivity.class)
                : Robolectric.buildActivity(StartActivity.class, intent);
        // setup runs the activity through create, start and resume.
        controller.setup();
        game = (MainGame) controller.get().getApplicationListener();
        // The surface starts in portrait, 480 wide by 800 high.
        surface = new GpuSurface(controller.get()).open(480, 800);
        return this;
    }

    /** One frame, after letting the network threads and the main looper work. */
    public void frame() {
        try {
            // The sleep gives the network threads time to deliver; posted main-thread tasks then
            // run before the frame, so their results are seen in it.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        ShadowLooper.idleMainLooper();
        surface.frames(1);
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    public boolean until(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked after each frame, so any positive timeout runs at least one
        // frame; at roughly 5 ms a frame, 5000 ms allows about a thousand frames.
        while (System.currentTimeMillis() < end) {
            frame();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    public void untilScreen(Class<? extends Screen> screen, long timeoutMs) {
        if (!until(() -> screen.isInstance(game.getScreen()), timeoutMs))
            throw new AssertionError("never reached " + screen.getSimpleName() + "; now " + describe());
    }

    /** The texts of the visible labels and text fields on the stage, in drawing order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        // Before the first screen the stage may be null, which gives an empty list.
        if (game.stage != null) collect(game.stage.getRoot(), out);
        return out;
    }

    private static void collect(Actor a, List<String> out) {
        // An invisible actor hides its whole subtree; labels and fields with empty text are
        // skipped.
        if (!a.isVisible()) return;
        if (a instanceof Label && ((Label) a).getText().length() > 0) out.add(((Label) a).getText().toString());
        if (a instanceof TextField && !((TextField) a).getText().isEmpty()) out.add(((TextField) a).getText());
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, out);
    }

    public String describe() {
        Screen s = game.getScreen();
        // Gives, for example, "MainMenuScreen: Friends | Hall" for failure messages.
        return (s == null ? "no screen" : s.getClass().getSimpleName()) + ": " + String.join(" | ", texts());
    }

    /** The visible actor whose label (or its own text) reads text, searched from the root. */
    public Actor find(String text) {
        Actor a = find(game.stage.getRoot(), text);
        if (a == null) throw new AssertionError("no \"" + text + "\" on " + describe());
        return a;
    }

    private static Actor find(Actor a, String text) {
        if (!a.isVisible()) return null;
        // Only a Label with exactly this text matches, the first in depth-first order. The label
        // itself is returned, so a tap lands on its centre and the stage's hit test picks the
        // actor there.
        if (a instanceof Label && text.equals(((Label) a).getText().toString())) return a;
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) {
            Actor f = find(c, text);
            if (f != null) return f;
        }
        return null;
    }

    public static Vector2 centre(Actor a) {
        return a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
    }

    /** A finger down and up on the centre of the actor, through the stage as the input does. */
    public void tap(Actor actor) {
        Stage stage = game.stage;
        // Stage coordinates have y pointing up; the screen coordinates that touchDown and touchUp
        // expect have y pointing down. Pointer and button are both 0.
        Vector2 p = stage.stageToScreenCoordinates(centre(actor));
        stage.touchDown((int) p.x, (int) p.y, 0, 0);
        stage.touchUp((int) p.x, (int) p.y, 0, 0);
        // The frame lets the screen act on the tap before the caller checks the result.
        frame();
    }

    public void tap(String text) {
        tap(find(text));
    }

    /** Scrolls each scroll pane around the actor, as a user's drag would, until the actor is in view. */
    public void reveal(Actor actor) {
        for (Actor p = actor.getParent(); p != null; p = p.getParent())
            if (p instanceof ScrollPane) {
                ScrollPane pane = (ScrollPane) p;
                // Layout runs first, so the pane's widget has its final size before the actor's
                // position in it is taken.
                pane.validate();
                Vector2 at = actor.localToAscendantCoordinates(pane.getActor(), new Vector2());
                pane.scrollTo(at.x, at.y, actor.getWidth(), actor.getHeight());
                // Jumps straight to the target instead of scrolling smoothly, so the actor is in
                // place at the next frame; each enclosing pane, from the nearest outward, is
                // scrolled in turn.
                pane.updateVisualScroll();
                frame();
            }
    }

    public void tapShown(Actor actor) {
        reveal(actor);
        tap(actor);
    }

    /** Taps the main menu entry, scrolled into view first, and waits for the screen it opens. */
    public void openMenuEntry(String entry, Class<? extends Screen> screen) {
        tapShown(find(entry));
        untilScreen(screen, 5000);
    }

    /** A finger event (MotionEvent.ACTION_*) through the device's input, for the widgets that read Gdx.input. */
    public void touch(int action, Vector2 stagePoint) {
        // cpy, because stageToScreenCoordinates overwrites the vector it is given, which would
        // otherwise change the caller's point; drag passes from and to several times.
        Vector2 p = game.stage.stageToScreenCoordinates(stagePoint.cpy());
        long t = SystemClock.uptimeMillis();
        ((View.OnTouchListener) Gdx.input).onTouch(surface.graphics.getView(), MotionEvent.obtain(t, t, action, p.x, p.y, 0));
        frame();
    }

    /** A finger down and up on the centre of the actor, through the device's input. */
    public void touch(Actor actor) {
        Vector2 c = centre(actor);
        touch(MotionEvent.ACTION_DOWN, c);
        touch(MotionEvent.ACTION_UP, c);
    }

    /** A finger down on the stage point from, moved to to in steps, lifted there, through the device's input. */
    public void drag(Vector2 from, Vector2 to, int steps) {
        touch(MotionEvent.ACTION_DOWN, from);
        // With steps 4 the finger moves to 1/4, 2/4, 3/4 and all of the way; with steps 0 there
        // are no moves, only down and up.
        for (int i = 1; i <= steps; i++) touch(MotionEvent.ACTION_MOVE, from.cpy().lerp(to, (float) i / steps));
        touch(MotionEvent.ACTION_UP, to);
    }

    /** Waits for an alert dialog, checks its message (unless null), presses the button (DialogInterface.BUTTON_*), runs a frame. */
    public void clickDialogButton(int button, String message) {
        BooleanSupplier shown = () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        // Waits only when no dialog is showing yet, and then for up to 5 seconds.
        if (!shown.getAsBoolean() && !until(shown, 5000)) throw new AssertionError("no dialog on " + describe());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (message != null) assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        frame();
    }

    public long count(String cmd) {
        return server.received().stream().filter(r -> r.name().equals(cmd)).count();
    }

    /** The first line named cmd the server received, running frames while waiting (a login needs them). */
    public StubServer.Received sent(String cmd) {
        // Counts over everything the server has received, so a line sent earlier in the run
        // already satisfies the wait.
        if (!until(() -> count(cmd) > 0, 20000)) throw new AssertionError("no " + cmd + ": " + server.received());
        return server.received().stream().filter(r -> r.name().equals(cmd)).findFirst().get();
    }

    @Override
    public void close() {
        server.stop();
        GoogleSignIn.account = null;
        // The game or its connector may be absent if launch never ran or failed.
        if (game != null && game.getServerConnector() != null) {
            // The connector is a process-wide singleton: the next run starts without this run's callbacks.
            game.getServerConnector().closeSelector();
            game.getServerConnector().getHandlers().clear();
            game.getServerConnector().getListeners().clear();
            game.getServerConnector().receiveQueue.clear();
        }
        // Each run is a fresh process: the next one starts without this run's connection and language.
        dropInstance(com.pelmelin.net.GameServerConnector.class);
        dropInstance(app.support.Localization.class);
        Gdx.app = null;
    }

    static void dropInstance(Class<?> singleton) {
        try {
            // Every class passed must hold a static field named instance; a missing field throws
            // IllegalStateException.
            java.lang.reflect.Field f = singleton.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
