/*
 * Character buffer whose caller writes straight into the backing array and then sets the used
 * length; asString caches the resulting string until clear.
 */
package app.core;

public final class ExpandableCharBuffer {
   private int length;
   private char[] buffer;
   private String cachedString;

   public ExpandableCharBuffer(int size) {
      // Starting capacity is size times 16, clamped to 60..120: size 2 gives 60, size 5 gives 80
      // and size 10 gives 120.
      int capacity = size << 4;
      if (capacity < 60) {
         capacity = 60;
      } else if (capacity > 120) {
         capacity = 120;
      }

      this.buffer = new char[capacity];
   }

   private void grow(int extra) {
      char[] old = this.buffer;
      int oldLength = old.length;
      int half = oldLength >> 1;
      int used = this.length;
      // Grows by half the current capacity, or by enough to leave one free slot if that is larger:
      // 60 chars all in use grow by 30 to 90.
      int needed = 1 - (oldLength - used);
      int increment = half < needed ? needed : half;
      this.buffer = new char[oldLength + increment];
      System.arraycopy(old, 0, this.buffer, 0, used);
   }

   public final void clear() {
      this.length = 0;
      this.cachedString = null;
   }

   public final char[] takeBuffer() {
      // Marking the whole array as used makes grow copy every char into the bigger array that is
      // returned.
      this.length = this.buffer.length;
      this.grow(1);
      return this.buffer;
   }

   public final int getLength() {
      return this.length;
   }

   public final char[] getBuffer() {
      return this.buffer;
   }

   public final String asString() {
      if (this.cachedString == null) {
         this.cachedString = new String(this.buffer, 0, this.length);
      }

      return this.cachedString;
   }

   public final void setLength(int length) {
      this.length = length;
   }

   @Override
   public final String toString() {
      return new String(this.buffer, 0, this.length);
   }
}
