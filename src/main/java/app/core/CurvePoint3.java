package app.core;

import app.core.ECPoint;
import app.core.FieldElement;
import app.core.ECCurve;
import app.core.CurveConstants;

/**
 * Keeps a point as b, c and a one-element d_4 array; every result built here passes either one Z
 * value or no Z array.
 */
final class CurvePoint3 extends ECPoint.ECPointBase {

    // Doubles this point and adds b to the result
    @Override
    public final ECPoint twicePlus(final ECPoint b) {
        if (isInfinity()) return b;
        if (b.isInfinity()) return twice();

        final ECCurve curve = getCurve();

        final FieldElement X1 = this.x;
        if (X1.isZero()) {
            return b;
        }

        final FieldElement X2 = b.getRawXCoord();
        final FieldElement Z2 = b.getZCoord(0);
        // The combined formula below runs only when b's X is nonzero and its Z passes k();
        // otherwise the work is split into twice() followed by i(b).
        if (X2.isZero() || !Z2.isOne()) {
            return twice().add(b);
        }

        final FieldElement Y1 = this.y;
        final FieldElement Z1 = this.zs[0];
        final FieldElement Y2 = b.getRawYCoord();

        final FieldElement X1Sq = X1.square();
        final FieldElement Y1Sq = Y1.square();
        final FieldElement Z1Sq = Z1.square();
        final FieldElement lambda1 = Y1Sq.add(Y1.multiply(Z1));

        final FieldElement X2Sq = Y2.addOne();
        final FieldElement c = X2Sq.multiply(Z1Sq).add(Y1Sq).multiplyPlusProduct(lambda1, X1Sq, Z1Sq);

        final FieldElement lambda2 = X2.multiply(Z1Sq);
        final FieldElement d = lambda2.add(lambda1).square();
        // A zero d gives b.twice() if c is also zero, and curve.getInfinity() otherwise, before any
        // division-free formula is attempted.
        if (d.isZero()) {
            return c.isZero() ? b.twice() : curve.getInfinity();
        }
        // A zero c yields a point built with curve.getB() in the c slot and no Z array.
        if (c.isZero()) {
            return new CurvePoint3(curve, c, curve.getB());
        }

        // The order matters: f reuses d and lambda2's partner Z1Sq, and v reuses f, so e, f, v
        // must be computed in this sequence.
        final FieldElement e = c.square().multiply(lambda2);
        final FieldElement f = c.multiply(d).multiply(Z1Sq);
        final FieldElement v = c.add(d).square().multiplyPlusProduct(lambda1, X2Sq, f);
        return new CurvePoint3(curve, e, v, new FieldElement[]{f});
    }

    // Adds b to this point
    @Override
    public final ECPoint add(final ECPoint b) {
        if (isInfinity()) return b;
        if (b.isInfinity()) return this;

        final ECCurve curve = getCurve();

        final FieldElement X1 = this.x;
        final FieldElement X2 = b.getRawXCoord();
        if (X1.isZero()) {
            return X2.isZero() ? curve.getInfinity() : b.add(this);
        }

        final FieldElement Y1 = this.y;
        final FieldElement Z1 = this.zs[0];
        final FieldElement Y2 = b.getRawYCoord();
        final FieldElement Z2 = b.getZCoord(0);

        // These k() flags let the multiplications by Z1 and Z2 be skipped; the same flags gate
        // uTimesVSq and Z3 below, so they must stay in step.
        final boolean Z1IsOne = Z1.isOne();

        FieldElement U2 = X2, S2 = Y2;
        if (!Z1IsOne) {
            U2 = U2.multiply(Z1);
            S2 = S2.multiply(Z1);
        }

        final boolean Z2IsOne = Z2.isOne();

        FieldElement U1 = X1, S1 = Y1;
        if (!Z2IsOne) {
            U1 = U1.multiply(Z2);
            S1 = S1.multiply(Z2);
        }

        final FieldElement u = S1.add(S2);
        final FieldElement v = U1.add(U2);

        // Equal U values: if the S values also match, the result is the doubling twice(), otherwise
        // curve.getInfinity().
        if (v.isZero()) {
            return u.isZero() ? twice() : curve.getInfinity();
        }

        FieldElement X3, Y3, Z3;
        // With X2 zero the sum goes through normalize() of this point and its w() and v() values, and Z3
        // comes from CurveConstants.ONE instead of the products below.
        if (X2.isZero()) {
            final ECPoint p = normalize();
            final FieldElement pX = p.getXCoord();
            final FieldElement pY = p.getYCoord();
            final FieldElement tt1 = pY.add(Y2).divide(pX);

            X3 = tt1.square().add(tt1).add(pX);
            if (X3.isZero()) {
                return new CurvePoint3(curve, X3, curve.getB());
            }

            Y3 = tt1.multiply(pX.add(X3)).add(X3).add(pY).divide(X3).add(X3);
            Z3 = curve.fromBigInteger(CurveConstants.ONE);
        } else {
            final FieldElement vSq = v.square();
            final FieldElement uTimesU1 = u.multiply(U1);
            final FieldElement uTimesU2 = u.multiply(U2);
            X3 = uTimesU1.multiply(uTimesU2);

            if (X3.isZero()) {
                return new CurvePoint3(curve, X3, curve.getB());
            }

            FieldElement uTimesVSq = u.multiply(vSq);
            if (!Z2IsOne) {
                uTimesVSq = uTimesVSq.multiply(Z2);
            }
            Y3 = uTimesU2.add(vSq).squarePlusProduct(uTimesVSq, Y1.add(Z1));
            Z3 = !Z1IsOne ? uTimesVSq.multiply(Z1) : uTimesVSq;
        }

        return new CurvePoint3(curve, X3, Y3, new FieldElement[]{Z3});
    }

    // Doubles this point
    @Override
    public final ECPoint twice() {
        if (isInfinity()) return this;

        final ECCurve curve = getCurve();

        final FieldElement X1 = this.x;
        if (X1.isZero()) return curve.getInfinity();

        final FieldElement Y1 = this.y;
        final FieldElement Z1 = this.zs[0];

        final boolean Z1IsOne = Z1.isOne();
        // When Z1 passes k(), Z1Sq, M4T and tax2 all reuse Z1 or T directly, saving a squaring and
        // a multiplication each.
        final FieldElement Z1Sq = Z1IsOne ? Z1 : Z1.square();
        final FieldElement T = Z1IsOne ? Y1.square().add(Y1) : Y1.add(Z1).multiply(Y1);

        // A zero T returns a point with curve.getB() in the c slot and no Z array.
        if (T.isZero()) {
            return new CurvePoint3(curve, T, curve.getB());
        }

        final FieldElement M = T.square();
        final FieldElement M4T = Z1IsOne ? T : T.multiply(Z1Sq);
        final FieldElement S = Y1.add(X1).square();
        final FieldElement tax2 = !Z1IsOne ? Z1Sq.square() : Z1;
        final FieldElement X3 = S.add(T).add(Z1Sq).multiply(S).add(tax2).add(M).add(M4T);
        return new CurvePoint3(curve, M, X3, new FieldElement[]{M4T});
    }

    // Negates this point
    @Override
    public final ECPoint negate() {
        if (isInfinity()) return this;

        final FieldElement X1 = this.x;
        if (X1.isZero()) return this;

        final FieldElement Y1 = this.y;
        final FieldElement Z1 = this.zs[0];
        // Negation keeps X1 and Z1 and replaces only Y1 with Y1.add(Z1); the new array holds the
        // same Z1 object.
        return new CurvePoint3(this.curve, X1, Y1.add(Z1), new FieldElement[]{Z1});
    }

    // Affine y coordinate recovered from the stored lambda coordinate
    @Override
    public final FieldElement getYCoord() {
        final FieldElement x = this.x;
        final FieldElement y = this.y;
        // At isInfinity() or a zero x the stored c is returned unchanged, with no conversion.
        if (isInfinity() || x.isZero()) {
            return y;
        }

        FieldElement y2z = y.add(x).multiply(x);
        final FieldElement z = this.zs[0];
        // The final f(z) step is skipped when z passes k().
        if (!z.isOne()) {
            y2z = y2z.divide(z);
        }
        return y2z;
    }

    CurvePoint3(final ECCurve curve, final FieldElement x, final FieldElement y) {
        super(curve, x, y);
    }

    CurvePoint3(final ECCurve curve, final FieldElement x, final FieldElement y, final FieldElement[] zs) {
        super(curve, x, y, zs);
    }

}
