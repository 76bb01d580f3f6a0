package app.core;

/**
 * Field values are 5-int limb arrays. The add formulas scale x by Z² and y by Z³, with Z held in
 * zs[0].
 */
final class Fp160Point extends ECPoint.AbstractFp {
    Fp160Point(ECCurve curve, FieldElement x, FieldElement y) {
        super(curve, x, y);
    }

    Fp160Point(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs) {
        super(curve, x, y, zs);
    }

    public final ECPoint threeTimes() {
        // With y zero, twice gives infinity, so three times the point is the point itself.
        if (this.isInfinity() || this.y.isZero())
            return this;

        return this.twice().add(this);
    }

    public final ECPoint twicePlus(ECPoint b) {
        if (this == b)
            return this.threeTimes();
        if (this.isInfinity())
            return b;
        if (b.isInfinity())
            return this.twice();
        // With y zero, twice is infinity, leaving only b.
        if (this.y.isZero())
            return b;

        // NOTE: Be careful about recursions between twice and add
        return this.twice().add(b);
    }

    public final ECPoint add(ECPoint b) {
        if (this.isInfinity())
            return b;
        if (b.isInfinity())
            return this;
        if (this == b)
            return this.twice();

        ECCurve curve = this.getCurve();

        Fp160FieldElement X1 = (Fp160FieldElement) this.x, Y1 = (Fp160FieldElement) this.y;
        Fp160FieldElement X2 = (Fp160FieldElement) b.getRawXCoord(), Y2 = (Fp160FieldElement) b.getRawYCoord();
        Fp160FieldElement Z1 = (Fp160FieldElement) this.zs[0];
        Fp160FieldElement Z2 = (Fp160FieldElement) b.getZCoord(0);

        int[] t1 = new int[10];

        int[] u1 = new int[5], v1 = new int[5], v2 = new int[5];

        // When Z1 is one, X2 and Y2 are used directly. Otherwise X2·Z1² and Y2·Z1³ go into u1 and
        // v1.
        boolean Z1IsOne = Z1.isOne();
        int[] X2B_Z1;
        int[] Y2B_Z1;
        if (Z1IsOne) {
            X2B_Z1 = X2.limbs;
            Y2B_Z1 = Y2.limbs;
        } else {
            X2B_Z1 = u1;
            Y2B_Z1 = v1;
            Fp160Field.square(Z1.limbs, Y2B_Z1);
            Fp160Field.multiply(Y2B_Z1, X2.limbs, X2B_Z1);
            Fp160Field.multiply(Y2B_Z1, Z1.limbs, Y2B_Z1);
            Fp160Field.multiply(Y2B_Z1, Y2.limbs, Y2B_Z1);
        }

        boolean Z2IsOne = Z2.isOne();
        int[] X1B_Z2;
        int[] Y1B_Z2;
        if (Z2IsOne) {
            X1B_Z2 = X1.limbs;
            Y1B_Z2 = Y1.limbs;
        } else {
            X1B_Z2 = t1;
            Y1B_Z2 = v2;
            Fp160Field.square(Z2.limbs, Y1B_Z2);
            Fp160Field.multiply(Y1B_Z2, X1.limbs, X1B_Z2);
            Fp160Field.multiply(Y1B_Z2, Z2.limbs, Y1B_Z2);
            Fp160Field.multiply(Y1B_Z2, Y1.limbs, Y1B_Z2);
        }

        // A must be taken before B reuses u1, which may still hold X2·Z1².
        int[] A = new int[5];
        Fp160Field.subtract(X1B_Z2, X2B_Z1, A);
        int[] B = u1;
        Fp160Field.subtract(Y1B_Z2, Y2B_Z1, B);

        // Equal x with equal y is the same point, so double. Equal x with different y gives
        // infinity.
        if (Int160.isZero(A)) {
            if (Int160.isZero(B))
                return this.twice();

            return curve.getInfinity();
        }

        Fp160FieldElement X3, Y3, Z3;

        int[] C = v1;
        Fp160Field.square(A, C);

        int[] D = new int[5];
        Fp160Field.multiply(C, A, D);

        int[] E = C;
        Fp160Field.multiply(C, X1B_Z2, E);

        // D holds −A³, so it serves both F and the later 2E − A³.
        Fp160Field.negate(D, D);

        // F reuses t1 only after E has read X1·Z2². t1 has 10 ints to hold this unreduced
        // double-width product.
        int[] F = t1;
        Int160.multiply(Y1B_Z2, D, F);

        Fp160Field.reduce32(Int160.addBothTo(E, E, D), D);
        X3 = new Fp160FieldElement(v2);
        Fp160Field.square(B, X3.limbs);
        Fp160Field.subtract(X3.limbs, D, X3.limbs);
        Y3 = new Fp160FieldElement(D);
        Fp160Field.subtract(E, X3.limbs, Y3.limbs);

        // Adds B·(E − X3) to F at double width, then reduces once.
        Fp160Field.multiplyAddToExt(Y3.limbs, B, F);
        Fp160Field.reduce(F, Y3.limbs);
        Z3 = new Fp160FieldElement(A);
        if (!Z1IsOne)
            Fp160Field.multiply(Z3.limbs, Z1.limbs, Z3.limbs);
        if (!Z2IsOne)
            Fp160Field.multiply(Z3.limbs, Z2.limbs, Z3.limbs);

        FieldElement[] zs = new FieldElement[] {Z3};

        return new Fp160Point(curve, X3, Y3, zs);
    }

    public final ECPoint twice() {
        if (this.isInfinity())
            return this;

        ECCurve curve = this.getCurve();

        Fp160FieldElement Y1 = (Fp160FieldElement) this.y;
        if (Y1.isZero())
            return curve.getInfinity();

        Fp160FieldElement X1 = (Fp160FieldElement) this.x, Z1 = (Fp160FieldElement) this.zs[0];

        int[] t1 = new int[5];
        int[] t2 = new int[5];
        int[] Y1Squared = new int[5];
        Fp160Field.square(Y1.limbs, Y1Squared);
        int[] T1 = new int[5];
        Fp160Field.square(Y1Squared, T1);

        boolean Z1IsOne = Z1.isOne();
        int[] Z1Squared;
        if (Z1IsOne) {
            Z1Squared = Z1.limbs;
        } else {
            Z1Squared = t2;
            Fp160Field.square(Z1.limbs, Z1Squared);
        }

        // M = 3(X1 − Z1²)(X1 + Z1²) = 3X1² − 3Z1⁴. This is the slope numerator only when the curve
        // coefficient a is −3.
        Fp160Field.subtract(X1.limbs, Z1Squared, t1);
        int[] M = t2;
        Fp160Field.add(X1.limbs, Z1Squared, M);
        Fp160Field.multiply(M, t1, M);
        Fp160Field.reduce32(Int160.addBothTo(M, M, M), M);

        int[] S = Y1Squared;
        Fp160Field.multiply(Y1Squared, X1.limbs, S);
        Fp160Field.reduce32(ArrayUtil.shiftUpBit(5, S, 0), S);

        int[] t3 = t1;
        Fp160Field.reduce32(ArrayUtil.shiftUpBitTo(5, T1, 0, t3), t3);

        Fp160FieldElement X3 = new Fp160FieldElement(T1);
        Fp160Field.square(M, X3.limbs);
        Fp160Field.subtract(X3.limbs, S, X3.limbs);
        Fp160Field.subtract(X3.limbs, S, X3.limbs);

        Fp160FieldElement Y3 = new Fp160FieldElement(S);
        Fp160Field.subtract(S, X3.limbs, Y3.limbs);
        Fp160Field.multiply(Y3.limbs, M, Y3.limbs);
        Fp160Field.subtract(Y3.limbs, t3, Y3.limbs);

        Fp160FieldElement Z3 = new Fp160FieldElement(M);
        Fp160Field.twice(Y1.limbs, Z3.limbs);
        if (!Z1IsOne)
            Fp160Field.multiply(Z3.limbs, Z1.limbs, Z3.limbs);

        FieldElement[] zs = new FieldElement[] {Z3};

        return new Fp160Point(curve, X3, Y3, zs);
    }

    public final ECPoint negate() {
        if (this.isInfinity())
            return this;

        // Shares x and zs with this point; only y is new.
        return new Fp160Point(this.curve, this.x, this.y.negate(), this.zs);
    }
}
