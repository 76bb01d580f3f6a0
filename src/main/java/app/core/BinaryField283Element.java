package app.core;

import java.math.BigInteger;

/**
 * Element of a 283-bit binary field held in five 64-bit words (320 bits, so the top 37 are
 * unused). Every operation returns a new element.
 */
final class BinaryField283Element extends FieldElement.Binary {
   protected long[] words;

   public BinaryField283Element() {
      this.words = new long[5];
   }

   public BinaryField283Element(BigInteger x) {
      // Rejects null, negative values and values wider than 283 bits.
      if (x == null || x.signum() < 0 || x.bitLength() > 283) {
         throw new IllegalArgumentException("x value invalid for SecT283FieldElement");
      }

      this.words = Binary283Math.fromBigInteger(x);
   }

   /**
    * The array is stored as given, so the caller must not change it afterwards.
    */
   protected BinaryField283Element(long[] x) {
      this.words = x;
   }

   @Override
   public final int getBitLength() {
      return 283;
   }

   @Override
   public final boolean isZero() {
      return LongNatOps.isZero(this.words);
   }

   @Override
   public final BigInteger toBigInteger() {
      return LongNatOps.toBigInteger(this.words);
   }

   @Override
   public final boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof BinaryField283Element)) {
         return false;
      } else {
         BinaryField283Element other = (BinaryField283Element)obj;
         return LongNatOps.equal(this.words, other.words);
      }
   }

   @Override
   public final FieldElement divide(FieldElement b) {
      return this.multiply(b.invert());
   }

   @Override
   public final FieldElement multiply(FieldElement b) {
      long[] z = new long[5];
      // Both operands must be BinaryField283Element, otherwise the cast throws ClassCastException.
      Binary283Math.multiply(this.words, ((BinaryField283Element)b).words, z);
      return new BinaryField283Element(z);
   }

   @Override
   public final FieldElement subtract(FieldElement b) {
      // In characteristic 2, subtraction is addition, which is also why negate returns this.
      return this.add(b);
   }

   @Override
   public final int hashCode() {
      // A fixed constant is mixed with the hash of all five words.
      return 2831275 ^ ArrayClear.hashOf(this.words, 5);
   }

   @Override
   public final FieldElement add(FieldElement b) {
      long[] z = new long[5];
      Binary283Math.add(this.words, ((BinaryField283Element)b).words, z);
      return new BinaryField283Element(z);
   }

   @Override
   public final boolean testBitZero() {
      return (this.words[0] & 1L) != 0L;
   }

   @Override
   public final boolean isOne() {
      return LongNatOps.isOne(this.words);
   }

   @Override
   public final FieldElement square() {
      long[] z = new long[5];
      Binary283Math.square(this.words, z);
      return new BinaryField283Element(z);
   }

   @Override
   public final FieldElement invert() {
      long[] z = new long[5];
      Binary283Math.invert(this.words, z);
      return new BinaryField283Element(z);
   }

   @Override
   public final FieldElement sqrt() {
      long[] z = new long[5];
      Binary283Math.sqrt(this.words, z);
      return new BinaryField283Element(z);
   }

   @Override
   public final FieldElement negate() {
      return this;
   }

   @Override
   public final FieldElement squareFast() {
      long[] z = new long[5];
      Binary283Math.squareFast(this.words, z);
      return new BinaryField283Element(z);
   }

   @Override
   public final FieldElement multiplyPlusProduct(FieldElement b, FieldElement c) {
      long[] x = this.words;
      long[] y = ((BinaryField283Element)b).words;
      long[] w = ((BinaryField283Element)c).words;
      // Nine words hold the unreduced result, up to 565 bits, which fits in 576. This computes x²
      // + y·w with a single reduction.
      long[] wide = new long[9];
      Binary283Math.squareAddToExt(x, wide);
      Binary283Math.multiplyAddToExt(y, w, wide);
      long[] z = new long[5];
      Binary283Math.reduce(wide, z);
      return new BinaryField283Element(z);
   }

   @Override
   public final FieldElement multiplyAddSum(FieldElement b, FieldElement c, FieldElement d) {
      long[] x = this.words;
      long[] y = ((BinaryField283Element)b).words;
      long[] u = ((BinaryField283Element)c).words;
      long[] v = ((BinaryField283Element)d).words;
      long[] wide = new long[9];
      Binary283Math.multiplyAddToExt(x, y, wide);
      Binary283Math.multiplyAddToExt(u, v, wide);
      long[] z = new long[5];
      Binary283Math.reduce(wide, z);
      return new BinaryField283Element(z);
   }

   @Override
   public final FieldElement multiplySubSum(FieldElement b, FieldElement c, FieldElement d) {
      // Identical to multiplyAddSum, because minus equals plus in this field.
      return this.multiplyAddSum(b, c, d);
   }

   @Override
   public final FieldElement squareN(int k) {
      // For k <= 0, returns this element unchanged.
      if (k <= 0) {
         return this;
      } else {
         long[] z = new long[5];
         Binary283Math.squareN(this.words, k, z);
         return new BinaryField283Element(z);
      }
   }

   @Override
   public final int getTrace() {
      return Binary283Math.trace(this.words);
   }
}
