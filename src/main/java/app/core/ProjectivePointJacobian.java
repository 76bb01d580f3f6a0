/*
 * Implements point addition, doubling, tripling and negation with one Z coordinate held in zs[0].
 * Coordinates are cast to P256FieldElement, and their limb arrays are worked on directly with
 * Field256 and Nat256 routines. Scratch arrays are reused under new names as each value stops
 * being needed. threeTimes and twicePlus reduce to twice and add after handling infinity and a
 * zero y. negate changes only y.
 */
package app.core;

import org.bouncycastle.math.raw.Nat;

import org.bouncycastle.math.raw.Nat256;

/**
 * Projective point used to get around the modulo inversion for each group operation.
 */
final class ProjectivePointJacobian
    extends ECPoint.ECPointBase
{
    ProjectivePointJacobian(final ECCurve curve, final FieldElement x, final FieldElement y)
    {
        super(curve, x, y);
    }

    /**
     * add and twice pass a one-element array holding the new Z.
     */
    ProjectivePointJacobian(final ECCurve curve, final FieldElement x, final FieldElement y, final FieldElement[] zs)
    {
        super(curve, x, y, zs);
    }

    @Override
    public final ECPoint threeTimes()
    {
        // Doubling a point whose y is zero gives infinity, so three times such a point is the
        // point itself.
        if (isInfinity() || y.isZero())
        {
            return this;
        }

        return twice().add(this);
    }

    @Override
    public final ECPoint twicePlus(final ECPoint point)
    {
        // The same object means 2P + P, which is handled as threeTimes.
        if (this == point)
        {
            return threeTimes();
        }

        if (isInfinity())
        {
            return point;
        }

        if (point.isInfinity())
        {
            return twice();
        }

        final FieldElement y = this.y;
        if (y.isZero())
        {
            // twice() of this point is the point at infinity
            return point;
        }
        return twice().add(point);
    }

    @Override
    public final ECPoint add(final ECPoint point)
    {
        if (isInfinity())
        {
            return point;
        }

        if (point.isInfinity())
        {
            return this;
        }

        // Only reference identity is checked here; an equal point held in another object reaches
        // the zero-h test below.
        if (this == point)
        {
            return twice();
        }

        final ECCurve curve = getCurve();

        // Every coordinate, including the other point's, is cast to P256FieldElement, so a point
        // built on another element type throws ClassCastException.
        final P256FieldElement X1 = (P256FieldElement)x;
        final P256FieldElement Y1 = (P256FieldElement)y;
        final P256FieldElement Z1 = (P256FieldElement)zs[0];
        final P256FieldElement X2 = (P256FieldElement)point.getXCoord();
        final P256FieldElement Y2 = (P256FieldElement)point.getYCoord();
        final P256FieldElement Z2 = (P256FieldElement)point.getZCoord(0);

        // tt1 has 16 words so it can hold double-width products. The 8-word buffers are later
        // reused under other names, so the order of writes matters.
        final int[] tt1 = new int[16];
        final int[] t2 = new int[8];
        final int[] t3 = new int[8];
        final int[] t4 = new int[8];

        final boolean Z1IsOne = Z1.isOne();
        int[] u1, s1;
        // When Z1 is one, X2 and Y2 are used directly, skipping one squaring and three
        // multiplications.
        if (Z1IsOne)
        {
            u1 = X2.limbs;
            s1 = Y2.limbs;
        }
        else
        {
            // Squares Z1 into t3, builds u1 from X2 in t2, and builds s1 from Y2 in t3, in place.
            Field256.square(Z1.limbs, t3);
            Field256.multiplyReduce(t3, X2.limbs, t2);
            Field256.multiplyReduce(t3, Z1.limbs, t3);
            Field256.multiplyReduce(t3, Y2.limbs, t3);
            u1 = t2;
            s1 = t3;
        }

        // Same shortcut and scaling for X1 and Y1 by Z2, with the results written into tt1 and t4.
        final boolean Z2IsOne = Z2.isOne();
        int[] u2, s2;
        if (Z2IsOne)
        {
            u2 = X1.limbs;
            s2 = Y1.limbs;
        }
        else
        {
            Field256.square(Z2.limbs, t4);
            Field256.multiplyReduce(t4, X1.limbs, tt1);
            Field256.multiplyReduce(t4, Z2.limbs, t4);
            Field256.multiplyReduce(t4, Y1.limbs, t4);
            u2 = tt1;
            s2 = t4;
        }

        final int[] h = new int[8];
        Field256.add(u2, u1, h);
        // r reuses t2; u1, which may live in t2, was last read when h was formed.
        final int[] r = t2;
        Field256.add(s2, s1, r);

        // A zero h with a zero r treats the inputs as the same point and doubles it. A zero h with
        // a nonzero r gives the point at infinity.
        if (Nat256.isZero(h))
        {
            if (Nat256.isZero(r))
            {
                return twice();
            }

            return curve.getInfinity();
        }

        // hSquared takes over t3; s1, which may live there, was already consumed into r.
        final int[] hSquared = t3;
        Field256.square(h, hSquared);

        final int[] hCubed = new int[8];
        Field256.multiplyReduce(hSquared, h, hCubed);

        // v is written into hSquared's array in place, so hSquared cannot be read after this line.
        final int[] v = hSquared;
        Field256.multiplyReduce(hSquared, u2, v);

        Field256.invert(hCubed, hCubed);

        Nat256.mul(s2, hCubed, tt1);
        final int carry = Nat256.addBothTo(v, v, hCubed);
        Field256.addSmall(carry, hCubed);

        // X3 takes over t4; s2, which may live there, was last read in the multiply above.
        final P256FieldElement X3 = new P256FieldElement(t4);
        Field256.square(r, X3.limbs);
        Field256.add(X3.limbs, hCubed, X3.limbs);

        final P256FieldElement Y3 = new P256FieldElement(hCubed);
        Field256.add(v, X3.limbs, Y3.limbs);
        Field256.multiply(Y3.limbs, r, tt1);
        Field256.reduceWide(tt1, Y3.limbs);

        final P256FieldElement Z3 = new P256FieldElement(h);
        // Z3 starts from h and is multiplied by each input Z that is not one.
        if (!Z1IsOne)
        {
            Field256.multiplyReduce(Z3.limbs, Z1.limbs, Z3.limbs);
        }
        if (!Z2IsOne)
        {
            Field256.multiplyReduce(Z3.limbs, Z2.limbs, Z3.limbs);
        }

        final FieldElement[] zs = new FieldElement[1];
        zs[0] = Z3;

        return new ProjectivePointJacobian(curve, X3, Y3, zs);
    }

    @Override
    public final ECPoint twice()
    {
        // Returns this unchanged when the point is at infinity.
        if (isInfinity())
        {
            return this;
        }

        final ECCurve curve = getCurve();

        final P256FieldElement Y1 = (P256FieldElement)y;
        // A zero y gives infinity, because the tangent at such a point is vertical.
        if (Y1.isZero())
        {
            return curve.getInfinity();
        }

        final P256FieldElement X1 = (P256FieldElement)x;
        final P256FieldElement Z1 = (P256FieldElement)zs[0];

        final int[] t1 = new int[8];
        final int[] t2 = new int[8];
        final int[] Y1Squared = new int[8];

        Field256.square(Y1.limbs, Y1Squared);

        final int[] t3 = new int[8];
        Field256.square(Y1Squared, t3);

        final boolean Z1IsOne = Z1.isOne();
        // Z1Squared aliases Z1.limbs when Z1 is one. It is only read, never written.
        int[] Z1Squared = Z1.limbs;
        if (!Z1IsOne)
        {
            Field256.square(Z1Squared, t2);
            Z1Squared = t2;
        }

        // t1 is computed before M overwrites t2, which holds Z1Squared when Z1 is not one.
        Field256.add(X1.limbs, Z1Squared, t1);

        final int[] M = t2;
        Field256.subtract(X1.limbs, Z1Squared, M);
        Field256.multiplyReduce(M, t1, M);
        // addBothTo(M, M, M) adds M twice into M, tripling it. The returned carry goes to
        // addSmall.
        Field256.addSmall(Nat256.addBothTo(M, M, M), M);

        final int[] S = Y1Squared;
        Field256.multiplyReduce(Y1Squared, X1.limbs, S);
        // A shift by 2 multiplies S by 4 in place. The bits shifted out are passed to addSmall.
        Field256.addSmall(Nat.shiftUpBits(8, S, 2, 0), S);

        // t3 holds Y1 to the fourth power, so the shift by 3 writes eight times that value into
        // t1.
        Field256.addSmall(Nat.shiftUpBits(8, t3, 3, 0, t1), t1);

        // X3 reuses t3, whose value has already been copied into t1.
        final P256FieldElement X3 = new P256FieldElement(t3);
        Field256.square(M, X3.limbs);
        Field256.add(X3.limbs, S, X3.limbs);
        Field256.add(X3.limbs, S, X3.limbs);

        // Y3 reuses S's array, so the add reads and writes the same array.
        final P256FieldElement Y3 = new P256FieldElement(S);
        Field256.add(S, X3.limbs, Y3.limbs);
        Field256.multiplyReduce(Y3.limbs, M, Y3.limbs);
        Field256.add(Y3.limbs, t1, Y3.limbs);

        // Z3 reuses M, whose last read was the multiply that built Y3.
        final P256FieldElement Z3 = new P256FieldElement(M);
        Field256.reduce(Y1.limbs, Z3.limbs);
        if (!Z1IsOne)
        {
            Field256.multiplyReduce(Z3.limbs, Z1.limbs, Z3.limbs);
        }

        return new ProjectivePointJacobian(curve, X3, Y3, new FieldElement[]{Z3});
    }

    @Override
    public final ECPoint negate()
    {
        if (isInfinity())
        {
            return this;
        }

        // Only y is negated; x and the same zs array are shared with the new point.
        return new ProjectivePointJacobian(curve, x, y.negate(), zs);
    }
}
