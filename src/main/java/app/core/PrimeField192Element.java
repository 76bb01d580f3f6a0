/*
 * Wraps a secp192k1 field value as six int limbs and carries out each field operation by passing
 * those limbs to bcprov's routines. Every arithmetic method writes its result into a newly
 * allocated array and wraps it without copying, so no operand is modified and no two results share
 * storage. Each binary operation casts its argument to this class, so both operands must be
 * elements of this field. Square roots alone leave the limb form: the value goes through
 * BigInteger for one modular power and is checked by squaring back in limbs.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.ec.custom.sec.SecP192K1Curve;
import org.bouncycastle.math.ec.custom.sec.SecP192K1Field;
import org.bouncycastle.math.raw.Nat192;

/**
 * Element of the secp192k1 prime field (p = 2^192 - 2^32 - 4553), held in six 32-bit limbs with
 * limbs[0] least significant; the arithmetic is bcprov's SecP192K1Field.
 */
final class PrimeField192Element extends FieldElement.FieldElementBase {

    /**
     * The field prime from bcprov's curve class; the constructor's range check and the square root
     * exponent both come from it.
     */
    public static final BigInteger Q = SecP192K1Curve.q;

    /**
     * p = 3 (mod 4), so a square root of x is x^((p + 1) / 4).
     */
    private static final BigInteger SQRT_EXPONENT = Q.add(BigInteger.ONE).shiftRight(2);

    /**
     * Six 32-bit words, least significant first; no method here reassigns the array or writes into
     * it after construction.
     */
    protected int[] limbs;

    /**
     * The zero element, since Nat192.create returns six zeroed words.
     */
    public PrimeField192Element() {
        this.limbs = Nat192.create();
    }

    /**
     * Only values in [0, Q) are accepted, so the limbs start reduced.
     */
    public PrimeField192Element(BigInteger x) {
        // Null, negative values and values of at least Q all fail; Q itself is rejected although
        // it is congruent to zero.
        if (x == null || x.signum() < 0 || x.compareTo(Q) >= 0) {
            throw new IllegalArgumentException("x value invalid for SecP192K1FieldElement");
        }
        this.limbs = SecP192K1Field.fromBigInteger(x);
    }

    /**
     * The array itself is kept, not copied; callers must not change it afterwards.
     */
    protected PrimeField192Element(int[] limbs) {
        this.limbs = limbs;
    }

    @Override
    public int getFieldSize() {
        // 192, the bit length of Q.
        return Q.bitLength();
    }

    @Override
    public boolean isZero() {
        return Nat192.isZero(this.limbs);
    }

    @Override
    public boolean isOne() {
        return Nat192.isOne(this.limbs);
    }

    @Override
    public boolean testBitZero() {
        // Bit zero of the lowest limb, which tells whether the value is odd.
        return Nat192.getBit(this.limbs, 0) == 1;
    }

    @Override
    public BigInteger toBigInteger() {
        return Nat192.toBigInteger(this.limbs);
    }

    @Override
    public FieldElement add(FieldElement b) {
        int[] z = Nat192.create();
        SecP192K1Field.add(this.limbs, ((PrimeField192Element) b).limbs, z);
        return new PrimeField192Element(z);
    }

    @Override
    public FieldElement addOne() {
        int[] z = Nat192.create();
        SecP192K1Field.addOne(this.limbs, z);
        return new PrimeField192Element(z);
    }

    @Override
    public FieldElement subtract(FieldElement b) {
        int[] z = Nat192.create();
        SecP192K1Field.subtract(this.limbs, ((PrimeField192Element) b).limbs, z);
        return new PrimeField192Element(z);
    }

    @Override
    public FieldElement multiply(FieldElement b) {
        int[] z = Nat192.create();
        SecP192K1Field.multiply(this.limbs, ((PrimeField192Element) b).limbs, z);
        return new PrimeField192Element(z);
    }

    @Override
    public FieldElement divide(FieldElement b) {
        int[] z = Nat192.create();
        // The divisor is inverted into z, then z is overwritten with z times this, so neither the
        // dividend nor the divisor changes.
        SecP192K1Field.inv(((PrimeField192Element) b).limbs, z);
        SecP192K1Field.multiply(z, this.limbs, z);
        return new PrimeField192Element(z);
    }

    @Override
    public FieldElement negate() {
        int[] z = Nat192.create();
        SecP192K1Field.negate(this.limbs, z);
        return new PrimeField192Element(z);
    }

    @Override
    public FieldElement square() {
        int[] z = Nat192.create();
        SecP192K1Field.square(this.limbs, z);
        return new PrimeField192Element(z);
    }

    @Override
    public FieldElement invert() {
        int[] z = Nat192.create();
        SecP192K1Field.inv(this.limbs, z);
        return new PrimeField192Element(z);
    }

    /**
     * The square root, or null when the element is not a square: the candidate
     * x^((p + 1) / 4) is returned only if it squares back to x.
     */
    @Override
    public FieldElement sqrt() {
        // Zero and one are their own square roots, so the same instance is returned without
        // exponentiation.
        if (isZero() || isOne()) {
            return this;
        }
        // modPow returns a value in [0, Q), which the checking constructor accepts.
        PrimeField192Element root = new PrimeField192Element(toBigInteger().modPow(SQRT_EXPONENT, Q));
        return Nat192.eq(this.limbs, ((PrimeField192Element) root.square()).limbs) ? root : null;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof PrimeField192Element)) {
            return false;
        }
        return Nat192.eq(this.limbs, ((PrimeField192Element) other).limbs);
    }

    @Override
    public int hashCode() {
        // Depends only on the limb contents, the same data equals compares, so equal elements hash
        // alike.
        return Q.hashCode() ^ ArrayClear.hashInts(this.limbs, 6);
    }
}
