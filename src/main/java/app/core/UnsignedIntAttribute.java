/*
 * Loader that reads a 32-bit value at init.
 */
package app.core;

final class UnsignedIntAttribute extends AbstractLoader {
   private int value;

   @Override
   protected final void init() {
      // Values above 2147483647 wrap to negative, so 4294967295 becomes -1.
      this.value = (int)(this.getContext().readUInt32() & 4294967295L);
   }

   public final int getValue() {
      return this.value;
   }
}
