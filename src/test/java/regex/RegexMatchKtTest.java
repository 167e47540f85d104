/*
 * Checks findNextMatch, which searches from an offset. In "ab-ab-a" from 1 it skips the "ab" at 0
 * and finds 3..4, with getLast inclusive; from 4 nothing remains, so it returns null.
 */
package regex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class RegexMatchKtTest {

  @Test
  public void findNextMatchSearchesFromOffsetAndGivesNullWhenNoneLeft() {
    String input = "ab-ab-a";
    Matcher matcher = Pattern.compile("ab").matcher(input);

    kotlin.text.MatchResult match = RegexMatchKt.findNextMatch(matcher, 1, input);
    assertEquals("ab", match.getValue());
    assertEquals(3, match.getRange().getFirst());
    assertEquals(4, match.getRange().getLast());

    assertNull(RegexMatchKt.findNextMatch(matcher, 4, input));
  }
}
