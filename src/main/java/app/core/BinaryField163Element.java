/*
 * Holds an element of the binary field of size 2^163 as polynomial bits packed into three 64-bit
 * limbs, and passes all arithmetic to Sect163Field. Each operation allocates a fresh limb array,
 * lets a Sect163Field routine fill it, and wraps it in a new element, so the operands are left
 * unchanged. In characteristic two, addition and subtraction are the same operation and every
 * element is its own negative. Operations that take other elements cast them to this class, so an
 * element of another field type throws ClassCastException.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat192;

public final class BinaryField163Element
extends FieldElement.BinaryElement
{
    /**
     * Three limbs give 192 bits of room for the 163-bit value; limb 0 holds the lowest bits, which
     * testBitZero relies on.
     */
    protected long[] values;

    public BinaryField163Element()
    {
        this.values = new long[3];
    }

    /**
     * Keeps the given array itself without copying it, so the caller must not change that array
     * afterwards.
     */
    protected BinaryField163Element(long[] values)
    {
        this.values = values;
    }

    public BinaryField163Element(BigInteger x)
    {
        // Accepts only values from 0 to 2^163 - 1: 2^163 has bit length 164 and is rejected, while
        // 2^163 - 1 passes.
        if (x == null || x.signum() < 0 || x.bitLength() > 163)
        {
            throw new IllegalArgumentException("x value invalid for SecT163FieldElement");
        }

        this.values = Sect163Field.fromBigInteger(x);
    }

    @Override
    public final boolean isOne()
    {
        return Nat192.isOne64(values);
    }

    @Override
    public final boolean isZero()
    {
        return Nat192.isZero64(values);
    }

    @Override
    public final boolean testBitZero()
    {
        return (values[0] & 1L) != 0L;
    }

    @Override
    public final BigInteger toBigInteger()
    {
        return Nat192.toBigInteger64(values);
    }

    @Override
    public final int getFieldSize()
    {
        return 163;
    }

    @Override
    public final FieldElement add(FieldElement b)
    {
        long[] z = new long[3];
        Sect163Field.addShort(this.values, ((BinaryField163Element) b).values, z);
        return new BinaryField163Element(z);
    }

    @Override
    public final FieldElement addOne()
    {
        long[] z = new long[3];
        Sect163Field.addOne(values, z);
        return new BinaryField163Element(z);
    }

    @Override
    public final FieldElement subtract(FieldElement b)
    {
        // Each element is its own additive inverse, so subtracting b is the same as adding it.
        return add(b);
    }

    @Override
    public final FieldElement multiply(FieldElement b)
    {
        long[] z = new long[3];
        Sect163Field.multiply(this.values, ((BinaryField163Element) b).values, z);
        return new BinaryField163Element(z);
    }

    @Override
    public final FieldElement divide(FieldElement b)
    {
        return multiply(b.invert());
    }

    @Override
    public final FieldElement negate()
    {
        return this;
    }

    @Override
    public final FieldElement square()
    {
        long[] z = new long[3];
        Sect163Field.square(values, z);
        return new BinaryField163Element(z);
    }

    @Override
    public final FieldElement invert()
    {
        long[] v = new long[3];
        Sect163Field.invert(this.values, v);
        return new BinaryField163Element(v);
    }

    @Override
    public final FieldElement sqrt()
    {
        long[] v = new long[3];
        Sect163Field.sqrt(this.values, v);
        return new BinaryField163Element(v);
    }

    @Override
    public final int trace()
    {
        return Sect163Field.trace(this.values);
    }

    @Override
    public final FieldElement squarePlusProduct(FieldElement x2, FieldElement rr2)
    {
        // Computes this² + x2·rr2 by accumulating the unreduced square and the unreduced product
        // into six limbs and reducing only once at the end.
        long[] A = values, B = ((BinaryField163Element)x2).values, C = ((BinaryField163Element)rr2).values;
        long[] t = new long[6];
        Sect163Field.addSquare(A, t);
        Sect163Field.multiplyAccumulate(B, C, t);
        long[] z = new long[3];
        Sect163Field.reduce(t, z);
        return new BinaryField163Element(z);
    }

    @Override
    public final FieldElement multiplyPlusProduct(FieldElement x2, FieldElement x3, FieldElement rr2)
    {
        long[] A = values, B = ((BinaryField163Element)x2).values, C = ((BinaryField163Element)x3).values, E = ((BinaryField163Element) rr2).values;
        // Both products build up unreduced in a double-width buffer and are reduced once, which
        // gives this·x2 + x3·rr2.
        long[] t = new long[6];
        Sect163Field.multiplyAccumulate(A, B, t);
        Sect163Field.multiplyAccumulate(C, E, t);
        long[] z = new long[3];
        Sect163Field.reduce(t, z);
        return new BinaryField163Element(z);
    }

    @Override
    public final FieldElement multiplyMinusProduct(FieldElement x2, FieldElement x3, FieldElement rr2)
    {
        return multiplyPlusProduct(x2, x3, rr2);
    }

    @Override
    public final FieldElement squarePow(int k)
    {
        // A zero or negative k returns this element unchanged; otherwise the value is squared k
        // times, which gives this^(2^k).
        if (k <= 0)
        {
            return this;
        }

        long[] z = new long[3];
        Sect163Field.squareN(values, k, z);
        return new BinaryField163Element(z);
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof BinaryField163Element))
        {
            return false;
        }

        BinaryField163Element o = (BinaryField163Element) obj;
        return Nat192.eq64(this.values, o.values);
    }

    @Override
    public final int hashCode()
    {
        // Combines a fixed constant with the hash of the three limbs, which matches equals because
        // equals compares the same limbs.
        return 163763 ^ ArrayClear.hashLongs(values, 3);
    }
}
