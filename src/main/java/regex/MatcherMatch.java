package regex;

import java.util.regex.Matcher;

/**
 * The match a Matcher has just found in input.
 */
class MatcherMatch implements RegexMatch {
   private final Matcher matcher;
   private final CharSequence input;

   MatcherMatch(Matcher matcher, CharSequence input) {
      this.matcher = matcher;
      this.input = input;
   }

   public ranges.IndexRange getRange() {
      return RegexMatchKt.matchRange(this.matcher);
   }

   public String getValue() {
      return this.input.subSequence(this.matcher.start(), this.matcher.end()).toString();
   }
}
