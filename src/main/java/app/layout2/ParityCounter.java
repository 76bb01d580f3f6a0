/*
 * Returns 1 when the sibling position is odd and 0 when it is zero or even, which alternates for
 * striping.
 */
package app.layout2;

final class ParityCounter extends ListNode {
   public ParityCounter(TransitionNavigator navigator, StyleBox styleBox, TableGridData gridData) {
      super(navigator, styleBox, gridData);
   }

   @Override
   public final int getId() {
      int position = super.siblingPosition(false);
      if (position == 0) {
         return 0;
      } else {
         // Position 3 gives 1 and position 4 gives 0. A negative position leaves -1 or 0 as the
         // remainder, so it gives 0.
         boolean odd = position % 2 == 1;
         if (odd) {
            return 1;
         } else {
            return 0;
         }
      }
   }
}
