/*
 * Builds and sets up StartActivity before reading the shared Localization instance, then checks
 * that an unsupported locale is refused while English stays, that unknown keys come back
 * unchanged, and that switching to Russian changes both the language code and the filled text.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelmelin.game101.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game texts from languages/languages.xml: fallbacks to the key and to English, line breaks and %@. */
@RunWith(RobolectricTestRunner.class)
public class LocalizationTest {

    @Test
    public void fallsBackToTheKeyAndToEnglishAndFillsTexts() {
        Robolectric.buildActivity(StartActivity.class).setup();
        Localization strings = Localization.getInstance();
        // de_DE has no texts, so setLanguage returns false and the reported language stays "en".
        assertFalse(strings.setLanguage("de_DE"));
        assertEquals("en", strings.getLanguage());
        assertEquals("Ann asks to swap seats.\nSwap?", strings.getFormatted("Player swap", "Ann"));
        // A missing key is returned as is by both get and getFormatted, and the argument is not
        // inserted.
        assertEquals("No such text", strings.get("No such text"));
        assertEquals("No such text", strings.getFormatted("No such text", "Ann"));
        assertTrue(strings.setLanguage("ru_RU"));
        assertEquals("ru", strings.getLanguage());
        assertEquals("Ann предлагает поменяться местами.\nПоменяться?", strings.getFormatted("Player swap", "Ann"));
        // Puts English back because later tests read the same instance.
        strings.setLanguage("en");
    }
}
