package regex;

/**
 * One match of a pattern in an input.
 */
public interface RegexMatch {
   /** Indices of the matched text, both inclusive. */
   ranges.IndexRange getRange();

   String getValue();
}
