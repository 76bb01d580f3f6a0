/*
 * Supplies the width that remains after the style's leading and trailing insets are subtracted,
 * first through a separate first-value field and then repeatedly; both fields hold the same
 * number.
 */
package app.core;

final class Toggle implements Source {
   private boolean first;
   private double firstValue;
   private double value;

   public Toggle(StyleState style, double total) {
      this.first = true;
      this.value = total - style.getLeadingInset() - style.getTrailingInset();
      this.firstValue = this.value - 0.0;
   }

   @Override
   public final double nextValue() {
      if (this.first) {
         this.first = false;
         return this.firstValue;
      } else {
         return this.value;
      }
   }
}
