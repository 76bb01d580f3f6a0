/*
 * A color of kind 3 whose value comes from another Color3 set through copyExtrasTo, or transparent
 * when none is set.
 */
package app.layout2;

import app.core.Color2;

final class ChainedValue extends Color3 {
   private Color3 next;

   @Override
   final boolean isAlphaFixed() {
      // Alpha counts as fixed only while no chained color is present.
      return this.next == null;
   }

   @Override
   public final void copyExtrasTo(Color3 next) {
      this.next = next;
   }

   @Override
   protected final Color2 computeColor(ColumnSource source) {
      return this.next != null ? this.next.getColor(source, null) : Color2.TRANSPARENT;
   }

   @Override
   public final int getKind() {
      return 3;
   }

   @Override
   public final Color3 copyColor() {
      ChainedValue copy = new ChainedValue();
      if (this.next != null) {
         // copyColor copies the chained color too, then copies the transforms onto the new
         // instance.
         copy.next = this.next.copyColor();
      }

      this.copyTransformsTo(copy);
      return copy;
   }
}
