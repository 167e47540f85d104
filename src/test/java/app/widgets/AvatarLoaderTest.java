/*
 * Checks that AvatarLoader sets a drawable on its image only while the image's name still equals
 * the URL being loaded. The first pass downloads two pictures from the stub server over HTTP and
 * renames one image before its result arrives. The second pass loads a URL the first pass already
 * cached, so the result comes from the cache, and again an image renamed in the meantime stays
 * empty.
 */
package app.widgets;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestub.ShadowGdxGLES20;
import serverstub.StubServer;
import testsupport.GameRun;

/** A loaded picture goes into an image only while the image still has that name (download and file cache). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGdxGLES20.class)
public class AvatarLoaderTest {

    /**
     * Images are matched by name, so each test image is named after the URL it expects.
     */
    static Image named(String name) {
        Image image = new Image();
        image.setName(name);
        return image;
    }

    @Test
    public void appliesAPictureOnlyWhileTheImageKeepsItsName() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            String a = run.server.httpUrl() + "/avatars/a.png", b = run.server.httpUrl() + "/avatars/b.png";
            run.server.file("/avatars/a.png", StubServer.png(32)).file("/avatars/b.png", StubServer.png(32));
            Image kept = named(a), renamed = named(b);
            new AvatarLoader(renamed, false, false).load(b);
            new AvatarLoader(kept, false, false).load(a);
            renamed.setName("someone else");
            // Waiting until b is also cached means the renamed image's download has finished, so
            // its null drawable is not just a late arrival.
            assertTrue(run.until(() -> kept.getDrawable() != null && run.game.getPlatformHost().hasCachedImage(b, false), 5000));
            assertNull(renamed.getDrawable());

            Image fromFile = named(a), late = named(a);
            new AvatarLoader(late, false, false).load(a);
            // late is renamed before fromFile's load starts; once fromFile has its drawable,
            // late's null drawable shows that the cached picture was withheld from it too.
            late.setName("someone else");
            new AvatarLoader(fromFile, false, false).load(a);
            assertTrue(run.until(() -> fromFile.getDrawable() != null, 5000));
            assertNull(late.getDrawable());
        }
    }
}
