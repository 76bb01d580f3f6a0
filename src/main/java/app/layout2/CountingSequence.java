package app.layout2;

final class CountingSequence extends ListNode {
   public CountingSequence(TransitionNavigator navigator, StyleBox box, TableGridData grid) {
      super(navigator, box, grid);
   }

   /**
    * Reports the number of items the node selects as the count.
    */
   @Override
   public final int getId() {
      return this.collectItems().size();
   }
}
