/*
 * Represents an element of the 113-bit binary field as two 64-bit words and hands each arithmetic
 * step to BouncyCastle's SecT113Field. Every operation writes into a newly allocated two-word
 * array and wraps it, so a result never shares storage with its operands. In characteristic two,
 * subtraction is addition and negation is the identity. The fused forms accumulate an unreduced
 * four-word buffer and reduce it once.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.ec.custom.sec.SecT113Field;

final class BinaryField113 extends FieldElement.BinaryElement {
    /**
     * Bit 0 of the element is bit 0 of words[0], as testBitZero and trace read it.
     */
    protected long[] words;

    public BinaryField113()
    {
        this.words = new long[2];
    }

    public BinaryField113(BigInteger x)
    {
        // Rejects null, negative values and anything wider than 113 bits; for example 2^113 has a
        // bit length of 114 and throws.
        if (x == null || x.signum() < 0 || x.bitLength() > 113)
        {
            throw new IllegalArgumentException("x value invalid for SecT113FieldElement");
        }

        this.words = SecT113Field.fromBigInteger(x);
    }

    /**
     * Keeps the given array itself, which the operations below always allocate fresh.
     */
    protected BinaryField113(long[] x)
    {
        this.words = x;
    }

    @Override
    public final int getFieldSize() {
        return 113;
    }

    @Override
    public final boolean isZero() {
        return Uint128Ops.isZeroLong(words);
    }

    @Override
    public final BigInteger toBigInteger() {
        return Uint128Ops.toBigIntegerFromLongs(words);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof BinaryField113)) {
            return false;
        }

        BinaryField113 o = (BinaryField113) obj;
        return Uint128Ops.isEqualLong(this.words, o.words);
    }

    @Override
    public final FieldElement divide(FieldElement fe) {
        // Division multiplies by the inverse of the divisor.
        return multiply(fe.invert());
    }

    @Override
    public final FieldElement multiply(FieldElement fe) {
        long[] z = new long[2];
        SecT113Field.multiply(this.words, ((BinaryField113) fe).words, z);
        return new BinaryField113(z);
    }

    @Override
    public final FieldElement subtract(FieldElement fe) {
        // In characteristic two subtraction equals addition, so this delegates to add.
        return add(fe);
    }

    @Override
    public final int hashCode() {
        // Mixes a fixed constant with a hash of both words, matching equals, which compares those
        // same words.
        return 113009 ^ ArrayClear.hashLongs(words, 2);
    }

    @Override
    public final FieldElement add(FieldElement fe) {
        long[] z = new long[2];
        SecT113Field.add(this.words, ((BinaryField113) fe).words, z);
        return new BinaryField113(z);
    }

    @Override
    public final boolean testBitZero() {
        return (words[0] & 1L) != 0;
    }

    @Override
    public final boolean isOne() {
        return Uint128Ops.isOneLong(words);
    }

    @Override
    public final FieldElement square() {
        long[] z = new long[2];
        SecT113Field.square(this.words, z);
        return new BinaryField113(z);
    }

    @Override
    public final FieldElement sqrt() {
        long[] z = new long[2];
        SecT113Field.sqrt(words, z);
        return new BinaryField113(z);
    }

    @Override
    public final FieldElement invert() {
        long[] z = new long[2];
        SecT113Field.invert(words, z);
        return new BinaryField113(z);
    }

    @Override
    public final FieldElement negate() {
        // Every element is its own additive inverse here, so the same instance is returned.
        return this;
    }

    @Override
    public final FieldElement addOne()
    {
        long[] z = new long[2];
        SecT113Field.addOne(this.words, z);
        return new BinaryField113(z);
    }

    @Override
    public final FieldElement squarePlusProduct(FieldElement p1, FieldElement p2) {
        long[] a = this.words;
        long[] b = ((BinaryField113) p1).words;
        long[] c = ((BinaryField113) p2).words;
        // this² and p1·p2 are added into one four-word unreduced buffer and reduced once, instead
        // of reducing each term separately.
        long[] tt = new long[4];
        SecT113Field.squareAddToExt(a, tt);
        SecT113Field.multiplyAddToExt(b, c, tt);
        long[] z = new long[2];
        SecT113Field.reduce(tt, z);
        return new BinaryField113(z);
    }

    @Override
    public final FieldElement multiplyPlusProduct(FieldElement p1, FieldElement p2, FieldElement p3) {
        long[] a = this.words;
        long[] b = ((BinaryField113) p1).words;
        long[] c = ((BinaryField113) p2).words;
        long[] d = ((BinaryField113) p3).words;
        long[] tt = new long[4];
        SecT113Field.multiplyAddToExt(a, b, tt);
        SecT113Field.multiplyAddToExt(c, d, tt);
        long[] z = new long[2];
        SecT113Field.reduce(tt, z);
        return new BinaryField113(z);
    }

    @Override
    public final FieldElement multiplyMinusProduct(FieldElement p1, FieldElement p2, FieldElement p3) {
        // Minus and plus coincide in characteristic two.
        return multiplyPlusProduct(p1, p2, p3);
    }

    @Override
    public final FieldElement squarePow(int n) {
        // A count of zero or less means no squaring, so this instance is returned.
        if (n <= 0) {
            return this;
        }

        long[] z = new long[2];
        SecT113Field.squareN(this.words, n, z);
        return new BinaryField113(z);
    }

    @Override
    public final int trace() {
        // Takes bit 0 of the low word as the trace.
        return (int) words[0] & 1;
    }
}
