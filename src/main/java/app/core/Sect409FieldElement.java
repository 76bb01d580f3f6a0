/*
 * Represents an element of the binary field of 409 bits as seven 64-bit limbs, delegating each
 * operation to Bouncy Castle's SecT409Field and Nat448 routines. Results are new elements on fresh
 * limb arrays, except negate and squarePow with k at most 0, which return this. In characteristic
 * 2, addition and subtraction are the same operation and every element is its own negative, which
 * is why subtract calls add and negate returns this. The fused operations accumulate into a
 * 13-limb double-width buffer and reduce only once.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat448;
import org.bouncycastle.math.ec.custom.sec.SecT409Field;

final class Sect409FieldElement extends FieldElement.BinaryElement {
    /**
     * Seven limbs hold 448 bits, enough for 409.
     */
    protected long[] limbs;

    public Sect409FieldElement() {
        // All-zero limbs, the zero element.
        this.limbs = new long[7];
    }

    public Sect409FieldElement(BigInteger x) {
        // Only non-negative values of at most 409 bits are accepted. For example, 2^409 has 410
        // bits and is rejected.
        if (x != null && x.signum() >= 0 && x.bitLength() <= 409) {
            this.limbs = SecT409Field.fromBigInteger(x);
        } else {
            throw new IllegalArgumentException("x value invalid for SecT409FieldElement");
        }
    }

    /**
     * Keeps the given array without copying it; each caller here passes a newly built array.
     */
    protected Sect409FieldElement(long[] limbs) {
        this.limbs = limbs;
    }

    @Override
    public final int getFieldSize() {
        return 409;
    }

    @Override
    public final boolean isZero() {
        return Nat448.isZero64(this.limbs);
    }

    @Override
    public final BigInteger toBigInteger() {
        return Nat448.toBigInteger64(this.limbs);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof Sect409FieldElement)) {
            return false;
        }

        Sect409FieldElement o = (Sect409FieldElement) other;
        return Nat448.eq64(this.limbs, o.limbs);
    }

    @Override
    public final FieldElement divide(FieldElement y) {
        // Division is multiplication by the inverse of y.
        return this.multiply(y.invert());
    }

    @Override
    public final FieldElement multiply(FieldElement b) {
        long[] z = new long[7];
        // Casting means b must also be a Sect409FieldElement, otherwise a ClassCastException is
        // thrown. The same holds for every operand below.
        SecT409Field.multiply(this.limbs, ((Sect409FieldElement) b).limbs, z);
        return new Sect409FieldElement(z);
    }

    @Override
    public final FieldElement subtract(FieldElement b) {
        return this.add(b);
    }

    @Override
    public final int hashCode() {
        // Mixes the hash of the seven limbs with a fixed constant, so equal limbs give equal
        // hashes, matching equals.
        return 4090087 ^ ArrayClear.hash(this.limbs, 7);
    }

    @Override
    public final FieldElement add(FieldElement b) {
        long[] z = new long[7];
        SecT409Field.add(this.limbs, ((Sect409FieldElement) b).limbs, z);
        return new Sect409FieldElement(z);
    }

    @Override
    public final boolean testBitZero() {
        // Reads the lowest bit of the lowest limb.
        return (this.limbs[0] & 1L) != 0L;
    }

    @Override
    public final boolean isOne() {
        return Nat448.isOne64(this.limbs);
    }

    @Override
    public final FieldElement square() {
        long[] z = new long[7];
        SecT409Field.square(this.limbs, z);
        return new Sect409FieldElement(z);
    }

    @Override
    public final FieldElement invert() {
        long[] z = new long[7];
        SecT409Field.invert(this.limbs, z);
        return new Sect409FieldElement(z);
    }

    @Override
    public final FieldElement sqrt() {
        long[] z = new long[7];
        SecT409Field.sqrt(this.limbs, z);
        return new Sect409FieldElement(z);
    }

    @Override
    public final FieldElement negate() {
        return this;
    }

    @Override
    public final FieldElement addOne() {
        long[] z = new long[7];
        SecT409Field.addOne(this.limbs, z);
        return new Sect409FieldElement(z);
    }

    @Override
    public final FieldElement squarePlusProduct(FieldElement b, FieldElement c) {
        long[] tt = this.limbs;
        long[] bb = ((Sect409FieldElement) b).limbs;
        long[] cc = ((Sect409FieldElement) c).limbs;
        long[] tta = new long[13];
        // Adds this squared and b times c into the same unreduced buffer, then reduces them
        // together into seven limbs.
        SecT409Field.squareAddToExt(tt, tta);
        SecT409Field.multiplyAddToExt(bb, cc, tta);
        long[] z = new long[7];
        SecT409Field.reduce(tta, z);
        return new Sect409FieldElement(z);
    }

    @Override
    public final FieldElement multiplyPlusProduct(FieldElement b, FieldElement c, FieldElement d) {
        long[] aa = this.limbs;
        long[] bb = ((Sect409FieldElement) b).limbs;
        long[] cc = ((Sect409FieldElement) c).limbs;
        long[] dd = ((Sect409FieldElement) d).limbs;
        long[] ab = new long[13];
        // Accumulates the products a times b and c times d in one buffer before a single
        // reduction.
        SecT409Field.multiplyAddToExt(aa, bb, ab);
        SecT409Field.multiplyAddToExt(cc, dd, ab);
        long[] z = new long[7];
        SecT409Field.reduce(ab, z);
        return new Sect409FieldElement(z);
    }

    @Override
    public final FieldElement multiplyMinusProduct(FieldElement b, FieldElement c, FieldElement d) {
        // Gives the same result as multiplyPlusProduct.
        return this.multiplyPlusProduct(b, c, d);
    }

    @Override
    public final FieldElement squarePow(int k) {
        // A k of 0 or less returns this. Otherwise the element is squared k times, giving
        // this^(2^k).
        if (k <= 0) {
            return this;
        }

        long[] z = new long[7];
        SecT409Field.squareN(this.limbs, k, z);
        return new Sect409FieldElement(z);
    }

    @Override
    public final int trace() {
        // For this field the trace is the lowest bit of limb 0.
        return (int) this.limbs[0] & 1;
    }
}
