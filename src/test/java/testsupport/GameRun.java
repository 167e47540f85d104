package testsupport;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.pelmelin.MainGame;
import com.pelmelin.game101.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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
    public ActivityController<StartActivity> controller;
    public MainGame game;
    public GpuSurface surface;

    public GameRun(StubServer server) {
        this.server = server;
    }

    /** A server that lets a Google account log in: c -> sign, google_auth -> authorized. */
    public static StubServer loginServer() throws Exception {
        StubServer s = new StubServer().start();
        s.on("c", "sign{}");
        s.on("google_auth", "authorized{\"id\":7}", "uu{\"name\":\"Tester\",\"points\":1500,\"coins\":20,\"score\":100}");
        s.heartbeat(500);
        return s;
    }

    /** Signs in with the stand-in Google account and runs the game to its main menu. */
    public static GameRun toMainMenu() throws Exception {
        GameRun run = new GameRun(loginServer()).launch(null);
        run.untilScreen(com.pelmelin.uiscreens.MainMenuScreen.class, 20000);
        return run;
    }

    public GameRun launch(Intent intent) {
        System.setProperty("game101.serverList", server.configUrl());
        if (GoogleSignIn.account == null) GoogleSignIn.account = new GoogleSignInAccount("id-token-tester");
        controller = intent == null ? Robolectric.buildActivity(StartActivity.class)
                : Robolectric.buildActivity(StartActivity.class, intent);
        controller.setup();
        game = (MainGame) controller.get().getApplicationListener();
        surface = new GpuSurface(controller.get()).open(480, 800);
        return this;
    }

    /** One frame, after letting the network threads and the main looper work. */
    public void frame() {
        try {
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
        if (game.stage != null) collect(game.stage.getRoot(), out);
        return out;
    }

    private static void collect(Actor a, List<String> out) {
        if (!a.isVisible()) return;
        if (a instanceof Label && ((Label) a).getText().length() > 0) out.add(((Label) a).getText().toString());
        if (a instanceof TextField && !((TextField) a).getText().isEmpty()) out.add(((TextField) a).getText());
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, out);
    }

    public String describe() {
        Screen s = game.getScreen();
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
        if (a instanceof Label && text.equals(((Label) a).getText().toString())) return a;
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) {
            Actor f = find(c, text);
            if (f != null) return f;
        }
        return null;
    }

    /** A finger down and up on the centre of the actor, through the stage as the input does. */
    public void tap(Actor actor) {
        Stage stage = game.stage;
        Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        stage.stageToScreenCoordinates(p);
        stage.touchDown((int) p.x, (int) p.y, 0, 0);
        stage.touchUp((int) p.x, (int) p.y, 0, 0);
        frame();
    }

    public void tap(String text) {
        tap(find(text));
    }

    @Override
    public void close() {
        server.stop();
        GoogleSignIn.account = null;
        if (game != null && game.getServerConnector() != null) {
            // The connector is a process-wide singleton: the next run starts without this run's callbacks.
            game.getServerConnector().closeSelector();
            game.getServerConnector().getHandlers().clear();
            game.getServerConnector().getListeners().clear();
            game.getServerConnector().receiveQueue.clear();
        }
        Gdx.app = null;
    }
}
