/*
 * An element of a 233-bit binary field, stored as four 64-bit limbs. Arithmetic is delegated to
 * BinaryFieldOps2. Each operation writes a new limb array and wraps it in a new element, leaving
 * its operands unchanged. Operands are cast to this class, so mixing in another element type
 * throws ClassCastException.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat256;

final class Sect233FieldElement extends FieldElement.BinaryElement {
   /**
    * Bit zero of the value is the lowest bit of values[0], as testBitZero reads it.
    */
   protected long[] values;

   public Sect233FieldElement() {
      this.values = new long[4];
   }

   public Sect233FieldElement(BigInteger value) {
      // Only non-negative values of at most 233 bits are accepted; null, negative or wider values
      // throw IllegalArgumentException.
      if(value != null && value.signum() >= 0 && value.bitLength() <= 233) {
         this.values = BinaryFieldOps2.fromBigInteger(value);
      } else {
         throw new IllegalArgumentException("x value invalid for SecT233FieldElement");
      }
   }

   protected Sect233FieldElement(long[] values) {
      // The array is stored without copying, so the caller must not change it afterwards.
      this.values = values;
   }

   @Override
   public final FieldElement add(FieldElement other) {
      // In characteristic two, adding and subtracting are the same operation, so add delegates to
      // subtract, which calls BinaryFieldOps2.add.
      return this.subtract(other);
   }

   @Override
   public final int getFieldSize() {
      return 233;
   }

   @Override
   public final FieldElement invert() {
      long[] result = new long[4];
      BinaryFieldOps2.invert(this.values, result);
      return new Sect233FieldElement(result);
   }

   @Override
   public final boolean isOne() {
      return Nat256.isOne64(this.values);
   }

   @Override
   public final boolean isZero() {
      return Nat256.isZero64(this.values);
   }

   @Override
   public final FieldElement multiply(FieldElement other) {
      long[] result = new long[4];
      BinaryFieldOps2.multiply(this.values, ((Sect233FieldElement)other).values, result);
      return new Sect233FieldElement(result);
   }

   @Override
   public final FieldElement negate() {
      // Each element is its own negative in characteristic two.
      return this;
   }

   @Override
   public final FieldElement squarePow(int count) {
      // A count of zero or less returns this element unchanged.
      if(count <= 0) {
         return this;
      } else {
         long[] result = new long[4];
         BinaryFieldOps2.squareRepeated(this.values, count, result);
         return new Sect233FieldElement(result);
      }
   }

   @Override
   public final FieldElement subtract(FieldElement other) {
      long[] result = new long[4];
      BinaryFieldOps2.add(this.values, ((Sect233FieldElement)other).values, result);
      return new Sect233FieldElement(result);
   }

   @Override
   public final int trace() {
      return BinaryFieldOps2.lowBit(this.values);
   }

   @Override
   public final BigInteger toBigInteger() {
      return Nat256.toBigInteger64(this.values);
   }

   @Override
   public final FieldElement square() {
      long[] result = new long[4];
      BinaryFieldOps2.square(this.values, result);
      return new Sect233FieldElement(result);
   }

   @Override
   public final FieldElement addOne() {
      long[] result = new long[4];
      BinaryFieldOps2.addOne(this.values, result);
      return new Sect233FieldElement(result);
   }

   @Override
   public final boolean testBitZero() {
      return (this.values[0] & 1L) != 0L;
   }

   @Override
   public final boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof Sect233FieldElement)) {
         return false;
      } else {
         Sect233FieldElement element = (Sect233FieldElement)other;
         return Nat256.eq64(this.values, element.values);
      }
   }

   @Override
   public final int hashCode() {
      // Hashes the four limbs and mixes in a fixed constant.
      return ArrayClear.hashLongs(this.values, 4) ^ 2330074;
   }

   @Override
   public final FieldElement sqrt() {
      long[] result = new long[4];
      BinaryFieldOps2.sqrtInto(this.values, result);
      return new Sect233FieldElement(result);
   }

   @Override
   public final FieldElement divide(FieldElement other) {
      // Multiplies by the inverse of the divisor.
      return this.multiply(other.invert());
   }

   @Override
   public final FieldElement squarePlusProduct(FieldElement first, FieldElement second) {
      long[] own = this.values;
      long[] firstValues = ((Sect233FieldElement)first).values;
      long[] secondValues = ((Sect233FieldElement)second).values;
      long[] product = new long[8];
      // Computes this squared plus first times second; both terms accumulate unreduced in an
      // eight-limb buffer and are reduced once.
      BinaryFieldOps2.addSquare(own, product);
      BinaryFieldOps2.multiplyAdd(firstValues, secondValues, product);
      // The local is reused for the reduced four-limb result; the second operand's array is not
      // touched.
      secondValues = new long[4];
      BinaryFieldOps2.reduce(product, secondValues);
      return new Sect233FieldElement(secondValues);
   }

   @Override
   public final FieldElement multiplyPlusProduct(FieldElement first, FieldElement second, FieldElement third) {
      long[] own = this.values;
      long[] firstValues = ((Sect233FieldElement)first).values;
      long[] secondValues = ((Sect233FieldElement)second).values;
      long[] thirdValues = ((Sect233FieldElement)third).values;
      long[] product = new long[8];
      // Accumulates this times first plus second times third in double width, with a single
      // reduction at the end.
      BinaryFieldOps2.multiplyAdd(own, firstValues, product);
      BinaryFieldOps2.multiplyAdd(secondValues, thirdValues, product);
      thirdValues = new long[4];
      BinaryFieldOps2.reduce(product, thirdValues);
      return new Sect233FieldElement(thirdValues);
   }

   @Override
   public final FieldElement multiplyMinusProduct(FieldElement first, FieldElement second, FieldElement third) {
      // Subtracting equals adding here, so the minus form reuses the plus form.
      return this.multiplyPlusProduct(first, second, third);
   }
}
