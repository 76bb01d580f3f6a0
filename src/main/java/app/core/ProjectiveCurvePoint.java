/*
 * Point arithmetic for a projective point whose coordinates are SecP224R1FieldElement values
 * stored as 7-int word arrays, with its single Z coordinate in zs[0]. threeTimes and twicePlus
 * handle infinity and zero-y cases, then reduce to twice and add. add and twice do word-level
 * field arithmetic through IntFieldOps, Nat224 and Nat on local scratch arrays. Each of them
 * returns either an existing point or a new ProjectiveCurvePoint built around those arrays.
 */
package app.core;

import org.bouncycastle.math.raw.Nat;

import org.bouncycastle.math.raw.Nat224;

/**
 * Projective point on a curve whose coordinates are 7-word {@link SecP224R1FieldElement} values.
 */
final class ProjectiveCurvePoint extends ECPoint.ECPointBase {

    ProjectiveCurvePoint(ECCurve curve, FieldElement x, FieldElement y) {
        super(curve, x, y);
    }

    ProjectiveCurvePoint(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs) {
        super(curve, x, y, zs);
    }

    /**
     * Returns three times this point, or this point itself if it is at infinity
     * or its y-coordinate is zero.
     */
    @Override
    public ECPoint threeTimes() {
        if (isInfinity() || y.isZero()) {
            return this;
        }
        return twice().add(this);
    }

    /**
     * Returns twice this point plus {@code b}.
     */
    @Override
    public ECPoint twicePlus(ECPoint b) {
        // Only reference identity is checked here: the same object means 2b + b, so the call is
        // routed through threeTimes.
        if (this == b) {
            return threeTimes();
        }
        if (isInfinity()) {
            return b;
        }
        if (b.isInfinity()) {
            return twice();
        }
        // With a zero y the doubling of this point is skipped entirely and b comes back unchanged.
        if (y.isZero()) {
            return b;
        }
        return twice().add(b);
    }

    /**
     * Returns the sum of this point and {@code b}.
     */
    @Override
    public ECPoint add(ECPoint b) {
        if (isInfinity()) {
            return b;
        }
        if (b.isInfinity()) {
            return this;
        }
        // A different object with equal coordinates is not caught here; it takes the general path
        // below and relies on the zero checks there.
        if (this == b) {
            return twice();
        }

        ECCurve curve = getCurve();
        // These casts require both points to carry SecP224R1FieldElement coordinates; any other
        // element type fails with a ClassCastException.
        SecP224R1FieldElement X1 = (SecP224R1FieldElement) x, Y1 = (SecP224R1FieldElement) y;
        SecP224R1FieldElement X2 = (SecP224R1FieldElement) b.getXCoord(), Y2 = (SecP224R1FieldElement) b.getYCoord();
        SecP224R1FieldElement Z1 = (SecP224R1FieldElement) zs[0];
        SecP224R1FieldElement Z2 = (SecP224R1FieldElement) b.getZCoord(0);

        // t1 has 14 words so it can hold a double-width result, such as the Nat224.mul product
        // further down; the other scratch arrays hold 7-word field values.
        int[] t1 = new int[14];
        int[] t2 = new int[7];
        int[] t3 = new int[7];
        int[] t4 = new int[7];

        // When Z1 is one, X2 and Y2 are used directly as U2 and S2 and the scaling step is
        // skipped; otherwise U2 and S2 are redirected to the scratch arrays t2 and t3.
        boolean Z1IsOne = Z1.isOne();
        int[] U2 = X2.values, S2 = Y2.values;
        if (!Z1IsOne) {
            S2 = t3;
            IntFieldOps.squareWide(Z1.values, S2);
            IntFieldOps.multiplyReduce(S2, X2.values, t2);

            U2 = t2;
            IntFieldOps.multiplyReduce(S2, Z1.values, S2);
            IntFieldOps.multiplyReduce(S2, Y2.values, S2);
        }


        boolean Z2IsOne = Z2.isOne();
        int[] U1 = X1.values, S1 = Y1.values;
        // Mirror of the Z1 step: X1 and Y1 are scaled by Z2 into t1 and t4 only when Z2 is not
        // one.
        if (!Z2IsOne) {
            S1 = t4;
            IntFieldOps.squareWide(Z2.values, S1);
            IntFieldOps.multiplyReduce(S1, X1.values, t1);
            U1 = t1;
            IntFieldOps.multiplyReduce(S1, Z2.values, S1);
            IntFieldOps.multiplyReduce(S1, Y1.values, S1);
        }

        int[] t5 = new int[7];
        IntFieldOps.multiplyWide(U1, U2, t5);
        IntFieldOps.multiplyWide(S1, S2, t2);
        // A zero t5 ends the addition early: it becomes a doubling when t2 is also zero, and
        // otherwise the curve's point at infinity.
        if (Nat224.isZero(t5)) {
            if (Nat224.isZero(t2)) {
                return twice();
            }
            return curve.getInfinity();
        }

        IntFieldOps.squareWide(t5, t3);
        int[] t6 = new int[7];
        IntFieldOps.multiplyReduce(t3, t5, t6);
        IntFieldOps.multiplyReduce(t3, U1, t3);

        IntFieldOps.invert(t6, t6);
        Nat224.mul(S1, t6, t1);
        IntFieldOps.subtractSmall(Nat224.addBothTo(t3, t3, t6), t6);

        SecP224R1FieldElement X3 = new SecP224R1FieldElement(t4);
        IntFieldOps.squareWide(t2, X3.values);
        IntFieldOps.multiplyWide(X3.values, t6, X3.values);

        SecP224R1FieldElement Y3 = new SecP224R1FieldElement(t6);
        IntFieldOps.multiplyWide(t3, X3.values, Y3.values);
        IntFieldOps.multiply(Y3.values, t2, t1);
        IntFieldOps.reduceWide(t1, Y3.values);

        // Z3 starts from t5 and is multiplied once for each input Z that is not one. When both Z
        // values are one, Z3 is just t5.
        SecP224R1FieldElement Z3 = new SecP224R1FieldElement(t5);
        if (!Z1IsOne) {
            IntFieldOps.multiplyReduce(Z3.values, Z1.values, Z3.values);
        }
        if (!Z2IsOne) {
            IntFieldOps.multiplyReduce(Z3.values, Z2.values, Z3.values);
        }

        FieldElement[] zs = {Z3};

        return new ProjectiveCurvePoint(curve, X3, Y3, zs);
    }

    @Override
    public ECPoint twice() {
        if (isInfinity()) {
            return this;
        }

        ECCurve curve = getCurve();

        SecP224R1FieldElement Y1 = (SecP224R1FieldElement) y;
        // A point with zero y doubles to the curve's point at infinity, not to a new point.
        if (Y1.isZero()) {
            return curve.getInfinity();
        }

        SecP224R1FieldElement X1 = (SecP224R1FieldElement) x;
        SecP224R1FieldElement Z1 = (SecP224R1FieldElement) zs[0];

        int[] t1 = new int[7];
        int[] t2 = new int[7];
        int[] t3 = new int[7];

        IntFieldOps.squareWide(Y1.values, t3);

        int[] t4 = new int[7];
        IntFieldOps.squareWide(t3, t4);

        boolean Z1IsOne = Z1.isOne();

        // t5 aliases Z1.values when Z1 is one, and the scratch array t2 otherwise.
        int[] t5 = Z1.values;
        if (!Z1IsOne) {
            t5 = t2;
            IntFieldOps.squareWide(Z1.values, t2);
        }

        IntFieldOps.multiplyWide(X1.values, t5, t1);

        IntFieldOps.subtract(X1.values, t5, t2);
        IntFieldOps.multiplyReduce(t2, t1, t2);
        IntFieldOps.subtractSmall(Nat224.addBothTo(t2, t2, t2), t2);

        IntFieldOps.multiplyReduce(t3, X1.values, t3);
        // Nat.shiftUpBits shifts a 7-word value left by the given number of bits and returns the
        // bits pushed past the top word, which subtractSmall then takes in. A shift of 2
        // multiplies by 4, and the shift of 3 on the next line multiplies t4 by 8, writing the
        // result into t1.
        IntFieldOps.subtractSmall(Nat.shiftUpBits(7, t3, 2, 0), t3);
        IntFieldOps.subtractSmall(Nat.shiftUpBits(7, t4, 3, 0, t1), t1);

        SecP224R1FieldElement X3 = new SecP224R1FieldElement(t4);
        IntFieldOps.squareWide(t2, X3.values);
        IntFieldOps.multiplyWide(X3.values, t3, X3.values);
        IntFieldOps.multiplyWide(X3.values, t3, X3.values);

        SecP224R1FieldElement Y3 = new SecP224R1FieldElement(t3);
        IntFieldOps.multiplyWide(t3, X3.values, Y3.values);
        IntFieldOps.multiplyReduce(Y3.values, t2, Y3.values);
        IntFieldOps.multiplyWide(Y3.values, t1, Y3.values);

        SecP224R1FieldElement Z3 = new SecP224R1FieldElement(t2);
        IntFieldOps.square(Y1.values, Z3.values);

        if (!Z1IsOne) {
            IntFieldOps.multiplyReduce(Z3.values, Z1.values, Z3.values);
        }

        FieldElement[] zOut = {Z3};
        return new ProjectiveCurvePoint(curve, X3, Y3, zOut);
    }

    @Override
    public ECPoint negate() {
        if (isInfinity()) {
            return this;
        }
        // Only y is negated. x and the zs array are passed by reference, so the new point shares
        // them with this one.
        return new ProjectiveCurvePoint(curve, x, y.negate(), zs);
    }
}
