/*
 * Adds, doubles, triples and negates points on the P-384 curve in Jacobian coordinates (X, Y, Z).
 * Each coordinate is a P384FieldElement of twelve 32-bit words, handled with Bouncy Castle's
 * SecP384R1Field, Nat and Nat384 routines. add and twice build new CurvePoint2 results; threeTimes
 * and twicePlus are made from them. Scratch arrays are reused for later values, and result
 * elements are built over arrays that held intermediate values, so the order of steps matters.
 */
package app.core;

import org.bouncycastle.math.ec.custom.sec.SecP384R1Field;

import org.bouncycastle.math.raw.Nat384;

import org.bouncycastle.math.raw.Nat;

//region CurvePoint2
/**
 * Curve point whose coordinates are 384-bit prime field elements.
 */
final class CurvePoint2 extends ECPoint.ECPointBase {

    CurvePoint2(final ECCurve curve, final FieldElement x, final FieldElement y) {
        super(curve, x, y);
    }

    CurvePoint2(final ECCurve curve, final FieldElement x, final FieldElement y, final FieldElement[] zs) {
        super(curve, x, y, zs);
    }

    /**
     * A point with y = 0 has 2P at infinity, so 3P = P and the point itself is returned.
     */
    @Override
    public final ECPoint threeTimes() {
        if (isInfinity() || this.y.isZero()) {
            return this;
        } else {
            return this.twice().add(this);
        }
    }

    /**
     * Computes 2·this + b. The same object goes to threeTimes, an infinite operand short-cuts, and
     * y = 0 makes 2·this infinite, so the result is b.
     */
    @Override
    public final ECPoint twicePlus(final ECPoint b) {
        if (this == b) {
            return threeTimes();
        } else if (isInfinity()) {
            return b;
        } else if (b.isInfinity()) {
            return twice();
        } else if (this.y.isZero()) {
            return b;
        } else {
            return this.twice().add(b);
        }

    }

    @Override
    public final ECPoint add(final ECPoint b) {

        if (isInfinity()) {
            return b;
        }

        if (b.isInfinity()) {
            return this;
        }

        // Only the same object is doubled here. Equal points held in different objects are caught
        // later, when h and r2 are both zero.
        if (this == b) {
            return twice();
        }

        ECCurve curve = getCurve();

        P384FieldElement X1 = (P384FieldElement) this.x;
        P384FieldElement Y1 = (P384FieldElement) this.y;
        P384FieldElement X2 = (P384FieldElement) b.getRawXCoord();
        P384FieldElement Y2 = (P384FieldElement) b.getRawYCoord();

        P384FieldElement Z1 = (P384FieldElement) this.zs[0];
        P384FieldElement Z2 = (P384FieldElement) b.getZCoord(0);

        int[] tt1 = new int[24];
        int[] t2 = new int[24];
        int[] t3 = new int[12];
        int[] t4 = new int[12];

        // A Z of one skips the scaling that brings the other point onto a common denominator.
        boolean Z1IsOne = Z1.isOne();
        int[] U2, S2;
        if (Z1IsOne) {
            U2 = X2.values;
            S2 = Y2.values;
        } else {
            // U2 = X2·Z1² and S2 = Y2·Z1³; t3 holds Z1² and then Z1³.
            SecP384R1Field.square(Z1.values, t3);
            SecP384R1Field.multiply(t3, X2.values, t2);
            SecP384R1Field.multiply(t3, Z1.values, t3);
            SecP384R1Field.multiply(t3, Y2.values, t3);
            U2 = t2;
            S2 = t3;
        }

        boolean Z2IsOne = Z2.isOne();
        int[] u1, s1;
        if (Z2IsOne) {
            u1 = X1.values;
            s1 = Y1.values;
        } else {
            // u1 = X1·Z2² and s1 = Y1·Z2³.
            SecP384R1Field.square(Z2.values, t4);
            SecP384R1Field.multiply(t4, X1.values, tt1);
            SecP384R1Field.multiply(t4, Z2.values, t4);
            SecP384R1Field.multiply(t4, Y1.values, t4);
            u1 = tt1;
            s1 = t4;
        }

        int[] h = new int[12];
        SecP384R1Field.subtract(u1, U2, h);
        int[] r2 = new int[12];
        SecP384R1Field.subtract(s1, S2, r2);

        // If h = u1 − U2 and r2 = s1 − S2 are both zero, the points are equal and are doubled. If
        // only h is zero, the points are negatives and the sum is infinity.
        if (Nat.isZero(12, h)) {
            if (Nat.isZero(12, r2)) {
                return twice();
            }
            return curve.getInfinity();
        }

        // t3 = h², t = h³, then t3 = u1·h², called V below.
        SecP384R1Field.square(h, t3);

        int[] t = new int[12];
        SecP384R1Field.multiply(t3, h, t);
        SecP384R1Field.multiply(t3, u1, t3);

        // t becomes −h³, and tt1 keeps s1·(−h³) unreduced in 24 words for Y3. addBothTo adds 2V
        // into t with carry c, which reduce32 folds, so t = 2V − h³.
        SecP384R1Field.negate(t, t);
        Nat384.mul(s1, t, tt1);
        int c = Nat.addBothTo(12, t3, t3, t);
        SecP384R1Field.reduce32(c, t);

        // X3 = r² − t = r² + h³ − 2V, written into t4's array, whose old value is no longer
        // needed.
        P384FieldElement X3 = new P384FieldElement(t4);
        SecP384R1Field.square(r2, X3.values);
        int[] x3Values = X3.values;
        SecP384R1Field.subtract(x3Values, t, x3Values);

        // Y3 = (V − X3)·r + s1·(−h³). The product is formed wide and added to tt1, so only one
        // reduction is done.
        P384FieldElement Y3 = new P384FieldElement(t);
        SecP384R1Field.subtract(t3, X3.values, Y3.values);
        Nat384.mul(Y3.values, r2, t2);
        SecP384R1Field.addExt(tt1, t2, tt1);
        SecP384R1Field.reduce(tt1, Y3.values);

        // Z3 = h·Z1·Z2, leaving out any factor that is one.
        P384FieldElement Z3 = new P384FieldElement(h);
        if (!Z1IsOne) {
            int[] z3Values = Z3.values;
            SecP384R1Field.multiply(z3Values, Z1.values, z3Values);
        }

        if (!Z2IsOne) {
            int[] z3Values = Z3.values;
            SecP384R1Field.multiply(z3Values, Z2.values, z3Values);
        }

        FieldElement[] zs = {Z3};

        return new CurvePoint2(curve, X3, Y3, zs);
    }

    @Override
    public final ECPoint twice() {
        if (isInfinity()) {
            return this;
        }

        ECCurve curve = getCurve();

        P384FieldElement Y1 = (P384FieldElement) this.y;
        // y = 0 gives a vertical tangent, so the double is the point at infinity.
        if (Y1.isZero()) {
            return curve.getInfinity();
        }

        P384FieldElement X1 = (P384FieldElement) this.x;
        P384FieldElement Z1 = (P384FieldElement) this.zs[0];

        int[] t1 = new int[12];
        int[] t2 = new int[12];

        int[] y_1_squared = new int[12];
        SecP384R1Field.square(Y1.values, y_1_squared);

        int[] t3 = new int[12];
        SecP384R1Field.square(y_1_squared, t3);

        boolean Z1IsOne = Z1.isOne();

        // t4 is Z1², or Z1 itself when it is one.
        int[] t4 = Z1.values;
        if (!Z1IsOne) {
            SecP384R1Field.square(t4, t2);
            t4 = t2;
        }

        // M = 3(X1 − Z1²)(X1 + Z1²) = 3X1² − 3Z1⁴, which uses the curve coefficient a = −3.
        // addBothTo adds t2 to itself twice to give the factor 3.
        SecP384R1Field.subtract(X1.values, t4, t1);
        SecP384R1Field.add(X1.values, t4, t2);
        SecP384R1Field.multiply(t2, t1, t2);
        SecP384R1Field.reduce32(Nat.addBothTo(12, t2, t2, t2), t2);

        // S = 4·X1·Y1²; the factor 4 is a 2-bit shift, with its carry reduced.
        SecP384R1Field.multiply(y_1_squared, X1.values, y_1_squared);
        SecP384R1Field.reduce32(Nat.shiftUpBits(12, y_1_squared, 2, 0), y_1_squared);

        // t1 = 8·Y1⁴, from a 3-bit shift of t3.
        SecP384R1Field.reduce32(Nat.shiftUpBits(12, t3, 3, 0, t1), t1);

        // X3 = M² − 2S, done by subtracting S twice.
        P384FieldElement X3 = new P384FieldElement(t3);
        SecP384R1Field.square(t2, X3.values);
        int[] x3Values = X3.values;
        SecP384R1Field.subtract(x3Values, y_1_squared, x3Values);
        int[] x3Again = X3.values;
        SecP384R1Field.subtract(x3Again, y_1_squared, x3Again);

        // Y3 = M(S − X3) − 8Y1⁴.
        P384FieldElement Y3 = new P384FieldElement(y_1_squared);
        SecP384R1Field.subtract(y_1_squared, X3.values, Y3.values);
        int[] y3Values = Y3.values;
        SecP384R1Field.multiply(y3Values, t2, y3Values);
        int[] y3Again = Y3.values;
        SecP384R1Field.subtract(y3Again, t1, y3Again);

        // Z3 = 2·Y1·Z1.
        P384FieldElement Z3 = new P384FieldElement(t2);
        SecP384R1Field.twice(Y1.values, Z3.values);
        if (!Z1IsOne) {
            int[] z3Values = Z3.values;
            SecP384R1Field.multiply(z3Values, Z1.values, z3Values);
        }

        FieldElement[] zs = {Z3};
        return new CurvePoint2(curve, X3, Y3, zs);
    }

    @Override
    public final ECPoint negate() {
        // Only y is negated; the same x element and the same zs array are passed to the new point.
        return isInfinity() ? this : new CurvePoint2(this.curve, this.x, this.y.negate(), this.zs);
    }
}
//endregion
