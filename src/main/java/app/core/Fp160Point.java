/*
 * Adds, doubles and negates points on a 160-bit prime-field curve in Jacobian coordinates (x =
 * X/Z², y = Y/Z³), with SecP160R1FieldElement values held as five-int limb arrays. threeTimes and
 * twicePlus are built from twice and add. Those two do the arithmetic on raw limbs, reuse
 * temporary arrays, and skip multiplications when a Z coordinate is one.
 */
package app.core;

import org.bouncycastle.math.ec.custom.sec.SecP160R1Field;

import org.bouncycastle.math.raw.Nat;

import org.bouncycastle.math.raw.Nat160;

final class Fp160Point extends ECPoint.ECPointBase {
    Fp160Point(ECCurve curve, FieldElement x, FieldElement y) {
        super(curve, x, y);
    }

    Fp160Point(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs) {
        super(curve, x, y, zs);
    }

    public final ECPoint threeTimes() {
        // Infinity stays infinity, and a point with y = 0 has order two, so 3P = P.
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
        // With y = 0, doubling gives infinity, so 2P + b is just b.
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

        SecP160R1FieldElement X1 = (SecP160R1FieldElement) this.x, Y1 = (SecP160R1FieldElement) this.y;
        SecP160R1FieldElement X2 = (SecP160R1FieldElement) b.getRawXCoord(), Y2 = (SecP160R1FieldElement) b.getRawYCoord();
        SecP160R1FieldElement Z1 = (SecP160R1FieldElement) this.zs[0];
        SecP160R1FieldElement Z2 = (SecP160R1FieldElement) b.getZCoord(0);

        int[] t1 = new int[10];

        int[] u1 = new int[5], v1 = new int[5], v2 = new int[5];

        // Brings both points to a common denominator: U2 = X2·Z1² and S2 = Y2·Z1³ here, and U1 =
        // X1·Z2² and S1 = Y1·Z2³ below. A Z equal to one skips these products.
        boolean Z1IsOne = Z1.isOne();
        int[] X2B_Z1;
        int[] Y2B_Z1;
        if (Z1IsOne) {
            X2B_Z1 = X2.f;
            Y2B_Z1 = Y2.f;
        } else {
            X2B_Z1 = u1;
            Y2B_Z1 = v1;
            SecP160R1Field.square(Z1.f, Y2B_Z1);
            SecP160R1Field.multiply(Y2B_Z1, X2.f, X2B_Z1);
            SecP160R1Field.multiply(Y2B_Z1, Z1.f, Y2B_Z1);
            SecP160R1Field.multiply(Y2B_Z1, Y2.f, Y2B_Z1);
        }

        boolean Z2IsOne = Z2.isOne();
        int[] X1B_Z2;
        int[] Y1B_Z2;
        if (Z2IsOne) {
            X1B_Z2 = X1.f;
            Y1B_Z2 = Y1.f;
        } else {
            X1B_Z2 = t1;
            Y1B_Z2 = v2;
            SecP160R1Field.square(Z2.f, Y1B_Z2);
            SecP160R1Field.multiply(Y1B_Z2, X1.f, X1B_Z2);
            SecP160R1Field.multiply(Y1B_Z2, Z2.f, Y1B_Z2);
            SecP160R1Field.multiply(Y1B_Z2, Y1.f, Y1B_Z2);
        }

        // A = U1 − U2 and B = S1 − S2; B overwrites u1 only after A has consumed U2.
        int[] A = new int[5];
        SecP160R1Field.subtract(X1B_Z2, X2B_Z1, A);
        int[] B = u1;
        SecP160R1Field.subtract(Y1B_Z2, Y2B_Z1, B);

        // Equal x with equal y is the same point, so it is doubled; equal x with different y means
        // the points are negatives, so the sum is infinity.
        if (Nat160.isZero(A)) {
            if (Nat160.isZero(B))
                return this.twice();

            return curve.getInfinity();
        }

        SecP160R1FieldElement X3, Y3, Z3;

        int[] C = v1;
        SecP160R1Field.square(A, C);

        int[] D = new int[5];
        SecP160R1Field.multiply(C, A, D);

        int[] E = C;
        SecP160R1Field.multiply(C, X1B_Z2, E);

        // D now holds −A³, so F = S1·(−A³) as a double-width product, which is why t1 has ten
        // ints.
        SecP160R1Field.negate(D, D);

        int[] F = t1;
        Nat160.mul(Y1B_Z2, D, F);

        // F must be formed before this line, because X3 reuses v2, which held S1 when Z2 is not
        // one. D becomes 2E − A³ with E = U1·A², so X3 = B² − A³ − 2U1·A².
        SecP160R1Field.reduce32(Nat160.addBothTo(E, E, D), D);
        X3 = new SecP160R1FieldElement(v2);
        SecP160R1Field.square(B, X3.f);
        SecP160R1Field.subtract(X3.f, D, X3.f);
        Y3 = new SecP160R1FieldElement(D);
        SecP160R1Field.subtract(E, X3.f, Y3.f);

        // Y3 = B·(E − X3) − S1·A³ is accumulated in the wide F and reduced once; Z3 = A·Z1·Z2.
        SecP160R1Field.multiplyAddToExt(Y3.f, B, F);
        SecP160R1Field.reduce(F, Y3.f);
        Z3 = new SecP160R1FieldElement(A);
        if (!Z1IsOne)
            SecP160R1Field.multiply(Z3.f, Z1.f, Z3.f);
        if (!Z2IsOne)
            SecP160R1Field.multiply(Z3.f, Z2.f, Z3.f);

        FieldElement[] zs = new FieldElement[] {Z3};

        return new Fp160Point(curve, X3, Y3, zs);
    }

    public final ECPoint twice() {
        if (this.isInfinity())
            return this;

        ECCurve curve = this.getCurve();

        SecP160R1FieldElement Y1 = (SecP160R1FieldElement) this.y;
        if (Y1.isZero())
            return curve.getInfinity();

        SecP160R1FieldElement X1 = (SecP160R1FieldElement) this.x, Z1 = (SecP160R1FieldElement) this.zs[0];

        int[] t1 = new int[5];
        int[] t2 = new int[5];
        int[] Y1Squared = new int[5];
        SecP160R1Field.square(Y1.f, Y1Squared);
        int[] T1 = new int[5];
        SecP160R1Field.square(Y1Squared, T1);

        boolean Z1IsOne = Z1.isOne();
        int[] Z1Squared;
        if (Z1IsOne) {
            Z1Squared = Z1.f;
        } else {
            Z1Squared = t2;
            SecP160R1Field.square(Z1.f, Z1Squared);
        }

        // M = 3(X1 − Z1²)(X1 + Z1²) = 3X1² − 3Z1⁴, the slope numerator for a curve with a = −3.
        SecP160R1Field.subtract(X1.f, Z1Squared, t1);
        int[] M = t2;
        SecP160R1Field.add(X1.f, Z1Squared, M);
        SecP160R1Field.multiply(M, t1, M);
        SecP160R1Field.reduce32(Nat160.addBothTo(M, M, M), M);

        int[] S = Y1Squared;
        SecP160R1Field.multiply(Y1Squared, X1.f, S);
        // S = 4·X1·Y1² by a two-bit shift and t3 = 8·Y1⁴ by a three-bit shift; reduce32 folds the
        // carried-out word back into the field.
        SecP160R1Field.reduce32(Nat.shiftUpBits(5, S, 2, 0), S);

        int[] t3 = t1;
        SecP160R1Field.reduce32(Nat.shiftUpBits(5, T1, 3, 0, t3), t3);

        SecP160R1FieldElement X3 = new SecP160R1FieldElement(T1);
        // X3 = M² − 2S, Y3 = M(S − X3) − 8Y1⁴ and Z3 = 2·Y1·Z1.
        SecP160R1Field.square(M, X3.f);
        SecP160R1Field.subtract(X3.f, S, X3.f);
        SecP160R1Field.subtract(X3.f, S, X3.f);

        SecP160R1FieldElement Y3 = new SecP160R1FieldElement(S);
        SecP160R1Field.subtract(S, X3.f, Y3.f);
        SecP160R1Field.multiply(Y3.f, M, Y3.f);
        SecP160R1Field.subtract(Y3.f, t3, Y3.f);

        SecP160R1FieldElement Z3 = new SecP160R1FieldElement(M);
        SecP160R1Field.twice(Y1.f, Z3.f);
        if (!Z1IsOne)
            SecP160R1Field.multiply(Z3.f, Z1.f, Z3.f);

        FieldElement[] zs = new FieldElement[] {Z3};

        return new Fp160Point(curve, X3, Y3, zs);
    }

    public final ECPoint negate() {
        if (this.isInfinity())
            return this;

        // Only y is replaced; the new point shares x and the zs array with this one.
        return new Fp160Point(this.curve, this.x, this.y.negate(), this.zs);
    }
}
