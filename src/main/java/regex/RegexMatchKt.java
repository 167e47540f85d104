/*
 * Static helpers that bridge java.util.regex to Kotlin types. One searches a Matcher from a given
 * index and wraps a hit in a MatcherMatch; the others turn a match or a group span into an
 * IntRange. Each public method only calls a private one of the same form.
 */
package regex;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public abstract class RegexMatchKt {
   public static final kotlin.text.MatchResult findNextMatch(Matcher matcher, int from, CharSequence input) {
      return findMatchFrom(matcher, from, input);
   }

   public static final kotlin.ranges.IntRange matchRange(MatchResult result) {
      return matchRangeOf(result);
   }

   public static final kotlin.ranges.IntRange groupRange(MatchResult result, int group) {
      return groupRangeOf(result, group);
   }

   private static final kotlin.text.MatchResult findMatchFrom(Matcher matcher, int from, CharSequence input) {
      // Matcher.find(int) resets the matcher and searches from the given index. A miss returns
      // null instead of a match.
      return !matcher.find(from) ? null : new MatcherMatch(matcher, input);
   }

   private static final kotlin.ranges.IntRange matchRangeOf(MatchResult result) {
      // until leaves out the end, so a match with start 3 and end 7 gives the range 3..6, and an
      // empty match gives an empty range.
      return kotlin.ranges.RangesKt.until(result.start(), result.end());
   }

   private static final kotlin.ranges.IntRange groupRangeOf(MatchResult result, int group) {
      // A group that took no part in the match has start and end -1, which gives an empty range.
      return kotlin.ranges.RangesKt.until(result.start(group), result.end(group));
   }
}
