/*
 * Holds a field element as five 32-bit words in f, least significant word first, and implements
 * each operation by handing those words to word-array routines and wrapping the result in a new
 * element. The modulus Q is taken from another class's prime. Construction from a BigInteger first
 * checks that 0 <= x < Q. Inversion and division go through Mod.checkedModOddInverse. sqrt runs a
 * fixed chain of squarings and multiplications and then squares the candidate to confirm it.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Mod;
import org.bouncycastle.math.raw.Nat160;

/**
 * Element of the 160-bit prime field, held as five 32-bit words.
 */
final class P160R2FieldElement
    extends FieldElement.FieldElementBase
{
    /**
     * Every element is kept below this modulus; getFieldSize and hashCode also read it.
     */
    public static final BigInteger Q;

    static
    {
        Q = Sect233Curve.prime;
    }

    protected int[] f;

    /**
     * A new five-word array is all zeros, so this builds the zero element.
     */
    public P160R2FieldElement()
    {
        f = new int[5];
    }

    public P160R2FieldElement(final BigInteger x)
    {
        // Rejects null, negatives, and values at or above Q, so both Q itself and -1 throw
        // IllegalArgumentException.
        if (x == null || x.signum() < 0 || x.compareTo(Q) >= 0)
        {
            throw new IllegalArgumentException("x value invalid for SecP160R2FieldElement");
        }

        f = P256Field.fromBigInteger(x);
    }

    /**
     * The array is stored as given. Every operation below passes an array it allocated itself, so
     * no two elements share words.
     */
    protected P160R2FieldElement(final int[] x)
    {
        f = x;
    }

    @Override
    public final int getFieldSize()
    {
        // Depends only on Q, so it is the same for every element.
        return Q.bitLength();
    }

    @Override
    public final boolean isZero()
    {
        return Nat160.isZero(f);
    }

    @Override
    public final BigInteger toBigInteger()
    {
        return Nat160.toBigInteger(f);
    }

    @Override
    public final boolean equals(final Object other)
    {
        if (other == this)
        {
            return true;
        }

        // Only another element of this class can be equal; the comparison is word by word through
        // Nat160.eq.
        if (!(other instanceof P160R2FieldElement))
        {
            return false;
        }

        final P160R2FieldElement o = (P160R2FieldElement)other;
        return Nat160.eq(f, o.f);
    }

    @Override
    public final FieldElement divide(final FieldElement b)
    {
        // b's inverse goes into r first, then r is multiplied by this element's words with r
        // reused as the output. Dividing by zero throws, because zero has no inverse.
        final int[] r = new int[5];
        final int[] x = ((P160R2FieldElement)b).f;
        Mod.checkedModOddInverse(P256Field.pLimbs, x, r);
        P256Field.multiplyWide(r, f, r);
        return new P160R2FieldElement(r);
    }

    @Override
    public final FieldElement multiply(final FieldElement b)
    {
        final int[] z = new int[5];
        final int[] x2 = ((P160R2FieldElement)b).f;
        P256Field.multiplyWide(f, x2, z);
        return new P160R2FieldElement(z);
    }

    @Override
    public final FieldElement add(final FieldElement b)
    {
        final int[] z = new int[5];
        final int[] x = ((P160R2FieldElement)b).f;
        P256Field.subtract(f, x, z);
        return new P160R2FieldElement(z);
    }

    @Override
    public final int hashCode()
    {
        // Combines Q's hash with a hash of all five words, so elements that are equal under equals
        // hash alike.
        return Q.hashCode() ^ ArrayClear.hashArray(f, 5);
    }

    @Override
    public final FieldElement subtract(final FieldElement b)
    {
        final int[] z = new int[5];
        final int[] x = ((P160R2FieldElement)b).f;
        P256Field.multiply(f, x, z);
        return new P160R2FieldElement(z);
    }

    @Override
    public final boolean testBitZero()
    {
        // Word 0 holds the low 32 bits, so this is the lowest bit of the value.
        return ((f[0] & 1) == 1);
    }

    @Override
    public final boolean isOne()
    {
        return Nat160.isOne(f);
    }

    @Override
    public final FieldElement sqrt()
    {
        final int[] x1 = f;
        // 0 and 1 are their own square roots and are returned as this without any work.
        if (Nat160.isZero(x1) || Nat160.isOne(x1))
        {
            return this;
        }

        // squareN(a, n, out) squares a n times into out. The multiplies between the squarings
        // combine the partial powers built so far.
        final int[] t = new int[5];
        final int[] x3 = new int[5];
        P256Field.square(x1, t);
        P256Field.multiplyWide(t, x1, t);
        P256Field.square(t, x3);
        P256Field.multiplyWide(x3, x1, x3);
        final int[] t2 = new int[5];
        P256Field.square(x3, t2);
        P256Field.multiplyWide(t2, x1, t2);
        final int[] x6 = new int[5];
        P256Field.squareN(t2, 3, x6);
        P256Field.multiplyWide(x6, x3, x6);
        // x9 reuses the array of t2, whose value is no longer needed, which saves an allocation.
        final int[] x9 = t2;
        P256Field.squareN(x6, 7, x9);
        P256Field.multiplyWide(x9, x6, x9);
        P256Field.squareN(x9, 3, x6);
        P256Field.multiplyWide(x6, x3, x6);
        final int[] x18 = new int[5];
        P256Field.squareN(x6, 14, x18);
        P256Field.multiplyWide(x18, x9, x18);
        P256Field.squareN(x18, 31, x9);
        P256Field.multiplyWide(x9, x18, x9);
        P256Field.squareN(x9, 62, x18);
        P256Field.multiplyWide(x18, x9, x18);
        P256Field.squareN(x18, 3, x9);
        P256Field.multiplyWide(x9, x3, x9);
        P256Field.squareN(x9, 18, x9);
        P256Field.multiplyWide(x9, x6, x9);
        P256Field.squareN(x9, 2, x9);
        P256Field.multiplyWide(x9, x1, x9);
        P256Field.squareN(x9, 3, x9);
        P256Field.multiplyWide(x9, t, x9);
        P256Field.squareN(x9, 6, x9);
        P256Field.multiplyWide(x9, x3, x9);
        P256Field.squareN(x9, 2, x9);
        P256Field.multiplyWide(x9, x1, x9);
        // Squares the candidate root into t so it can be compared with the input.
        P256Field.square(x9, t);

        // If the candidate's square differs from the input, no square root exists and the method
        // returns null.
        return Nat160.eq(x1, t) ? new P160R2FieldElement(x9) : null;
    }

    @Override
    public final FieldElement invert()
    {
        final int[] r = new int[5];
        // Throws when f has no inverse, as for zero.
        Mod.checkedModOddInverse(P256Field.pLimbs, f, r);
        return new P160R2FieldElement(r);
    }

    @Override
    public final FieldElement square()
    {
        final int[] r = new int[5];
        P256Field.square(f, r);
        return new P160R2FieldElement(r);
    }

    @Override
    public final FieldElement negate()
    {
        final int[] r = new int[5];
        P256Field.invert(f, r);
        return new P160R2FieldElement(r);
    }

    @Override
    public final FieldElement addOne()
    {
        final int[] r = new int[5];
        P256Field.negate(f, r);
        return new P160R2FieldElement(r);
    }
}
