/*
 * Adapts a java.util.regex.Matcher that has just found a match to Kotlin's MatchResult. Value,
 * range and groups are all read from the matcher's current state, so the matcher must not be
 * advanced while this object is in use. next searches with a new matcher built from the same
 * pattern and input, which leaves this match intact.
 */
package regex;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import kotlin.ranges.IntRange;
import kotlin.text.MatchGroup;
import kotlin.text.MatchGroupCollection;
import kotlin.text.MatchResult;

/**
 * The match a Matcher has just found in input.
 */
class MatcherMatch implements MatchResult {
   private final Matcher matcher;
   private final CharSequence input;

   MatcherMatch(Matcher matcher, CharSequence input) {
      this.matcher = matcher;
      this.input = input;
   }

   public IntRange getRange() {
      return RegexMatchKt.matchRange(this.matcher);
   }

   public String getValue() {
      return this.input.subSequence(this.matcher.start(), this.matcher.end()).toString();
   }

   /** Group 0 is the whole match; a group that took no part is null. */
   public MatchGroupCollection getGroups() {
      return new Groups();
   }

   /** A group that took no part gives "". */
   public List<String> getGroupValues() {
      List<String> values = new ArrayList<>();
      for (MatchGroup group : getGroups()) values.add(group == null ? "" : group.getValue());
      return values;
   }

   public Destructured getDestructured() {
      return new Destructured(this);
   }

   /** The next match after this one; after an empty match the search starts one further on. */
   public MatchResult next() {
      // Example: an empty match at 2 resumes at 3. On a 3-character input an empty match at 3
      // gives 4, past the end, so next returns null.
      int from = this.matcher.end() + (this.matcher.end() == this.matcher.start() ? 1 : 0);
      return from <= this.input.length() ? RegexMatchKt.findNextMatch(this.matcher.pattern().matcher(this.input), from, this.input) : null;
   }

   private class Groups extends AbstractCollection<MatchGroup> implements MatchGroupCollection {
      public int size() {
         return matcher.groupCount() + 1;
      }

      public Iterator<MatchGroup> iterator() {
         List<MatchGroup> groups = new ArrayList<>();
         // The iterator walks a snapshot list of all groups, starting with group 0.
         for (int i = 0; i < size(); i++) groups.add(get(i));
         return groups.iterator();
      }

      public MatchGroup get(int index) {
         // start(index) is -1 for a group that took no part in the match.
         return matcher.start(index) < 0 ? null : new MatchGroup(matcher.group(index), RegexMatchKt.groupRange(matcher, index));
      }
   }
}
