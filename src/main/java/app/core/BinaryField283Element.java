/*
 * An element of the binary field with 2^283 elements, stored as five 64-bit words (320 bits), with
 * the arithmetic done by Bouncy Castle's SecT283Field and Nat320. Most operations allocate a new
 * five-word array, fill it through SecT283Field and wrap it in a new element, so the operands are
 * left unchanged. Addition is XOR because the field has characteristic 2, so subtract, negate and
 * multiplyMinusProduct reduce to simpler forms. The fused operations add both terms into one
 * unreduced nine-word buffer and then reduce only once.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat320;
import org.bouncycastle.math.ec.custom.sec.SecT283Field;

final class BinaryField283Element extends FieldElement.BinaryElement {
   /**
    * Word 0 holds the lowest 64 bits; testBitZero reads bit 0 of words[0].
    */
   protected long[] words;

   public BinaryField283Element() {
      this.words = new long[5];
   }

   public BinaryField283Element(BigInteger x) {
      // Accepts only non-negative values of at most 283 bits; 2^283 has bitLength 284 and is
      // rejected.
      if (x == null || x.signum() < 0 || x.bitLength() > 283) {
         throw new IllegalArgumentException("x value invalid for SecT283FieldElement");
      }

      this.words = SecT283Field.fromBigInteger(x);
   }

   /**
    * The array is kept as given, not copied, so the caller must not change it afterwards.
    */
   protected BinaryField283Element(long[] x) {
      this.words = x;
   }

   @Override
   public final int getFieldSize() {
      return 283;
   }

   @Override
   public final boolean isZero() {
      return Nat320.isZero64(this.words);
   }

   @Override
   public final BigInteger toBigInteger() {
      return Nat320.toBigInteger64(this.words);
   }

   @Override
   public final boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof BinaryField283Element)) {
         return false;
      } else {
         BinaryField283Element other = (BinaryField283Element)obj;
         // Compares all five words, so two distinct instances with equal words are equal,
         // consistent with hashCode.
         return Nat320.eq64(this.words, other.words);
      }
   }

   @Override
   public final FieldElement divide(FieldElement b) {
      return this.multiply(b.invert());
   }

   @Override
   public final FieldElement multiply(FieldElement b) {
      long[] z = new long[5];
      // b must be a BinaryField283Element; any other FieldElement fails the cast with
      // ClassCastException.
      SecT283Field.multiply(this.words, ((BinaryField283Element)b).words, z);
      return new BinaryField283Element(z);
   }

   @Override
   public final FieldElement subtract(FieldElement b) {
      // In characteristic 2, a - b equals a + b, because each bit is XORed either way.
      return this.add(b);
   }

   @Override
   public final int hashCode() {
      // Mixes a fixed constant with a hash of the five words, so equal elements hash alike.
      return 2831275 ^ ArrayClear.hashOf(this.words, 5);
   }

   @Override
   public final FieldElement add(FieldElement b) {
      long[] z = new long[5];
      SecT283Field.add(this.words, ((BinaryField283Element)b).words, z);
      return new BinaryField283Element(z);
   }

   @Override
   public final boolean testBitZero() {
      return (this.words[0] & 1L) != 0L;
   }

   @Override
   public final boolean isOne() {
      return Nat320.isOne64(this.words);
   }

   @Override
   public final FieldElement square() {
      long[] z = new long[5];
      SecT283Field.square(this.words, z);
      return new BinaryField283Element(z);
   }

   @Override
   public final FieldElement invert() {
      long[] z = new long[5];
      SecT283Field.invert(this.words, z);
      return new BinaryField283Element(z);
   }

   @Override
   public final FieldElement sqrt() {
      long[] z = new long[5];
      SecT283Field.sqrt(this.words, z);
      return new BinaryField283Element(z);
   }

   @Override
   public final FieldElement negate() {
      // In characteristic 2, -x equals x, so the same instance is returned without copying.
      return this;
   }

   @Override
   public final FieldElement addOne() {
      long[] z = new long[5];
      SecT283Field.addOne(this.words, z);
      return new BinaryField283Element(z);
   }

   @Override
   public final FieldElement squarePlusProduct(FieldElement b, FieldElement c) {
      long[] x = this.words;
      long[] y = ((BinaryField283Element)b).words;
      long[] w = ((BinaryField283Element)c).words;
      // Nine words (576 bits) hold an unreduced product of up to 2*283-1 = 565 bits before the
      // single reduce call.
      long[] wide = new long[9];
      // Adds x squared into the buffer first, then adds the product y*w on top, giving x^2 + y*w
      // after one reduction.
      SecT283Field.squareAddToExt(x, wide);
      SecT283Field.multiplyAddToExt(y, w, wide);
      long[] z = new long[5];
      SecT283Field.reduce(wide, z);
      return new BinaryField283Element(z);
   }

   @Override
   public final FieldElement multiplyPlusProduct(FieldElement b, FieldElement c, FieldElement d) {
      long[] x = this.words;
      long[] y = ((BinaryField283Element)b).words;
      long[] u = ((BinaryField283Element)c).words;
      long[] v = ((BinaryField283Element)d).words;
      long[] wide = new long[9];
      // Both products add into the same buffer, so x*y + u*v needs one reduction instead of two.
      SecT283Field.multiplyAddToExt(x, y, wide);
      SecT283Field.multiplyAddToExt(u, v, wide);
      long[] z = new long[5];
      SecT283Field.reduce(wide, z);
      return new BinaryField283Element(z);
   }

   @Override
   public final FieldElement multiplyMinusProduct(FieldElement b, FieldElement c, FieldElement d) {
      // Identical to multiplyPlusProduct, because minus equals plus in this field.
      return this.multiplyPlusProduct(b, c, d);
   }

   @Override
   public final FieldElement squarePow(int k) {
      // Squaring zero times leaves the element unchanged; a negative k is treated the same way,
      // and this instance is returned.
      if (k <= 0) {
         return this;
      } else {
         long[] z = new long[5];
         SecT283Field.squareN(this.words, k, z);
         return new BinaryField283Element(z);
      }
   }

   @Override
   public final int trace() {
      // Returns the field trace of the element, which in a binary field is 0 or 1.
      return SecT283Field.trace(this.words);
   }
}
