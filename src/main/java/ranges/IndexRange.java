package ranges;

/**
 * The ints from first to last, both inclusive; empty when last is below first.
 */
public class IndexRange {
   private final int first;
   private final int last;

   public IndexRange(int first, int last) {
      this.first = first;
      this.last = last;
   }

   public int getFirst() {
      return this.first;
   }

   public int getLast() {
      return this.last;
   }
}
