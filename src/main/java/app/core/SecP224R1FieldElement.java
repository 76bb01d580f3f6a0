/*
 * Arithmetic modulo the P-224 prime taken from SecP224R1Curve, on seven-int limb arrays. Each
 * operation allocates a new seven-int result array and wraps it in a new element. sqrt returns
 * zero and one unchanged, returns null when isSquareRoot rejects the value, and otherwise calls
 * findSqrtRoot from a random start, changing the start until that succeeds. It then checks the
 * root through squareWide against the input and returns null if they differ.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.ec.custom.sec.SecP224R1Curve;
import org.bouncycastle.math.raw.Nat;
import org.bouncycastle.math.raw.Mod;
import org.bouncycastle.math.raw.Nat224;

/**
 * Element modulo SecP224R1Curve.q, held in seven 32-bit ints (7 x 32 = 224 bits).
 */
final class SecP224R1FieldElement extends FieldElement.FieldElementBase
{
	public static final BigInteger modulus = SecP224R1Curve.q;
	protected int[] values;

	public SecP224R1FieldElement()
	{
		this.values = new int[7];
	}

	public SecP224R1FieldElement(BigInteger bigInt)
	{
		// Only 0 through q − 1 are accepted: q itself and any negative value throw, and q − 1 is
		// stored.
		if (bigInt == null || bigInt.signum() < 0 || bigInt.compareTo(modulus) >= 0)
		{
			throw new IllegalArgumentException("x value invalid for SecP224R1FieldElement");
		}

		this.values = IntFieldOps.fromBigInteger(bigInt);
	}

	/**
	 * Stores the given array as is, so a caller must not reuse it.
	 */
	protected SecP224R1FieldElement(int[] values)
	{
		this.values = values;
	}

	/**
	 * Starts from t0 = c0 and t1 = 1, runs powerChain, then runs up to 95 doubleSteps while saving
	 * t0 and t1 before each step. When t0 reaches zero, c1 becomes t3 times the inverse of t4. c1
	 * is also scratch space, so it holds a result only when this returns true.
	 */
	private static boolean findSqrtRoot(int[] v, int[] c0, int[] c1)
	{
		int[] t0 = new int[7];
		Nat224.copy(c0, t0);
		int[] t1 = new int[7];
		t1[0] = 1;
		int[] t2 = new int[7];
		powerChain(v, t0, t1, t2, c1);
		int[] t3 = new int[7];
		int[] t4 = new int[7];

		for (int i = 1; i < 96; ++i)
		{
			Nat224.copy(t0, t3);
			Nat224.copy(t1, t4);
			doubleStep(t0, t1, t2, c1);
			if (Nat224.isZero(t0))
			{
				Mod.checkedModOddInverse(IntFieldOps.REDUCTION_A, t4, c1);
				IntFieldOps.multiplyReduce(c1, t3, c1);
				return true;
			}
		}

		return false;
	}

	private static void doubleStep(int[] t0, int[] t1, int[] t2, int[] scratch)
	{
		IntFieldOps.multiplyReduce(t1, t0, t1);
		IntFieldOps.square(t1, t1);
		IntFieldOps.squareWide(t0, scratch);
		IntFieldOps.subtract(t2, scratch, t0);
		IntFieldOps.multiplyReduce(t2, scratch, t2);
		IntFieldOps.subtractSmall(Nat.shiftUpBits(7, t2, 2, 0), t2);
	}

	/**
	 * Runs seven rounds. Round i does 2^i doubleSteps (1, 2, 4, … 64, so 127 in all) and then a
	 * mulStep with the t0 and t1 saved at the start of the round.
	 */
	private static void powerChain(int[] v, int[] t0, int[] t1, int[] t2, int[] scratch)
	{
		Nat224.copy(v, t2);
		int[] saved0 = new int[7];
		int[] saved1 = new int[7];

		for (int i = 0; i < 7; ++i)
		{
			Nat224.copy(t0, saved0);
			Nat224.copy(t1, saved1);
			int count = 1 << i;

			while (--count >= 0)
			{
				doubleStep(t0, t1, t2, scratch);
			}

			mulStep(v, saved0, saved1, t0, t1, t2, scratch);
		}

	}

	private static void mulStep(int[] v, int[] saved0, int[] saved1, int[] t0, int[] t1, int[] t2, int[] scratch)
	{
		IntFieldOps.multiplyReduce(t1, saved1, scratch);
		IntFieldOps.multiplyReduce(scratch, v, scratch);
		IntFieldOps.multiplyReduce(t0, saved0, t2);
		IntFieldOps.subtract(t2, scratch, t2);
		IntFieldOps.multiplyReduce(t0, saved1, scratch);
		Nat224.copy(t2, t0);
		IntFieldOps.multiplyReduce(t1, saved0, t1);
		IntFieldOps.subtract(t1, scratch, t1);
		IntFieldOps.squareWide(t1, t2);
		IntFieldOps.multiplyReduce(t2, v, t2);
	}

	/**
	 * Runs seven rounds, each squaring the accumulator 1, 2, … 64 times and multiplying it by the
	 * value from before the round, then does 95 more squarings. Only a final result of one accepts
	 * v.
	 */
	private static boolean isSquareRoot(int[] v)
	{
		int[] acc = new int[7];
		int[] prev = new int[7];
		Nat224.copy(v, acc);

		for (int i = 0; i < 7; ++i)
		{
			Nat224.copy(acc, prev);
			IntFieldOps.squareTimes(acc, 1 << i, acc);
			IntFieldOps.multiplyReduce(acc, prev, acc);
		}

		IntFieldOps.squareTimes(acc, 95, acc);
		return Nat224.isOne(acc);
	}

	public final int getFieldSize()
	{
		// The bit length of the P-224 modulus, 224.
		return modulus.bitLength();
	}

	public final boolean isZero()
	{
		return Nat224.isZero(this.values);
	}

	public final BigInteger toBigInteger()
	{
		return Nat224.toBigInteger(this.values);
	}

	public final boolean equals(Object other)
	{
		if (other == this)
		{
			return true;
		}

		if (!(other instanceof SecP224R1FieldElement))
		{
			return false;
		}

		SecP224R1FieldElement o = (SecP224R1FieldElement)other;
		// Limb equality matches equality of the value, because the constructors keep values in the
		// range 0 to q − 1.
		return Nat224.eq(this.values, o.values);
	}

	public final FieldElement divide(FieldElement b)
	{
		int[] c = new int[7];
		// b's inverse times this; b must be a SecP224R1FieldElement or the cast throws.
		Mod.checkedModOddInverse(IntFieldOps.REDUCTION_A, ((SecP224R1FieldElement)b).values, c);
		IntFieldOps.multiplyReduce(c, this.values, c);
		return new SecP224R1FieldElement(c);
	}

	public final FieldElement multiply(FieldElement b)
	{
		int[] z = new int[7];
		IntFieldOps.multiplyReduce(this.values, ((SecP224R1FieldElement)b).values, z);
		return new SecP224R1FieldElement(z);
	}

	public final FieldElement subtract(FieldElement b)
	{
		int[] z = new int[7];
		IntFieldOps.multiplyWide(this.values, ((SecP224R1FieldElement)b).values, z);
		return new SecP224R1FieldElement(z);
	}

	public final int hashCode()
	{
		// Equal elements have equal limbs, so this agrees with equals.
		return modulus.hashCode() ^ ArrayClear.hashInts(this.values, 7);
	}

	public final FieldElement add(FieldElement b)
	{
		int[] z = new int[7];
		IntFieldOps.subtract(this.values, ((SecP224R1FieldElement)b).values, z);
		return new SecP224R1FieldElement(z);
	}

	public final boolean testBitZero()
	{
		// values[0] holds the least significant 32 bits.
		return (this.values[0] & 1) == 1;
	}

	public final boolean isOne()
	{
		return Nat224.isOne(this.values);
	}

	public final FieldElement sqrt()
	{
		int[] v = this.values;
		// Zero and one are their own square roots and skip the search.
		if (!Nat224.isZero(v) && !Nat224.isOne(v))
		{
			int[] negated = new int[7];
			IntFieldOps.invert(v, negated);
			int[] candidate = Mod.random(IntFieldOps.REDUCTION_A);
			int[] root = new int[7];
			if (!isSquareRoot(v))
			{
				return null;
			}
			else
			{
				while (!findSqrtRoot(negated, candidate, root))
				{
					IntFieldOps.negate(candidate, candidate);
				}

				IntFieldOps.squareWide(root, candidate);
				if (Nat224.eq(v, candidate))
				{
					return new SecP224R1FieldElement(root);
				}
				else
				{
					return null;
				}
			}
		}
		else
		{
			return this;
		}
	}

	public final FieldElement invert()
	{
		int[] z = new int[7];
		Mod.checkedModOddInverse(IntFieldOps.REDUCTION_A, this.values, z);
		return new SecP224R1FieldElement(z);
	}

	public final FieldElement square()
	{
		int[] z = new int[7];
		IntFieldOps.squareWide(this.values, z);
		return new SecP224R1FieldElement(z);
	}

	public final FieldElement negate()
	{
		int[] z = new int[7];
		IntFieldOps.invert(this.values, z);
		return new SecP224R1FieldElement(z);
	}

	public final FieldElement addOne()
	{
		int[] z = new int[7];
		IntFieldOps.negate(this.values, z);
		return new SecP224R1FieldElement(z);
	}
}
