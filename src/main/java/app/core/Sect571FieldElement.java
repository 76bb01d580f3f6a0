/*
 * An element of the binary field GF(2^571) stored as nine 64-bit words, with each operation
 * delegated to Bouncy Castle's SecT571Field. Every arithmetic method allocates a new result array
 * and wraps it, leaving the operands unchanged. Addition and subtraction are the same XOR, so
 * negate returns the element itself and the plus- and minus-product forms share one
 * implementation.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.ec.custom.sec.SecT571Field;

final class Sect571FieldElement extends FieldElement.BinaryElement {
   /**
    * The 571 coefficient bits, lowest first in words[0]; nine words give 576 bits.
    */
   protected long[] words;

   public Sect571FieldElement() {
      this.words = new long[9];
   }

   public Sect571FieldElement(BigInteger value) {
      // Rejects null, negative values and values wider than 571 bits, so only values already in
      // the field are accepted.
      if(value != null && value.signum() >= 0 && value.bitLength() <= 571) {
         this.words = SecT571Field.fromBigInteger(value);
      } else {
         throw new IllegalArgumentException("x value invalid for SecT571FieldElement");
      }
   }

   /**
    * Keeps the array itself, not a copy; the methods below pass freshly allocated results.
    */
   protected Sect571FieldElement(long[] words) {
      this.words = words;
   }

   @Override
   public final int getFieldSize() {
      return 571;
   }

   @Override
   public final boolean isZero() {
      return FieldElementArrays.isZero(this.words);
   }

   @Override
   public final BigInteger toBigInteger() {
      return FieldElementArrays.toBigInteger(this.words);
   }

   @Override
   public final boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof Sect571FieldElement)) {
         return false;
      } else {
         Sect571FieldElement element = (Sect571FieldElement)other;
         return FieldElementArrays.isEqual(this.words, element.words);
      }
   }

   @Override
   public final FieldElement divide(FieldElement other) {
      // Computes this · other⁻¹ with one inversion and one multiplication.
      return this.multiply(other.invert());
   }

   @Override
   public final FieldElement multiply(FieldElement other) {
      long[] result = new long[9];
      // other must also be a Sect571FieldElement, otherwise the cast throws ClassCastException.
      SecT571Field.multiply(this.words, ((Sect571FieldElement)other).words, result);
      return new Sect571FieldElement(result);
   }

   @Override
   public final FieldElement add(FieldElement other) {
      // In characteristic 2, addition and subtraction are the same operation, so both go through
      // SecT571Field.add.
      return this.subtract(other);
   }

   @Override
   public final int hashCode() {
      // Hashes the same nine words that equals compares, so equal elements hash alike.
      return 0x5724cc ^ ArrayClear.hash(this.words, 9);
   }

   @Override
   public final FieldElement subtract(FieldElement other) {
      long[] result = new long[9];
      SecT571Field.add(this.words, ((Sect571FieldElement)other).words, result);
      return new Sect571FieldElement(result);
   }

   @Override
   public final boolean testBitZero() {
      // The coefficient of x^0, the lowest bit of words[0].
      return (this.words[0] & 1L) != 0L;
   }

   @Override
   public final boolean isOne() {
      return FieldElementArrays.isOne(this.words);
   }

   @Override
   public final FieldElement invert() {
      long[] result = new long[9];
      SecT571Field.invert(this.words, result);
      return new Sect571FieldElement(result);
   }

   @Override
   public final FieldElement square() {
      long[] result = new long[9];
      SecT571Field.square(this.words, result);
      return new Sect571FieldElement(result);
   }

   @Override
   public final FieldElement sqrt() {
      long[] result = new long[9];
      SecT571Field.sqrt(this.words, result);
      return new Sect571FieldElement(result);
   }

   @Override
   public final FieldElement negate() {
      // −a equals a in characteristic 2.
      return this;
   }

   @Override
   public final FieldElement addOne() {
      long[] result = new long[9];
      SecT571Field.addOne(this.words, result);
      return new Sect571FieldElement(result);
   }

   @Override
   public final FieldElement squarePlusProduct(FieldElement x, FieldElement y) {
      long[] a = this.words;
      long[] xWords = ((Sect571FieldElement)x).words;
      long[] yWords = ((Sect571FieldElement)y).words;
      // Both terms accumulate unreduced in an 18-word double-length buffer and are reduced once at
      // the end, giving this² + x·y.
      long[] tt = new long[18];
      SecT571Field.squareAddToExt(a, tt);
      SecT571Field.multiplyAddToExt(xWords, yWords, tt);
      long[] result = new long[9];
      SecT571Field.reduce(tt, result);
      return new Sect571FieldElement(result);
   }

   @Override
   public final FieldElement multiplyMinusProduct(FieldElement b, FieldElement x, FieldElement y) {
      long[] a = this.words;
      long[] bWords = ((Sect571FieldElement)b).words;
      long[] xWords = ((Sect571FieldElement)x).words;
      long[] yWords = ((Sect571FieldElement)y).words;
      long[] tt = new long[18];
      // Computes this·b + x·y the same way; since minus is plus here, multiplyPlusProduct reuses
      // it.
      SecT571Field.multiplyAddToExt(a, bWords, tt);
      SecT571Field.multiplyAddToExt(xWords, yWords, tt);
      long[] result = new long[9];
      SecT571Field.reduce(tt, result);
      return new Sect571FieldElement(result);
   }

   @Override
   public final FieldElement multiplyPlusProduct(FieldElement b, FieldElement x, FieldElement y) {
      return this.multiplyMinusProduct(b, x, y);
   }

   @Override
   public final FieldElement squarePow(int pow) {
      // Returns this^(2^pow) through pow squarings, so pow 3 gives this^8; zero or negative pow
      // returns this unchanged.
      if(pow <= 0) {
         return this;
      } else {
         long[] result = new long[9];
         SecT571Field.squareN(this.words, pow, result);
         return new Sect571FieldElement(result);
      }
   }

   @Override
   public final int trace() {
      // The field's absolute trace, 0 or 1.
      return SecT571Field.trace(this.words);
   }
}
