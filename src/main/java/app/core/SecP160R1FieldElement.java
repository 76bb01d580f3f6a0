/*
 * Field element modulo Q, the field prime of Bouncy Castle's SecP160R1Curve. Each arithmetic
 * method writes its result into a new five-limb array through P256Field2 or Bouncy Castle's Mod
 * and wraps that array in a new element. Zero and one tests, equality and conversion to BigInteger
 * use Nat160.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.ec.custom.sec.SecP160R1Curve;
import org.bouncycastle.math.raw.Mod;
import org.bouncycastle.math.raw.Nat160;

/**
 * Element of the prime field modulo Q, held as five 32-bit int limbs.
 */
final class SecP160R1FieldElement extends FieldElement.FieldElementBase
{
    public static final BigInteger Q = SecP160R1Curve.q;

    /**
     * f[0] holds the lowest bits, as testBitZero shows.
     */
    protected int[] f;

    public SecP160R1FieldElement()
    {
        f = new int[5];
    }

    public SecP160R1FieldElement(BigInteger x)
    {
        // Only values in [0, Q) are accepted, so every element built from a BigInteger starts
        // reduced.
        if (x == null || x.signum() < 0 || x.compareTo(Q) >= 0)
        {
            throw new IllegalArgumentException("x value invalid for SecP160R1FieldElement");
        }

        f = P256Field2.fromBigInteger(x);
    }

    /**
     * The array is kept rather than copied, so the caller must not reuse it afterwards.
     */
    protected SecP160R1FieldElement(int[] limbs)
    {
        this.f = limbs;
    }
 
    @Override
	public final int getFieldSize()
    {
        // 160 for this Q.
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
	public final boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }

        if (!(o instanceof SecP160R1FieldElement))
        {
            return false;
        }

        SecP160R1FieldElement other = (SecP160R1FieldElement)o;
        // Compares the five limbs directly; hashCode mixes the same limbs with Q's hash, so equal
        // elements hash alike.
        return Nat160.eq(f, other.f);
    }

    @Override
	public final FieldElement divide(FieldElement b)
    {
        int[] z = new int[5];
        // checkedModOddInverse throws ArithmeticException when b is zero, since zero has no
        // inverse; the inverse is then combined with this element.
        Mod.checkedModOddInverse(P256Field2.modulus, ((SecP160R1FieldElement)b).f, z);
        P256Field2.multiplyWide(z, this.f, z);
        return new SecP160R1FieldElement(z);
    }

    @Override
	public final FieldElement multiply(FieldElement b)
    {
        int[] z = new int[5];
        P256Field2.multiplyWide(f, ((SecP160R1FieldElement)b).f, z);
        return new SecP160R1FieldElement(z);
    }

    @Override
	public final FieldElement subtract(FieldElement b)
    {
        int[] z = new int[5];
        P256Field2.multiply(f, ((SecP160R1FieldElement)b).f, z);
        return new SecP160R1FieldElement(z);
    }

    @Override
	public final int hashCode()
    {
        return Q.hashCode() ^ ArrayClear.hash(f, 5);
    }

    @Override
	public final FieldElement add(FieldElement b)
    {
        int[] z = new int[5];
        P256Field2.subtract(f, ((SecP160R1FieldElement)b).f, z);
        return new SecP160R1FieldElement(z);
    }
    @Override
	public final boolean testBitZero()
    {
        // The lowest bit of limb 0 gives the parity of the value.
        return (f[0] & 1) == 1;
    }  

    @Override
	public final boolean isOne()
    {
    	return Nat160.isOne(f);
    }

    
    @Override
	public final FieldElement sqrt()
    {
        // Candidate root x^(2^158 - 2^29); it is kept only if its square gives x back
        int[] x = f;
        // Zero and one are their own square roots, so this is returned directly.
        if (Nat160.isZero(x) || Nat160.isOne(x))
        {
            return this;
        }

        int[] x2 = new int[5];
        P256Field2.square(x, x2);
        P256Field2.multiplyWide(x2, x, x2);                        // x2 = x^(2^2 - 1)
        int[] t = new int[5];
        P256Field2.squareRepeated(x2, 2, t);
        P256Field2.multiplyWide(t, x2, t);                         // t = x^(2^4 - 1)
        P256Field2.squareRepeated(t, 4, x2);
        P256Field2.multiplyWide(x2, t, x2);                        // x2 = x^(2^8 - 1)
        P256Field2.squareRepeated(x2, 8, t);
        P256Field2.multiplyWide(t, x2, t);                         // t = x^(2^16 - 1)
        P256Field2.squareRepeated(t, 16, x2);
        P256Field2.multiplyWide(x2, t, x2);                        // x2 = x^(2^32 - 1)
        P256Field2.squareRepeated(x2, 32, t);
        P256Field2.multiplyWide(t, x2, t);                         // t = x^(2^64 - 1)
        P256Field2.squareRepeated(t, 64, x2);
        P256Field2.multiplyWide(x2, t, x2);                        // x2 = x^(2^128 - 1)
        P256Field2.square(x2, t);
        P256Field2.multiplyWide(t, x, t);                          // t = x^(2^129 - 1)
        P256Field2.squareRepeated(t, 29, t);                       // t = x^(2^158 - 2^29)
        P256Field2.square(t, x2);

        // If the candidate's square differs from x, x has no square root and null is returned, so
        // callers must check for null.
        if (Nat160.eq(x, x2))
        {
            return new SecP160R1FieldElement(t);
        }

        return null;
    }

    @Override
	public final FieldElement invert()
    {
        int[] z = new int[5];
        // Throws ArithmeticException for a zero element, which has no inverse.
        Mod.checkedModOddInverse(P256Field2.modulus, f, z);
        return new SecP160R1FieldElement(z);
    }

    @Override
	public final FieldElement square()
    {
        int[] z = new int[5];
        P256Field2.square(f, z);
        return new SecP160R1FieldElement(z);
    }

    @Override
	public final FieldElement negate()
    {
        int[] z = new int[5];
        P256Field2.negate(f, z);
        return new SecP160R1FieldElement(z);
    }

    @Override
	public final FieldElement addOne()
    {
        int[] z = new int[5];
        P256Field2.addReduced(f, z);
        return new SecP160R1FieldElement(z);
    }
}
