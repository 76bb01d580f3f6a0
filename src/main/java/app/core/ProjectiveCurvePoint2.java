package app.core;

/**
 * Point on a curve over a 192-bit prime field, kept with one Z coordinate
 * beside x and y.
 */
final class ProjectiveCurvePoint2 extends ECPoint.AbstractFp
{
    ProjectiveCurvePoint2(ECCurve curve, FieldElement x, FieldElement y)
    {
        super(curve, x, y);
    }

    ProjectiveCurvePoint2(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] grid)
    {
        super(curve, x, y, grid);
    }

    /**
     * Returns three times this point.
     */
    @Override
    public final ECPoint threeTimes()
    {
        // A point at infinity or with a zero y comes back unchanged, without doubling or adding.
        if (isInfinity() || y.isZero())
        {
            return this;
        }
        return twice().add(this);
    }

    /**
     * Returns twice this point plus <code>b</code>.
     */
    @Override
    public final ECPoint twicePlus(final ECPoint b)
    {
        // This is a reference check, so equal coordinates in another object take the general path.
        if (this == b)
        {
            return threeTimes();
        }
        if (isInfinity())
        {
            return b;
        }
        if (b.isInfinity())
        {
            return twice();
        }
        // With a zero y only b is returned, and twice() is never called.
        if (y.isZero())
        {
            return b;
        }
        return twice().add(b);
    }

    /**
     * Returns the sum of this point and <code>b</code>.
     */
    @Override
    public final ECPoint add(final ECPoint b)
    {
        if (isInfinity())
        {
            return b;
        }
        if (b.isInfinity())
        {
            return this;
        }
        // Only the same object is caught here. An equal point held in another object goes on to
        // the A and B check below.
        if (this == b)
        {
            return twice();
        }

        final ECCurve curve = getCurve();

        // Both points must carry 192-bit field elements, because any other element type fails
        // these casts.
        final AbstractPrimeField192Element X1 = (AbstractPrimeField192Element) this.x;
        final AbstractPrimeField192Element Y1 = (AbstractPrimeField192Element) this.y;
        final AbstractPrimeField192Element X2 = (AbstractPrimeField192Element) b.getAffineXCoord();
        final AbstractPrimeField192Element Y2 = (AbstractPrimeField192Element) b.getAffineYCoord();

        final AbstractPrimeField192Element Z1 = (AbstractPrimeField192Element) grid[0];
        final AbstractPrimeField192Element Z2 = (AbstractPrimeField192Element) b.getZCoord(0);

        int[] A;
        int[] B;
        int[] C;

        // scratch buffers; they are reused below, so the aliasing matters
        final int[] X1Z2 = new int[12];
        // Field elements take six ints. X1Z2 has twelve because it later receives the double-width
        // products from multiplyWide and multiplyAddToWide.
        final int[] X2Z1 = new int[6];
        final int[] Z1Squared = new int[6];
        final int[] Z2Squared = new int[6];

        // check if Z1 equals 1 else normalize
        final boolean Z1IsOne = Z1.isOne();
        int[] X2Z1Squared;
        int[] Y2Z1Cubed;
        // With Z1 one, the limbs of X2 and Y2 are read directly without a copy, so nothing below
        // may write into X2Z1Squared or Y2Z1Cubed.
        if (Z1IsOne)
        {
            X2Z1Squared = X2.limbs;
            Y2Z1Cubed = Y2.limbs;
        }
        else
        {
            FieldOps.square(Z1.limbs, Z1Squared);
            FieldOps.multiply(Z1Squared, X2.limbs, X2Z1);
            // Z1Squared is overwritten in place. After the next line it holds Y2 times Z1 cubed,
            // not Z1 squared.
            FieldOps.multiply(Z1Squared, Z1.limbs, Z1Squared);
            FieldOps.multiply(Z1Squared, Y2.limbs, Z1Squared);
            X2Z1Squared = X2Z1;
            Y2Z1Cubed = Z1Squared;
        }

        // check if Z2 equals 1 else normalize
        final boolean Z2IsOne = Z2.isOne();
        int[] X1Z2Squared;
        int[] Y1Z2Cubed;
        if (Z2IsOne)
        {
            X1Z2Squared = X1.limbs;
            Y1Z2Cubed = Y1.limbs;
        }
        else
        {
            FieldOps.square(Z2.limbs, Z2Squared);
            // As with Z1, Z2Squared ends up holding Y1 times Z2 cubed after these steps.
            FieldOps.multiply(Z2Squared, X1.limbs, X1Z2);
            FieldOps.multiply(Z2Squared, Z2.limbs, Z2Squared);
            FieldOps.multiply(Z2Squared, Y1.limbs, Z2Squared);
            X1Z2Squared = X1Z2;
            Y1Z2Cubed = Z2Squared;
        }

        A = new int[6];
        FieldOps.add(X1Z2Squared, X2Z1Squared, A);

        // B takes over the X2Z1 buffer, which is also X2Z1Squared when Z1 is not one, so A has to
        // be summed before B is written.
        B = X2Z1;
        FieldOps.add(Y1Z2Cubed, Y2Z1Cubed, B);

        // When both sums are zero the work goes to twice(). When only A is zero the result is the
        // point at infinity.
        if (Gf2Util.isZero(A))
        {
            if (Gf2Util.isZero(B))
            {
                return twice();
            }
            return curve.infinity();
        }
        // T1 reuses Z1Squared, whose Y2 term was last read when B was summed.
        final int[] T1 = Z1Squared;
        FieldOps.square(A, T1);
        C = new int[6];
        FieldOps.multiply(T1, A, C);
        FieldOps.multiply(T1, X1Z2Squared, T1);
        // The inverse is written back over C.
        FieldOps.invertOrZero(C, C);
        Gf2Util.multiplyWide(Y1Z2Cubed, C, X1Z2);
        FieldOps.reduceScalarInPlace(Gf2Util.addAndCarry(T1, T1, C), C);

        // X3 takes the Z2Squared buffer, because the Y1 term it held was last read by the wide
        // product above.
        final AbstractPrimeField192Element X3 = new AbstractPrimeField192Element(Z2Squared);
        FieldOps.square(B, X3.limbs);
        FieldOps.add(X3.limbs, C, X3.limbs);

        // Y3 and Z3 take over the C and A buffers once each has been read for the last time.
        final AbstractPrimeField192Element Y3 = new AbstractPrimeField192Element(C);
        FieldOps.add(T1, X3.limbs, Y3.limbs);
        FieldOps.multiplyAddToWide(Y3.limbs, B, X1Z2);
        FieldOps.squareReduce(X1Z2, Y3.limbs);

        final AbstractPrimeField192Element Z3 = new AbstractPrimeField192Element(A);
        // Z3 is multiplied only by the Z coordinates that are not one.
        if (!Z1IsOne)
        {
            FieldOps.multiply(Z3.limbs, Z1.limbs, Z3.limbs);
        }
        if (!Z2IsOne)
        {
            FieldOps.multiply(Z3.limbs, Z2.limbs, Z3.limbs);
        }

        final FieldElement[] zs = {Z3};
        return new ProjectiveCurvePoint2(curve, X3, Y3, zs);
    }

    /**
     * Returns this point doubled.
     */
    @Override
    public final ECPoint twice()
    {
        if (this.isInfinity())
        {
            return this;
        }
        final ECCurve curve = this.getCurve();
        AbstractPrimeField192Element Y1 = (AbstractPrimeField192Element) this.y;
        // A zero y doubles to the point at infinity.
        if (Y1.isZero())
        {
            return curve.infinity();
        }
        AbstractPrimeField192Element X1 = (AbstractPrimeField192Element) this.x;
        AbstractPrimeField192Element Z1 = (AbstractPrimeField192Element) this.grid[0];

        int[] Y1Squared = new int[6];
        FieldOps.square(Y1.limbs, Y1Squared);

        int[] T = new int[6];
        FieldOps.square(Y1Squared, T);

        int[] M = new int[6];
        FieldOps.square(X1.limbs, M);
        // M becomes three times X1 squared. It is summed as M + M + M, with the carry reduced back
        // into M.
        FieldOps.reduceScalarInPlace(Gf2Util.addAndCarry(M, M, M), M);

        FieldOps.multiply(Y1Squared, X1.limbs, Y1Squared);
        FieldOps.reduceScalarInPlace(ArrayUtil.shiftLeft(6, Y1Squared, 0), Y1Squared);

        int[] Sqr16Y1Quad = new int[6];
        FieldOps.reduceScalarInPlace(ArrayUtil.doubleInto(6, T, 0, Sqr16Y1Quad), Sqr16Y1Quad);

        // xx, yy and zz take over the T, Y1Squared and M buffers, each after its last read.
        AbstractPrimeField192Element xx = new AbstractPrimeField192Element(T);
        FieldOps.square(M, xx.limbs);
        FieldOps.add(xx.limbs, Y1Squared, xx.limbs);
        FieldOps.add(xx.limbs, Y1Squared, xx.limbs);

        AbstractPrimeField192Element yy = new AbstractPrimeField192Element(Y1Squared);
        FieldOps.add(Y1Squared, xx.limbs, yy.limbs);
        FieldOps.multiply(yy.limbs, M, yy.limbs);
        FieldOps.add(yy.limbs, Sqr16Y1Quad, yy.limbs);

        AbstractPrimeField192Element zz = new AbstractPrimeField192Element(M);
        FieldOps.reduceInto(Y1.limbs, zz.limbs);

        // When Z1 is one the multiply is skipped, which leaves zz as the reduced Y1.
        if (!Z1.isOne())
        {
            FieldOps.multiply(zz.limbs, Z1.limbs, zz.limbs);
        }

        return new ProjectiveCurvePoint2(curve, xx, yy, new FieldElement[]{zz});
    }

    /**
     * Returns this point with its y coordinate inverted.
     */
    @Override
    public final ECPoint negate()
    {
        if (isInfinity())
        {
            return this;
        }
        return new ProjectiveCurvePoint2(curve, x, y.invert(), grid);
    }
}
