package app.core;

/**
 * Projective point used to get around the modulo inversion for each group operation.
 */
final class ProjectivePointJacobian
    extends EcPoint.ProjectivePointBase
{
    ProjectivePointJacobian(final CurveParams curve, final FieldElement x, final FieldElement y)
    {
        super(curve, x, y);
    }

    ProjectivePointJacobian(final CurveParams curve, final FieldElement x, final FieldElement y, final FieldElement[] zs)
    {
        super(curve, x, y, zs);
    }

    @Override
    public final EcPoint normalize()
    {
        if (isInfinity() || y.isZero())
        {
            return this;
        }

        return twice().addPoint(this);
    }

    @Override
    public final EcPoint add(final EcPoint point)
    {
        if (this == point)
        {
            return normalize();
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
        return twice().addPoint(point);
    }

    /**
     * Adds two points in Jacobian coordinates. An infinite operand yields the other point, and the
     * same instance is doubled. A Z equal to one skips its scaling multiplications.
     */
    @Override
    public final EcPoint addPoint(final EcPoint point)
    {
        if (isInfinity())
        {
            return point;
        }

        if (point.isInfinity())
        {
            return this;
        }

        // Only reference identity is tested here. A distinct point with the same value reaches the
        // H = 0, R = 0 branch below and is doubled there.
        if (this == point)
        {
            return twice();
        }

        final CurveParams curve = getCurve();

        final FieldElementFp X1 = (FieldElementFp)x;
        final FieldElementFp Y1 = (FieldElementFp)y;
        final FieldElementFp Z1 = (FieldElementFp)zs[0];
        final FieldElementFp X2 = (FieldElementFp)point.getXCoord();
        final FieldElementFp Y2 = (FieldElementFp)point.getYCoord();
        final FieldElementFp Z2 = (FieldElementFp)point.getZCoord(0);

        // tt1 is double width so it can hold an unreduced full product. It first serves as storage
        // for U2.
        final int[] tt1 = new int[16];
        final int[] t2 = new int[8];
        final int[] t3 = new int[8];
        final int[] t4 = new int[8];

        final boolean Z1IsOne = Z1.isOne();
        int[] u1, s1;
        // With Z1 = 1, U1 = X2 and S1 = Y2 are read in place. Otherwise t2 becomes X2·Z1² and t3
        // becomes Y2·Z1³.
        if (Z1IsOne)
        {
            u1 = X2.f;
            s1 = Y2.f;
        }
        else
        {
            Field256.square(Z1.f, t3);
            Field256.multiplyReduce(t3, X2.f, t2);
            Field256.multiplyReduce(t3, Z1.f, t3);
            Field256.multiplyReduce(t3, Y2.f, t3);
            u1 = t2;
            s1 = t3;
        }

        // The same for the other operand: U2 = X1·Z2² goes into tt1 and S2 = Y1·Z2³ into t4.
        final boolean Z2IsOne = Z2.isOne();
        int[] u2, s2;
        if (Z2IsOne)
        {
            u2 = X1.f;
            s2 = Y1.f;
        }
        else
        {
            Field256.square(Z2.f, t4);
            Field256.multiplyReduce(t4, X1.f, tt1);
            Field256.multiplyReduce(t4, Z2.f, t4);
            Field256.multiplyReduce(t4, Y1.f, t4);
            u2 = tt1;
            s2 = t4;
        }

        // H = U2 − U1 and R = S2 − S1. r reuses t2 because U1 is not read again once H exists.
        final int[] h = new int[8];
        Field256.subtract(u2, u1, h);
        final int[] r = t2;
        Field256.subtract(s2, s1, r);

        // The x values agree after scaling. Equal y values mean the same point, so it is doubled;
        // otherwise the points are negatives of each other and the sum is infinity.
        if (IntLib.isZero(h))
        {
            if (IntLib.isZero(r))
            {
                return twice();
            }

            return curve.infinity();
        }

        // t3 is free again, since S1 was last read when R was formed.
        final int[] hSquared = t3;
        Field256.square(h, hSquared);

        final int[] hCubed = new int[8];
        Field256.multiplyReduce(hSquared, h, hCubed);

        final int[] v = hSquared;
        Field256.multiplyReduce(hSquared, u2, v);

        Field256.invert(hCubed, hCubed);

        IntLib.multiplyShifted(s2, hCubed, tt1);
        final int carry = IntLib.addShifted(v, v, hCubed);
        Field256.reduce(carry, hCubed);

        // X3 reuses t4, whose S2 value is not read after this point.
        final FieldElementFp X3 = new FieldElementFp(t4);
        Field256.square(r, X3.f);
        Field256.subtract(X3.f, hCubed, X3.f);

        final FieldElementFp Y3 = new FieldElementFp(hCubed);
        Field256.subtract(v, X3.f, Y3.f);
        // The full-width product goes into tt1 and is reduced back into Y3.
        Field256.multiply(Y3.f, r, tt1);
        Field256.reduceWide(tt1, Y3.f);

        // Z3 = H·Z1·Z2 is built in place over h, leaving out any factor equal to one.
        final FieldElementFp Z3 = new FieldElementFp(h);
        if (!Z1IsOne)
        {
            Field256.multiplyReduce(Z3.f, Z1.f, Z3.f);
        }
        if (!Z2IsOne)
        {
            Field256.multiplyReduce(Z3.f, Z2.f, Z3.f);
        }

        final FieldElement[] zs = new FieldElement[1];
        zs[0] = Z3;

        return new ProjectivePointJacobian(curve, X3, Y3, zs);
    }

    @Override
    public final EcPoint twice()
    {
        // Infinity doubles to itself. A zero y is a point of order two, and it doubles to
        // infinity.
        if (isInfinity())
        {
            return this;
        }

        final CurveParams curve = getCurve();

        final FieldElementFp Y1 = (FieldElementFp)y;
        if (Y1.isZero())
        {
            return curve.infinity();
        }

        final FieldElementFp X1 = (FieldElementFp)x;
        final FieldElementFp Z1 = (FieldElementFp)zs[0];

        final int[] t1 = new int[8];
        final int[] t2 = new int[8];
        final int[] Y1Squared = new int[8];

        Field256.square(Y1.f, Y1Squared);

        final int[] t3 = new int[8];
        Field256.square(Y1Squared, t3);

        final boolean Z1IsOne = Z1.isOne();
        // Z1Squared aliases Z1.f when Z1 is one. It is only read, never written.
        int[] Z1Squared = Z1.f;
        if (!Z1IsOne)
        {
            Field256.square(Z1Squared, t2);
            Z1Squared = t2;
        }

        Field256.subtract(X1.f, Z1Squared, t1);

        // M reuses t2 and starts as (X1 − Z1²)(X1 + Z1²) before the scaling on the next lines.
        final int[] M = t2;
        Field256.add(X1.f, Z1Squared, M);
        Field256.multiplyReduce(M, t1, M);
        Field256.reduce(IntLib.addShifted(M, M, M), M);

        // S is formed over the Y1Squared buffer, which is not read again.
        final int[] S = Y1Squared;
        Field256.multiplyReduce(Y1Squared, X1.f, S);
        Field256.reduce(FieldArith.shiftLeftTwo(8, S, 0), S);

        Field256.reduce(FieldArith.shiftUpInto(8, t3, 0, t1), t1);

        // X3 = M² − 2S is written over t3, after t1 has already taken its value.
        final FieldElementFp X3 = new FieldElementFp(t3);
        Field256.square(M, X3.f);
        Field256.subtract(X3.f, S, X3.f);
        Field256.subtract(X3.f, S, X3.f);

        final FieldElementFp Y3 = new FieldElementFp(S);
        Field256.subtract(S, X3.f, Y3.f);
        Field256.multiplyReduce(Y3.f, M, Y3.f);
        Field256.subtract(Y3.f, t1, Y3.f);

        // Z3 = 2·Y1·Z1 is written over M's buffer, once M's last use is done.
        final FieldElementFp Z3 = new FieldElementFp(M);
        Field256.twice(Y1.f, Z3.f);
        if (!Z1IsOne)
        {
            Field256.multiplyReduce(Z3.f, Z1.f, Z3.f);
        }

        return new ProjectivePointJacobian(curve, X3, Y3, new FieldElement[]{Z3});
    }

    @Override
    public final EcPoint negate()
    {
        if (isInfinity())
        {
            return this;
        }

        return new ProjectivePointJacobian(curve, x, y.invert(), zs);
    }
}
