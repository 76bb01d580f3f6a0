/*
 * Computes the exact signed 128-bit product of two longs as a high and a low word, and compares
 * such values by both words. multiply splits the magnitudes into 32-bit halves and sums the
 * partial products, carrying from the low word into the high word. When exactly one factor was
 * negative, it negates the result in two's complement.
 */
package app.core;

final class Int128 {
   private long low;
   private long high;

   public Int128() {
   }

   private Int128(long high, long low) {
      this.low = low;
      this.high = high;
   }

   /**
    * Flipping the sign bit maps unsigned order onto signed order, so 0x8000000000000000 counts as
    * larger than 1.
    */
   private static boolean isUnsignedLess(long left, long right) {
      return (left ^ Long.MIN_VALUE) < (right ^ Long.MIN_VALUE);
   }

   public static Int128 multiply(long left, long right) {
      boolean negative;
      if ((left < 0L) == (right < 0L)) {
         negative = false;
      } else {
         negative = true;
      }

      // Long.MIN_VALUE stays negative after negation, but its bit pattern read unsigned is 2^63,
      // which the unsigned splitting below treats as that magnitude.
      if (left < 0L) {
         left = -left;
      }

      if (right < 0L) {
         right = -right;
      }

      long leftHigh = left >>> 32;
      long leftLow = left & 4294967295L;
      long rightHigh = right >>> 32;
      long rightLow = right & 4294967295L;
      long lowProduct = leftLow * rightLow;
      long middle = leftHigh * rightLow + leftLow * rightHigh;
      long resultHigh = leftHigh * rightHigh + (middle >>> 32);
      long resultLow = (middle << 32) + lowProduct;
      // carry from the low word
      if (isUnsignedLess(resultLow, lowProduct)) {
         ++resultHigh;
      }

      Int128 product = new Int128(resultHigh, resultLow);
      Int128 result = product;
      if (negative) {
         result = negate(product);
      }

      return result;
   }

   private static Int128 negate(Int128 value) {
      long low = value.low;
      // With a zero low word, the +1 of two's complement carries fully into the high word, giving
      // -high; otherwise the low word absorbs it.
      return low == 0L ? new Int128(-value.high, 0L) : new Int128(~value.high, ~low + 1L);
   }

   public static boolean sameValue(Int128 first, Int128 second) {
      if (first == second) {
         return true;
      } else {
         return first.high == second.high && first.low == second.low;
      }
   }

   @Override
   public final boolean equals(Object other) {
      if (other != null && other instanceof Int128) {
         Int128 value = (Int128)other;
         if (value.high == this.high && value.low == this.low) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final int hashCode() {
      // XOR of the two word hashes keeps hashCode consistent with equals, which compares the same
      // two words.
      return NumberFormatter.hashLong(this.high) ^ NumberFormatter.hashLong(this.low);
   }
}
