/*
 * Wraps an int together with a flag that says whether a value was set. The no-argument constructor
 * leaves the flag false and the stored int at 0.
 */
package app.core;

public final class NullableInt32 {
   private int value;
   private boolean hasValue;

   public NullableInt32(int value) {
      this.value = value;
      this.hasValue = true;
   }

   public NullableInt32() {
   }

   private boolean isSameValue(NullableInt32 other) {
      return this.hasValue == other.hasValue && this.value == other.value;
   }

   /**
    * Throws IllegalStateException when no value is set, so callers check hasValue first or use
    * getValueOrDefault instead.
    */
   public final int getValue() {
      if (!this.hasValue) {
         throw new IllegalStateException("NullableInt32 doesn't have a value.");
      }
      return this.value;
   }

   public final boolean hasValue() {
      return this.hasValue;
   }

   public final int getValueOrDefault(int defaultValue) {
      return !this.hasValue ? defaultValue : this.value;
   }

   public final int getRawValue() {
      return this.value;
   }

   @Override
   public final boolean equals(Object other) {
      if (!(other instanceof NullableInt32)) {
         return false;
      } else {
         NullableInt32 otherValue = (NullableInt32)other;
         return this.isSameValue(otherValue);
      }
   }

   @Override
   public final int hashCode() {
      // An empty instance and one holding 0 both hash to 0, while equals still tells them apart
      // through the flag.
      return !this.hasValue ? 0 : this.value;
   }
}
