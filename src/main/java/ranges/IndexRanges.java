package ranges;

public final class IndexRanges {
   private IndexRanges() {
   }

   /** The range from from up to, but not including, to. */
   public static IndexRange between(int from, int to) {
      return new IndexRange(from, to - 1);
   }
}
