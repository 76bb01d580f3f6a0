/*
 * A cloneable value with type id 7 holding one double. Equality requires the base class to agree
 * and MathUtil.areEqual to accept both doubles, and the hash mixes the base hash with
 * NumberFormatter.hashOf of the value.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.NumberFormatter;

final class NumericValueItem extends CloneableValue {
   private double value;

   @Override
   final int typeId() {
      return 7;
   }

   final void setValue(double value) {
      this.value = value;
   }

   final double getValue() {
      return this.value;
   }

   @Override
   public final boolean equals(Object other) {
      if(!super.equals(other)) {
         return false;
      } else {
         NumericValueItem item = (NumericValueItem)other;
         return MathUtil.areEqual(item.value, this.value);
      }
   }

   @Override
   public final int hashCode() {
      return super.hashCode() ^ NumberFormatter.hashOf(this.value);
   }
}
