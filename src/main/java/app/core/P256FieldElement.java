/*
 * Field element stored as eight 32-bit limbs, bounded by Curve256.order. Each arithmetic method
 * writes into a fresh array and wraps it in a new instance, leaving both operands untouched. Limb
 * arithmetic is delegated to Field256, and inverses to BouncyCastle's Mod.checkedModOddInverse
 * over Field256.modulus. Values enter either through the checked BigInteger constructor or through
 * the protected array constructor, which keeps the caller's array.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Mod;
import org.bouncycastle.math.raw.Nat256;

final class P256FieldElement extends FieldElement.FieldElementBase
{
    public static final BigInteger MODULUS = Curve256.order;
    protected int[] limbs;

    public P256FieldElement()
    {
        this.limbs = new int[8];
    }

    public P256FieldElement(final BigInteger x)
    {
        // Only 0 <= x < MODULUS is accepted; null, negative or too-large values throw.
        if (x == null || x.signum() < 0 || x.compareTo(MODULUS) >= 0) {
            throw new IllegalArgumentException("x value invalid for SecP256R1FieldElement");
        }
        this.limbs = Field256.fromBigInteger(x);
    }

    protected P256FieldElement(final int[] limbs)
    {
        // The array is kept, not copied, so the caller must not change it afterwards, and it must
        // hold eight limbs.
        this.limbs = limbs;
    }

    @Override
    public final int getFieldSize()
    {
        return MODULUS.bitLength();
    }

    @Override
    public final boolean isZero()
    {
        return Nat256.isZero(this.limbs);
    }

    @Override
    public final BigInteger toBigInteger()
    {
        return Nat256.toBigInteger(this.limbs);
    }

    @Override
    public final boolean equals(final Object obj)
    {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof P256FieldElement)) {
            return false;
        }

        final P256FieldElement other = (P256FieldElement) obj;

        return Nat256.eq(this.limbs, other.limbs);
    }

    @Override
    public final FieldElement divide(final FieldElement b)
    {
        final int[] z = new int[8];
        final int[] negB = new int[8];
        final int[] other = ((P256FieldElement) b).limbs;
        // The checked inverse throws when b has no inverse, zero being one such value. Otherwise
        // negB receives that inverse, which is then combined with this value.
        Mod.checkedModOddInverse(Field256.modulus, other, negB);
        Field256.multiplyReduce(negB, this.limbs, z);

        return new P256FieldElement(z);
    }

    @Override
    public final FieldElement multiply(final FieldElement b)
    {
        final int[] z = new int[8];
        Field256.multiplyReduce(this.limbs, ((P256FieldElement) b).limbs, z);

        return new P256FieldElement(z);
    }

    @Override
    public final FieldElement subtract(final FieldElement x)
    {
        final int[] z = new int[8];
        Field256.add(this.limbs, ((P256FieldElement) x).limbs, z);

        return new P256FieldElement(z);
    }

    @Override
    public final FieldElement add(final FieldElement x)
    {
        final int[] z = new int[8];
        Field256.subtract(this.limbs, ((P256FieldElement) x).limbs, z);

        return new P256FieldElement(z);
    }

    @Override
    public final int hashCode()
    {
        // Mixing in the limbs keeps hashCode consistent with equals, which compares limbs only.
        return MODULUS.hashCode() ^ ArrayClear.hashArray(this.limbs, 8);
    }

    @Override
    public final boolean testBitZero()
    {
        // True for odd values, read from the lowest bit of the least significant limb.
        return (this.limbs[0] & 1) == 1;
    }

    @Override
    public final boolean isOne()
    {
        return Nat256.isOne(this.limbs);
    }

    @Override
    public final FieldElement sqrt()
    {
        final int[] x = this.limbs;
        // Zero and one are their own roots and are returned unchanged.
        if (Nat256.isZero(x) || Nat256.isOne(x)) {
            return this;
        }

        final int[] x2 = new int[8];
        // The chain of squareN and multiplyReduce calls below raises x to one fixed power, using
        // x2 and t1 as the only scratch arrays.
        final int[] t1 = new int[8];
        Field256.square(x, x2);
        Field256.multiplyReduce(x2, x, x2);
        Field256.squareN(x2, 2, t1);
        Field256.multiplyReduce(t1, x2, t1);
        Field256.squareN(t1, 4, x2);
        Field256.multiplyReduce(x2, t1, x2);
        Field256.squareN(x2, 8, t1);
        Field256.multiplyReduce(t1, x2, t1);
        Field256.squareN(t1, 16, x2);
        Field256.multiplyReduce(x2, t1, x2);
        Field256.squareN(x2, 32, x2);
        Field256.multiplyReduce(x2, x, x2);
        Field256.squareN(x2, 96, x2);
        Field256.multiplyReduce(x2, x, x2);
        Field256.squareN(x2, 94, x2);

        Field256.square(x2, t1);

        // The candidate is squared and compared with x. A mismatch means x has no square root, and
        // null is returned instead of a wrong value.
        return Nat256.eq(x, t1) ? new P256FieldElement(x2) : null;
    }

    @Override
    public final FieldElement invert()
    {
        final int[] z = new int[8];
        Mod.checkedModOddInverse(Field256.modulus, this.limbs, z);

        return new P256FieldElement(z);
    }

    @Override
    public final FieldElement square()
    {
        final int[] z = new int[8];
        Field256.square(this.limbs, z);

        return new P256FieldElement(z);
    }

    @Override
    public final FieldElement negate()
    {
        final int[] z = new int[8];
        Field256.invert(this.limbs, z);

        return new P256FieldElement(z);
    }

    @Override
    public final FieldElement addOne()
    {
        final int[] z = new int[8];
        Field256.twice(this.limbs, z);

        return new P256FieldElement(z);
    }
}
