/*
 * An element of the secp224k1 prime field, held as seven 32-bit limbs and backed by Bouncy
 * Castle's SecP224K1Field and Nat224 routines. Each arithmetic method allocates a fresh 7-int
 * array, runs one field routine into it and wraps the array, so existing elements are not
 * modified. Operands are cast to Secp224k1FieldElement, so passing any other FieldElement subclass
 * throws ClassCastException. Equality and hashing both depend on the limb contents, and sqrt
 * returns either a root it has checked or null.
 */
package app.core;

import org.bouncycastle.math.ec.custom.sec.SecP224K1Curve;
import app.core.FieldElement;
import app.core.ArrayClear;
import org.bouncycastle.math.ec.custom.sec.SecP224K1Field;
import org.bouncycastle.math.raw.Nat224;
import java.util.Arrays;

import java.math.BigInteger;

final class Secp224k1FieldElement extends FieldElement.FieldElementBase {

    @Override
    public boolean isZero() {
        return Nat224.isZero(this.limbs);
    }

    @Override
    public boolean isOne() {
        return Nat224.isOne(this.limbs);
    }

    @Override
    public boolean testBitZero() {
        // Limbs are stored least significant first, so this tests the parity of the value.
        return (this.limbs[0] & 0x1) == 0x1;
    }

    @Override
    public BigInteger toBigInteger() {
        return Nat224.toBigInteger(this.limbs);
    }

    @Override
    public int getFieldSize() {
        // ORDER is the field prime q, whose bit length is 224.
        return ORDER.bitLength();
    }

    @Override
    public FieldElement subtract(final FieldElement b) {
        final int[] z = new int[7];
        SecP224K1Field.subtract(this.limbs, ((Secp224k1FieldElement) b).limbs, z);
        return new Secp224k1FieldElement(z);
    }

    @Override
    public FieldElement add(final FieldElement b) {
        final int[] z = new int[7];
        SecP224K1Field.add(this.limbs, ((Secp224k1FieldElement) b).limbs, z);
        return new Secp224k1FieldElement(z);
    }

    @Override
    public FieldElement multiply(final FieldElement b) {
        final int[] z = new int[7];
        SecP224K1Field.multiply(this.limbs, ((Secp224k1FieldElement) b).limbs, z);
        return new Secp224k1FieldElement(z);
    }

    @Override
    public FieldElement invert() {
        final int[] z = new int[7];
        SecP224K1Field.inv(this.limbs, z);
        return new Secp224k1FieldElement(z);
    }

    @Override
    public FieldElement negate() {
        final int[] z = new int[7];
        SecP224K1Field.negate(this.limbs, z);
        return new Secp224k1FieldElement(z);
    }

    @Override
    public FieldElement square() {
        final int[] z = new int[7];
        SecP224K1Field.square(this.limbs, z);
        return new Secp224k1FieldElement(z);
    }

    @Override
    public FieldElement addOne() {
        final int[] z = new int[7];
        SecP224K1Field.addOne(this.limbs, z);
        return new Secp224k1FieldElement(z);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Secp224k1FieldElement)) {
            return false;
        }
        final Secp224k1FieldElement o = (Secp224k1FieldElement) other;
        return Nat224.eq(this.limbs, o.limbs);
    }

    @Override
    public int hashCode() {
        // Mixing ORDER's hash with a hash of all seven limbs gives equal hashes to elements that
        // Nat224.eq treats as equal.
        return ORDER.hashCode() ^ ArrayClear.hashInts(this.limbs, 7);
    }

    // Inverts y and multiplies this element by the result
    @Override
    public FieldElement divide(final FieldElement y) {
        // z first holds the inverse of y and is then overwritten with z times this, serving as
        // both input and output of multiply.
        final int[] z = new int[7];
        SecP224K1Field.inv(((Secp224k1FieldElement) y).limbs, z);
        SecP224K1Field.multiply(z, this.limbs, z);
        return new Secp224k1FieldElement(z);
    }

    // Square root by a fixed chain of squarings and multiplications; returns null if none exists
    @Override
    public FieldElement sqrt() {
        final int[] x = this.limbs;
        // Zero and one are their own roots, so they skip the exponent chain.
        if (Nat224.isZero(x) || Nat224.isOne(x)) {
            return this;
        }
        // The chain builds small powers of x in t0 and t1, then combines longer runs of squarings
        // into a candidate root in t2; several calls write back into their own input array.
        final int[] t0 = new int[7];
        SecP224K1Field.square(x, t0);
        SecP224K1Field.multiply(t0, x, t0);
        SecP224K1Field.square(t0, t0);
        SecP224K1Field.multiply(t0, x, t0);
        final int[] t1 = new int[7];
        SecP224K1Field.square(t0, t1);
        SecP224K1Field.multiply(t1, x, t1);
        final int[] t2 = new int[7];
        SecP224K1Field.squareN(t1, 4, t2);
        SecP224K1Field.multiply(t2, t1, t2);
        final int[] t3 = new int[7];
        SecP224K1Field.squareN(t2, 3, t3);
        SecP224K1Field.multiply(t3, t0, t3);
        SecP224K1Field.squareN(t3, 8, t3);
        SecP224K1Field.multiply(t3, t2, t3);
        SecP224K1Field.squareN(t3, 4, t2);
        SecP224K1Field.multiply(t2, t1, t2);
        SecP224K1Field.squareN(t2, 19, t1);
        SecP224K1Field.multiply(t1, t3, t1);
        final int[] t4 = new int[7];
        SecP224K1Field.squareN(t1, 42, t4);
        SecP224K1Field.multiply(t4, t1, t4);
        SecP224K1Field.squareN(t4, 23, t1);
        SecP224K1Field.multiply(t1, t2, t1);
        SecP224K1Field.squareN(t1, 84, t2);
        SecP224K1Field.multiply(t2, t4, t2);
        SecP224K1Field.squareN(t2, 20, t2);
        SecP224K1Field.multiply(t2, t3, t2);
        SecP224K1Field.squareN(t2, 3, t2);
        SecP224K1Field.multiply(t2, x, t2);
        SecP224K1Field.squareN(t2, 2, t2);
        SecP224K1Field.multiply(t2, x, t2);
        SecP224K1Field.squareN(t2, 4, t2);
        SecP224K1Field.multiply(t2, t0, t2);
        SecP224K1Field.square(t2, t2);
        // t4 receives the square of the candidate; only a match with x confirms the candidate as a
        // root.
        SecP224K1Field.square(t2, t4);
        if (Nat224.eq(x, t4)) {
            return new Secp224k1FieldElement(t2);
        }
        // On a mismatch the candidate is multiplied by SQRT_CONSTANT and checked again; if that
        // check also fails, null is returned.
        SecP224K1Field.multiply(t2, SQRT_CONSTANT, t2);
        SecP224K1Field.square(t2, t4);
        if (Nat224.eq(x, t4)) {
            return new Secp224k1FieldElement(t2);
        }
        return null;
    }

    /**
     * Stores the given array itself, so the caller must not change it afterwards.
     */
    protected Secp224k1FieldElement(final int[] limbs) {
        this.limbs = limbs;
    }

    public Secp224k1FieldElement() {
        this.limbs = new int[7];
    }

    /**
     * Rejects null, negative values and anything at or above ORDER, so the limbs hold a reduced
     * value.
     */
    public Secp224k1FieldElement(final BigInteger x) {
        if (x == null || x.signum() < 0 || x.compareTo(ORDER) >= 0) {
            throw new IllegalArgumentException("x value invalid for SecP224K1FieldElement");
        }
        this.limbs = SecP224K1Field.fromBigInteger(x);
    }

    public static final BigInteger ORDER;
    private static final int[] SQRT_CONSTANT;
    protected int[] limbs;

    static {
        ORDER = SecP224K1Curve.q;
        SQRT_CONSTANT = new int[]{868209154, -587542221, 579297866, -1014948952, -1470801668, 514782679, -1897982644};
    }

}
