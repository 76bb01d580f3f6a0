/*
 * Elements of a 131-bit binary field, held as polynomial bits in three longs (192 bits of room).
 * Addition and subtraction are the same XOR, negation returns the element itself, and
 * multiplyMinusProduct reuses multiplyPlusProduct, since in characteristic 2 minus equals plus.
 * The product methods collect an unreduced result in five longs and reduce it once to three.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat192;

final class SecT131FieldElement extends FieldElement.BinaryElement
{
	protected long[] values;

	public SecT131FieldElement()
	{
		this.values = new long[3];
	}

	public SecT131FieldElement(BigInteger bigInt)
	{
		// Rejects null, negative values and values longer than 131 bits; 2^131 − 1 is the largest
		// accepted.
		if (bigInt == null || bigInt.signum() < 0 || bigInt.bitLength() > 131)
		{
			throw new IllegalArgumentException("x value invalid for SecT131FieldElement");
		}

		this.values = BinaryFieldOps.fromBigInteger(bigInt);
	}

	protected SecT131FieldElement(long[] values)
	{
		this.values = values;
	}

	public final int getFieldSize()
	{
		return 131;
	}

	public final boolean isZero()
	{
		return Nat192.isZero64(values);
	}

	public final BigInteger toBigInteger()
	{
		return Nat192.toBigInteger64(values);
	}

	public final boolean equals(Object other)
	{
		if (other == this)
		{
			return true;
		}

		if (!(other instanceof SecT131FieldElement))
		{
			return false;
		}

		SecT131FieldElement bit = (SecT131FieldElement)other;
		// Compares all three longs, including the unused high bits, which BinaryFieldOps keeps as
		// they are.
		return Nat192.eq64(this.values, bit.values);
	}

	public final FieldElement divide(FieldElement b)
	{
		// Multiplies by b's inverse, so the work of BinaryFieldOps.invert is done once per call.
		return this.multiply(b.invert());
	}

	public final FieldElement multiply(FieldElement b)
	{
		long[] z = new long[3];
		BinaryFieldOps.multiply(this.values, ((SecT131FieldElement)b).values, z);
		return new SecT131FieldElement(z);
	}

	public final FieldElement subtract(FieldElement b)
	{
		return this.add(b);
	}

	public final int hashCode()
	{
		// Combines a fixed constant with the limbs' hash, so equal limbs give equal hashes, as
		// equals requires.
		return 131832 ^ ArrayClear.hashLongs(this.values, 3);
	}

	public final FieldElement add(FieldElement b)
	{
		long[] z = new long[3];
		BinaryFieldOps.xor(this.values, ((SecT131FieldElement)b).values, z);
		return new SecT131FieldElement(z);
	}

	public final boolean testBitZero()
	{
		// Bit zero of values[0] is the constant term of the polynomial.
		return (this.values[0] & 1L) != 0L;
	}

	public final boolean isOne()
	{
		return Nat192.isOne64(this.values);
	}

	public final FieldElement sqrt()
	{
		long[] z = new long[3];
		BinaryFieldOps.multiplyConstant(this.values, z);
		return new SecT131FieldElement(z);
	}

	public final FieldElement invert()
	{
		long[] z = new long[3];
		BinaryFieldOps.invert(this.values, z);
		return new SecT131FieldElement(z);
	}

	public final FieldElement square()
	{
		long[] z = new long[3];
		BinaryFieldOps.square(this.values, z);
		return new SecT131FieldElement(z);
	}

	// In a field of characteristic 2 every element is its own negation.
	public final FieldElement negate()
	{
		return this;
	}

	public final FieldElement addOne()
	{
		long[] z = new long[3];
		BinaryFieldOps.addOne(this.values, z);
		return new SecT131FieldElement(z);
	}

	public final FieldElement squarePlusProduct(FieldElement b, FieldElement other)
	{
		long[] b0 = this.values;
		long[] b1 = ((SecT131FieldElement)b).values;
		long[] c0 = ((SecT131FieldElement)other).values;
		// Five longs (320 bits) hold a product of two polynomials of at most 131 bits, which has
		// up to 261 bits, before reduce folds it to three.
		long[] tt = new long[5];
		BinaryFieldOps.xorExpanded(b0, tt);
		BinaryFieldOps.multiplyAndAdd(b1, c0, tt);
		long[] z = new long[3];
		BinaryFieldOps.reduce(tt, z);
		return new SecT131FieldElement(z);
	}

	public final FieldElement multiplyPlusProduct(FieldElement b0, FieldElement c0, FieldElement b1)
	{
		long[] a0 = this.values;
		long[] a1 = ((SecT131FieldElement)b0).values;
		long[] b = ((SecT131FieldElement)c0).values;
		long[] c = ((SecT131FieldElement)b1).values;
		long[] tt = new long[5];
		// Both products are added into the same unreduced buffer, so a0·a1 + b·c costs one
		// reduction instead of two.
		BinaryFieldOps.multiplyAndAdd(a0, a1, tt);
		BinaryFieldOps.multiplyAndAdd(b, c, tt);
		long[] z = new long[3];
		BinaryFieldOps.reduce(tt, z);
		return new SecT131FieldElement(z);
	}

	public final FieldElement multiplyMinusProduct(FieldElement b0, FieldElement c0, FieldElement b1)
	{
		return this.multiplyPlusProduct(b0, c0, b1);
	}

	public final FieldElement squarePow(int n)
	{
		// Zero or a negative n means no squaring, so the element itself is returned.
		if (n <= 0)
		{
			return this;
		}

		long[] z = new long[3];
		BinaryFieldOps.squareTimes(this.values, n, z);
		return new SecT131FieldElement(z);
	}

	public final int trace()
	{
		// Returns the trace as a single bit from BinaryFieldOps.traceBit.
		return BinaryFieldOps.traceBit(this.values);
	}
}
