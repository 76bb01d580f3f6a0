/*
 * A Color3 variant that carries one string, counts that string in equality and hashing, and yields
 * no computed colour; its kind is 7.
 */
package app.layout2;

import app.core.Color2;
import app.core.ObjectUtils;

final class DocVariable extends Color3 {
   private String value;

   @Override
   public final boolean equals(Object other) {
      // If super.equals accepted an object of another class, the cast below would throw
      // ClassCastException.
      if (!super.equals(other)) {
         return false;
      } else {
         return ObjectUtils.equalsNullSafe(((DocVariable)other).value, this.value);
      }
   }

   @Override
   protected final Color2 computeColor(ColumnSource source) {
      return null;
   }

   @Override
   public final int hashCode() {
      // A null value contributes zero to the hash, matching equals.
      return super.hashCode() ^ (this.value == null ? 0 : this.value.hashCode());
   }

   @Override
   public final int getKind() {
      return 7;
   }

   @Override
   public final Color3 copyColor() {
      // The copy shares the same string and receives the base transforms through copyTransformsTo.
      DocVariable copy = new DocVariable();
      copy.value = this.value;
      this.copyTransformsTo(copy);
      return copy;
   }

   final String getValue() {
      return this.value;
   }

   final void setValue(String value) {
      this.value = value;
   }
}
