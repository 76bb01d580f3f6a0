/*
 * Point arithmetic on a curve over the 128-bit field of SecP128R1Field, in Jacobian form: x and y
 * plus a single z in zs, where the affine point is (x/z², y/z³). add and twice compute new
 * coordinates in fixed int limb buffers and return a fresh point. threeTimes and twicePlus handle
 * infinity and zero y first and then reduce to twice and add. Every point passed in must carry
 * P128FieldElement coordinates, or the casts in add fail.
 */
package app.core;

import org.bouncycastle.math.ec.custom.sec.SecP128R1Field;

import org.bouncycastle.math.raw.Nat;

final class ProjectiveECPoint extends ECPoint.ECPointBase
{
	ProjectiveECPoint(ECCurve curve, FieldElement x, FieldElement y)
	{
		super(curve, x, y);
	}

	ProjectiveECPoint(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs)
	{
		super(curve, x, y, zs);
	}

	/**
	 * A point with zero y has order two, so 2P is infinity and 3P = P, which is why it is returned
	 * unchanged.
	 */
	public final ECPoint threeTimes()
	{
		if (this.isInfinity())
		{
			return this;
		}
		else
		{
			return this.y.isZero() ? this : this.twice().add(this);
		}
	}

	/**
	 * Zero y makes 2·this infinity, so the sum is just other.
	 */
	public final ECPoint twicePlus(ECPoint other)
	{
		if (this == other)
		{
			return this.threeTimes();
		}
		else if (this.isInfinity())
		{
			return other;
		}
		else if (other.isInfinity())
		{
			return this.twice();
		}
		else if (this.y.isZero())
		{
			return other;
		}
		else
		{
			return this.twice().add(other);
		}
	}

	/**
	 * Only the same object is caught early; an equal point held in another object is caught later,
	 * when h and the y difference are both zero.
	 */
	public final ECPoint add(ECPoint other)
	{
		if (this.isInfinity())
		{
			return other;
		}
		else if (other.isInfinity())
		{
			return this;
		}
		else if (this == other)
		{
			return this.twice();
		}
		else
		{
			ECCurve curve = this.getCurve();
			P128FieldElement x1 = (P128FieldElement)this.x;
			P128FieldElement y1 = (P128FieldElement)this.y;
			P128FieldElement x2 = (P128FieldElement)other.getRawXCoord();
			P128FieldElement y2 = (P128FieldElement)other.getRawYCoord();
			P128FieldElement z1 = (P128FieldElement)this.zs[0];
			P128FieldElement z2 = (P128FieldElement)other.getZCoord(0);
			int[] wide = new int[8];
			int[] t1 = new int[4];
			int[] t2 = new int[4];
			int[] t3 = new int[4];
			boolean z1IsOne = z1.isOne();
			int[] u2;
			int[] s2;
			// With z1 equal to one, u2 = x2 and s2 = y2, so the square and three multiplications
			// are skipped. Otherwise t2 = z1², t1 = z1²·x2 gives u2, and t2 = z1³·y2 gives s2.
			if (z1IsOne)
			{
				u2 = x2.limbs;
				s2 = y2.limbs;
			}
			else
			{
				SecP128R1Field.square(z1.limbs, t2);
				SecP128R1Field.multiply(t2, x2.limbs, t1);
				SecP128R1Field.multiply(t2, z1.limbs, t2);
				SecP128R1Field.multiply(t2, y2.limbs, t2);
				u2 = t1;
				s2 = t2;
			}

			boolean z2IsOne = z2.isOne();
			int[] u1;
			int[] s1;
			if (z2IsOne)
			{
				u1 = x1.limbs;
				s1 = y1.limbs;
			}
			else
			{
				SecP128R1Field.square(z2.limbs, t3);
				SecP128R1Field.multiply(t3, x1.limbs, wide);
				SecP128R1Field.multiply(t3, z2.limbs, t3);
				SecP128R1Field.multiply(t3, y1.limbs, t3);
				u1 = wide;
				s1 = t3;
			}

			int[] h = new int[4];
			SecP128R1Field.subtract(u1, u2, h);
			SecP128R1Field.subtract(s1, s2, t1);
			// A zero h means both points have the same affine x: if s1 − s2 is also zero they are
			// the same point and are doubled, otherwise they are negatives and sum to infinity.
			if (Uint128Ops.isZero(h))
			{
				return Uint128Ops.isZero(t1) ? this.twice() : curve.getInfinity();
			}
			else
			{
				// Computes t2 = h², g = h³, then V = h²·u1 in t2, g = −h³, wide = s1·(−h³), and
				// finally g = 2V − h³, with the carry from addSumTo folded back by reduce32.
				SecP128R1Field.square(h, t2);
				int[] g = new int[4];
				SecP128R1Field.multiply(t2, h, g);
				SecP128R1Field.multiply(t2, u1, t2);
				SecP128R1Field.negate(g, g);
				Uint128Ops.multiplyWide(s1, g, wide);
				SecP128R1Field.reduce32(Uint128Ops.addSumTo(t2, t2, g), g);
				P128FieldElement x3 = new P128FieldElement(t3);
				SecP128R1Field.square(t1, x3.limbs);
				SecP128R1Field.subtract(x3.limbs, g, x3.limbs);
				P128FieldElement y3 = new P128FieldElement(g);
				// y3 = (V − x3)·r − s1·h³, built in wide and reduced once.
				SecP128R1Field.subtract(t2, x3.limbs, y3.limbs);
				SecP128R1Field.multiplyAddToExt(y3.limbs, t1, wide);
				SecP128R1Field.reduce(wide, y3.limbs);
				// z3 = h·z1·z2; a factor equal to one is skipped.
				P128FieldElement z3 = new P128FieldElement(h);
				if (!z1IsOne)
				{
					SecP128R1Field.multiply(z3.limbs, z1.limbs, z3.limbs);
				}

				if (!z2IsOne)
				{
					SecP128R1Field.multiply(z3.limbs, z2.limbs, z3.limbs);
				}

				FieldElement[] zs = new FieldElement[] {z3};
				return new ProjectiveECPoint(curve, x3, y3, zs);
			}
		}
	}

	public final ECPoint twice()
	{
		if (this.isInfinity())
		{
			return this;
		}

		ECCurve curve = this.getCurve();
		P128FieldElement y1 = (P128FieldElement)this.y;
		if (y1.isZero())
		{
			return curve.getInfinity();
		}
		else
		{
			P128FieldElement x1 = (P128FieldElement)this.x;
			P128FieldElement z1 = (P128FieldElement)this.zs[0];
			int[] t = new int[4];
			int[] m = new int[4];
			int[] ySquared = new int[4];
			SecP128R1Field.square(y1.limbs, ySquared);
			int[] yFourth = new int[4];
			SecP128R1Field.square(ySquared, yFourth);
			boolean z1IsOne = z1.isOne();
			// When z1 is one, its limbs serve as z1² directly, since 1² = 1.
			int[] z1Squared = z1.limbs;
			if (!z1IsOne)
			{
				SecP128R1Field.square(z1Squared, m);
				z1Squared = m;
			}

			// m becomes 3(x − z²)(x + z²); addSumTo adds m to itself twice and its carry goes to
			// reduce32.
			SecP128R1Field.subtract(x1.limbs, z1Squared, t);
			SecP128R1Field.add(x1.limbs, z1Squared, m);
			SecP128R1Field.multiply(m, t, m);
			SecP128R1Field.reduce32(Uint128Ops.addSumTo(m, m, m), m);
			// ySquared becomes S = 4·x·y² by a shift of 2 bits, and t becomes 8·y⁴ by a shift of 3
			// bits.
			SecP128R1Field.multiply(ySquared, x1.limbs, ySquared);
			SecP128R1Field.reduce32(Nat.shiftUpBits(4, ySquared, 2, 0), ySquared);
			SecP128R1Field.reduce32(Nat.shiftUpBits(4, yFourth, 3, 0, t), t);
			// x3 = m² − 2S, stored in yFourth's buffer, which is free once t holds 8·y⁴.
			P128FieldElement x3 = new P128FieldElement(yFourth);
			SecP128R1Field.square(m, x3.limbs);
			SecP128R1Field.subtract(x3.limbs, ySquared, x3.limbs);
			SecP128R1Field.subtract(x3.limbs, ySquared, x3.limbs);
			// y3 = m·(S − x3) − 8y⁴, and below z3 = 2·y·z.
			P128FieldElement y3 = new P128FieldElement(ySquared);
			SecP128R1Field.subtract(ySquared, x3.limbs, y3.limbs);
			SecP128R1Field.multiply(y3.limbs, m, y3.limbs);
			SecP128R1Field.subtract(y3.limbs, t, y3.limbs);
			P128FieldElement z3 = new P128FieldElement(m);
			SecP128R1Field.twice(y1.limbs, z3.limbs);
			if (!z1IsOne)
			{
				SecP128R1Field.multiply(z3.limbs, z1.limbs, z3.limbs);
			}

			return new ProjectiveECPoint(curve, x3, y3, new FieldElement[] {z3});
		}
	}

	public final ECPoint negate()
	{
		// Keeps x and passes on the same zs array; only y is negated.
		return this.isInfinity() ? this : new ProjectiveECPoint(this.curve, this.x, this.y.negate(), this.zs);
	}
}
