/*
 * Implements point addition and doubling for a curve over the 192-bit prime field handled by
 * SecP192K1Field. Each point is kept as X, Y and one Z, so that these operations need no field
 * inversion. The scaling matches Jacobian coordinates: the affine x is X/Z² and the affine y is
 * Y/Z³. add and twice do the field work directly on 6-word int limb arrays, while threeTimes and
 * twicePlus are built from them and negate only flips Y. Each operation returns a new point, and
 * neither the receiver nor the argument is written to.
 */
package app.core;

import org.bouncycastle.math.ec.custom.sec.SecP192K1Field;

import org.bouncycastle.math.raw.Nat;

import org.bouncycastle.math.raw.Nat192;

/**
 * Point on a curve over a 192-bit prime field, kept with one Z coordinate
 * beside x and y.
 */
final class ProjectiveCurvePoint2 extends ECPoint.ECPointBase
{
    ProjectiveCurvePoint2(ECCurve curve, FieldElement x, FieldElement y)
    {
        super(curve, x, y);
    }

    /**
     * grid carries the Z coordinate at index 0, which add and twice read as zs[0].
     */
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
        // A point with y = 0 has order two, so 2P is infinity and 3P = P. Returning this early
        // skips a doubling that would only give infinity and an addition that would add it back.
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
        // This compares references only. An equal but separate object takes the general route, and
        // add detects the equality itself.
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
        // With y = 0, twice() would be infinity, so 2P + b is simply b.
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
        // A distinct object with the same coordinates is not caught here; it is caught further
        // down, when A and B both come out zero.
        if (this == b)
        {
            return twice();
        }

        final ECCurve curve = getCurve();

        final PrimeField192Element X1 = (PrimeField192Element) this.x;
        final PrimeField192Element Y1 = (PrimeField192Element) this.y;
        final PrimeField192Element X2 = (PrimeField192Element) b.getRawXCoord();
        final PrimeField192Element Y2 = (PrimeField192Element) b.getRawYCoord();

        final PrimeField192Element Z1 = (PrimeField192Element) zs[0];
        final PrimeField192Element Z2 = (PrimeField192Element) b.getZCoord(0);

        int[] A;
        int[] B;
        int[] C;

        // scratch buffers; they are reused below, so the aliasing matters
        final int[] X1Z2 = new int[12];
        final int[] X2Z1 = new int[6];
        final int[] Z1Squared = new int[6];
        final int[] Z2Squared = new int[6];

        // check if Z1 equals 1 else normalize
        final boolean Z1IsOne = Z1.isOne();
        int[] X2Z1Squared;
        int[] Y2Z1Cubed;
        // When Z1 is one, U2 = X2·Z1² and S2 = Y2·Z1³ are just X2 and Y2. Their limbs are used
        // directly, which saves a squaring and three multiplications. Otherwise, Z1Squared is
        // reused until it ends up holding Y2·Z1³.
        if (Z1IsOne)
        {
            X2Z1Squared = X2.limbs;
            Y2Z1Cubed = Y2.limbs;
        }
        else
        {
            SecP192K1Field.square(Z1.limbs, Z1Squared);
            SecP192K1Field.multiply(Z1Squared, X2.limbs, X2Z1);
            SecP192K1Field.multiply(Z1Squared, Z1.limbs, Z1Squared);
            SecP192K1Field.multiply(Z1Squared, Y2.limbs, Z1Squared);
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
            SecP192K1Field.square(Z2.limbs, Z2Squared);
            SecP192K1Field.multiply(Z2Squared, X1.limbs, X1Z2);
            SecP192K1Field.multiply(Z2Squared, Z2.limbs, Z2Squared);
            SecP192K1Field.multiply(Z2Squared, Y1.limbs, Z2Squared);
            X1Z2Squared = X1Z2;
            Y1Z2Cubed = Z2Squared;
        }

        A = new int[6];
        // A = U1 − U2 and then B = S1 − S2, where U1 = X1·Z2² and S1 = Y1·Z2³. B may overwrite
        // X2Z1 because U2 has just been read for the last time.
        SecP192K1Field.subtract(X1Z2Squared, X2Z1Squared, A);

        B = X2Z1;
        SecP192K1Field.subtract(Y1Z2Cubed, Y2Z1Cubed, B);

        // A = 0 means the two points share an x. If B is also 0, they are the same point, so
        // doubling is used. If B is not 0, b is the negation of this point and the sum is
        // infinity.
        if (Nat192.isZero(A))
        {
            if (Nat192.isZero(B))
            {
                return twice();
            }
            return curve.getInfinity();
        }
        // T1 reuses Z1Squared because S2 is no longer needed. After these steps, T1 = U1·A², C =
        // 2·U1·A² − A³, and the 12-word X1Z2 holds the unreduced 384-bit product S1·(−A³);
        // addBothTo returns the carry word, which reduce32 folds back in.
        final int[] T1 = Z1Squared;
        SecP192K1Field.square(A, T1);
        C = new int[6];
        SecP192K1Field.multiply(T1, A, C);
        SecP192K1Field.multiply(T1, X1Z2Squared, T1);
        SecP192K1Field.negate(C, C);
        Nat192.mul(Y1Z2Cubed, C, X1Z2);
        SecP192K1Field.reduce32(Nat192.addBothTo(T1, T1, C), C);

        // Z2Squared is handed to X3 only after its last read as S1, so the reuse cannot overwrite
        // a value that is still needed.
        final PrimeField192Element X3 = new PrimeField192Element(Z2Squared);
        // X3 = B² − C, which expands to B² − 2·U1·A² + A³.
        SecP192K1Field.square(B, X3.limbs);
        SecP192K1Field.subtract(X3.limbs, C, X3.limbs);

        final PrimeField192Element Y3 = new PrimeField192Element(C);
        // Y3 = B·(U1·A² − X3) − S1·A³. The product with B is added into the wide buffer so that
        // only one final reduction is needed.
        SecP192K1Field.subtract(T1, X3.limbs, Y3.limbs);
        SecP192K1Field.multiplyAddToExt(Y3.limbs, B, X1Z2);
        SecP192K1Field.reduce(X1Z2, Y3.limbs);

        // Z3 = A·Z1·Z2, and each factor that is one is skipped.
        final PrimeField192Element Z3 = new PrimeField192Element(A);
        if (!Z1IsOne)
        {
            SecP192K1Field.multiply(Z3.limbs, Z1.limbs, Z3.limbs);
        }
        if (!Z2IsOne)
        {
            SecP192K1Field.multiply(Z3.limbs, Z2.limbs, Z3.limbs);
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
        PrimeField192Element Y1 = (PrimeField192Element) this.y;
        if (Y1.isZero())
        {
            return curve.getInfinity();
        }
        PrimeField192Element X1 = (PrimeField192Element) this.x;
        PrimeField192Element Z1 = (PrimeField192Element) this.zs[0];

        // The next steps make Y1Squared hold Y², T hold Y⁴ and M hold 3·X². The slope term has no
        // Z factor, which matches the curve coefficient a = 0 of secp192k1.
        int[] Y1Squared = new int[6];
        SecP192K1Field.square(Y1.limbs, Y1Squared);

        int[] T = new int[6];
        SecP192K1Field.square(Y1Squared, T);

        int[] M = new int[6];
        SecP192K1Field.square(X1.limbs, M);
        SecP192K1Field.reduce32(Nat192.addBothTo(M, M, M), M);

        // S = 4·X·Y²: the two-bit shift multiplies by four, and reduce32 folds the word shifted
        // out back into the field.
        SecP192K1Field.multiply(Y1Squared, X1.limbs, Y1Squared);
        SecP192K1Field.reduce32(Nat.shiftUpBits(6, Y1Squared, 2, 0), Y1Squared);

        int[] Sqr16Y1Quad = new int[6];
        // Shifting Y⁴ up by three bits gives 8·Y⁴.
        SecP192K1Field.reduce32(Nat.shiftUpBits(6, T, 3, 0, Sqr16Y1Quad), Sqr16Y1Quad);

        // X3 = M² − 2·S, computed as two subtractions.
        PrimeField192Element xx = new PrimeField192Element(T);
        SecP192K1Field.square(M, xx.limbs);
        SecP192K1Field.subtract(xx.limbs, Y1Squared, xx.limbs);
        SecP192K1Field.subtract(xx.limbs, Y1Squared, xx.limbs);

        // Y3 = M·(S − X3) − 8·Y⁴. M is read here before its array is taken over for Z3.
        PrimeField192Element yy = new PrimeField192Element(Y1Squared);
        SecP192K1Field.subtract(Y1Squared, xx.limbs, yy.limbs);
        SecP192K1Field.multiply(yy.limbs, M, yy.limbs);
        SecP192K1Field.subtract(yy.limbs, Sqr16Y1Quad, yy.limbs);

        PrimeField192Element zz = new PrimeField192Element(M);
        // Z3 = 2·Y·Z, and the multiply is skipped when Z is one.
        SecP192K1Field.twice(Y1.limbs, zz.limbs);

        if (!Z1.isOne())
        {
            SecP192K1Field.multiply(zz.limbs, Z1.limbs, zz.limbs);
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
        // Negating only Y negates the affine y, because y = Y/Z³ and Z is kept; x is unchanged.
        return new ProjectiveCurvePoint2(curve, x, y.negate(), zs);
    }
}
