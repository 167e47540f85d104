/*
 * Sets notes through the running game's store, then a new TagStore loads them back and must see
 * the last text and colour for user 9 and the defaults for user 8. The raw preference under key
 * "7" holds a single JSON entry, so the second setTag for the same user replaced the first instead
 * of adding to it.
 */
package app.support;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestub.ShadowGdxGLES20;
import testsupport.GameRun;

/** The notes kept per user: written, read back by a new store, one entry per user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGdxGLES20.class)
public class TagStoreTest {

    @Test
    public void notesRoundTripPerLoggedInUser() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            run.game.getNotes().setTag(9, "plays fast", "GREEN");
            run.game.getNotes().setTag(9, "bluffs", "BLUE");
            TagStore again = new TagStore();
            again.load();
            assertEquals("bluffs", again.getText(9));
            assertEquals("BLUE", again.getColor(9));
            // A user with no note gets an empty text and "RED" as its colour.
            assertEquals("", again.getText(8));
            assertEquals("RED", again.getColor(8));
            assertEquals(1, new JSONArray(Gdx.app.getPreferences("Tags").getString("7")).length());
        }
    }
}
