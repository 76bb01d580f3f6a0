package app.layout2;

final class CountingSequence extends ListNode {
   public CountingSequence(TransitionNavigator navigator, StyleBox box, TableGridData grid) {
      super(navigator, box, grid);
   }

   /**
    * Reports size(false) as the count.
    */
   @Override
   public final int count() {
      return this.size(false);
   }
}
