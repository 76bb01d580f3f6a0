/*
 * Represents an element of the SecP128R1 prime field as four 32-bit limbs, with arithmetic
 * delegated to Bouncy Castle's SecP128R1Field routines. Each operation writes its result into a
 * freshly allocated four-limb array and wraps it in a new element, so none of these methods
 * changes an existing element's limbs. Zero, one and equality tests go through Uint128Ops on the
 * limbs.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.ec.custom.sec.SecP128R1Field;
import org.bouncycastle.math.ec.custom.sec.SecP128R1Curve;

final class P128FieldElement extends FieldElement.FieldElementBase {

  /**
   * The curve's prime q; getFieldSize reports its bit length.
   */
  public static final BigInteger modulus = SecP128R1Curve.q;

  /**
   * Least significant word first, which is why testBitZero reads limbs[0].
   */
  protected int[] limbs;

  public P128FieldElement() {
    this.limbs = new int[4];
  }

  public P128FieldElement(BigInteger x) {
    // Rejecting null, negative and values of at least q keeps the limbs holding a reduced field
    // value.
    if (x == null || x.signum() < 0 || x.compareTo(modulus) >= 0) {
      throw new IllegalArgumentException("x value invalid for SecP128R1FieldElement");
    }

    this.limbs = SecP128R1Field.fromBigInteger(x);
  }

  protected P128FieldElement(int[] x) {
    // The array is kept by reference, so callers hand over a fresh array they no longer write to.
    this.limbs = x;
  }

  @Override
  public final int getFieldSize() {
    return modulus.bitLength();
  }

  @Override
  public final boolean isZero() {
    return Uint128Ops.isZero(this.limbs);
  }

  @Override
  public final BigInteger toBigInteger() {
    return Uint128Ops.toBigInteger(this.limbs);
  }

  @Override
  public final boolean equals(Object aThat) {
    if (aThat == this) {
      return true;
    }
    if (!(aThat instanceof P128FieldElement)) {
      return false;
    }
    P128FieldElement that = (P128FieldElement) aThat;
    return Uint128Ops.isEqual(this.limbs, that.limbs);
  }

  @Override
  public final FieldElement divide(FieldElement other) {
    int[] r = new int[4];
    // Computes this times the inverse of other, reusing r as both input and output of the
    // multiply; a non-P128 argument fails the cast with ClassCastException.
    SecP128R1Field.inv(((P128FieldElement) other).limbs, r);
    SecP128R1Field.multiply(r, this.limbs, r);
    return new P128FieldElement(r);
  }

  @Override
  public final FieldElement multiply(FieldElement b) {
    int[] z = new int[4];
    SecP128R1Field.multiply(this.limbs, ((P128FieldElement) b).limbs, z);
    return new P128FieldElement(z);
  }

  @Override
  public final FieldElement subtract(FieldElement b) {
    int[] z = new int[4];
    SecP128R1Field.subtract(this.limbs, ((P128FieldElement) b).limbs, z);
    return new P128FieldElement(z);
  }

  @Override
  public final int hashCode() {
    // Mixing in the modulus hash keeps this consistent with equals, which compares only limbs.
    return modulus.hashCode() ^ ArrayClear.hashOf(this.limbs, 4);
  }

  @Override
  public final FieldElement add(FieldElement b) {
    int[] z = new int[4];
    SecP128R1Field.add(this.limbs, ((P128FieldElement) b).limbs, z);
    return new P128FieldElement(z);
  }

  @Override
  public final boolean testBitZero() {
    // Reports the parity of the reduced value.
    return (this.limbs[0] & 1) == 1;
  }

  @Override
  public final boolean isOne() {
    return Uint128Ops.isOne(this.limbs);
  }

  @Override
  public final FieldElement sqrt() {
    int[] x = this.limbs;
    // Zero and one are their own square roots, so the element itself is returned.
    if (Uint128Ops.isZero(x) || Uint128Ops.isOne(x)) {
      return this;
    }

    int[] t3 = new int[4];
    int[] t2 = new int[4];
    int[] t1 = new int[4];
    // A fixed chain of squarings and multiplications raises x to a set power, leaving the
    // candidate root in t2 and its square in t3.
    SecP128R1Field.square(x, t2);
    SecP128R1Field.multiply(t2, x, t1);
    SecP128R1Field.squareN(t1, 2, t2);
    SecP128R1Field.multiply(t2, t1, t2);
    SecP128R1Field.squareN(t2, 4, t3);
    SecP128R1Field.multiply(t3, t2, t3);
    SecP128R1Field.squareN(t3, 2, t2);
    SecP128R1Field.multiply(t2, t1, t2);
    SecP128R1Field.squareN(t2, 10, t1);
    SecP128R1Field.multiply(t1, t2, t1);
    SecP128R1Field.squareN(t1, 10, t3);
    SecP128R1Field.multiply(t3, t2, t3);
    SecP128R1Field.square(t3, t2);
    SecP128R1Field.multiply(t2, x, t2);
    SecP128R1Field.squareN(t2, 95, t2);
    SecP128R1Field.square(t2, t3);
    // Only a real root when squaring it gives back the original value
    if (Uint128Ops.isEqual(x, t3)) {
      return new P128FieldElement(t2);
    }
    // A null result means x has no square root in the field.
    return null;
  }

  @Override
  public final FieldElement invert() {
    int[] r = new int[4];
    SecP128R1Field.inv(this.limbs, r);
    return new P128FieldElement(r);
  }

  @Override
  public final FieldElement square() {
    int[] z = new int[4];
    SecP128R1Field.square(this.limbs, z);
    return new P128FieldElement(z);
  }

  @Override
  public final FieldElement addOne() {
    int[] r = new int[4];
    SecP128R1Field.addOne(this.limbs, r);
    return new P128FieldElement(r);
  }

  @Override
  public final FieldElement negate() {
    int[] r = new int[4];
    SecP128R1Field.negate(this.limbs, r);
    return new P128FieldElement(r);
  }
}
