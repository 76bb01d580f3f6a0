/*
 * Implements doubling, addition, the combined 2·P+Q step, negation and affine y recovery for
 * points stored as x, a y value the code calls L, and a single z held in zs[0]. Every operation
 * handles infinity first and then treats a point whose x is zero as a special case. Results whose
 * x would be zero are built with y set to the square root of the curve's b. Where a z equals one,
 * the multiplications by it are skipped. Each result is a new JacobianPoint, so the operands are
 * left unchanged.
 */
package app.core;

final class JacobianPoint extends ECPoint.ECPointBase {

    JacobianPoint(ECCurve curve, FieldElement x, FieldElement y) {
        super(curve, x, y);
    }

    JacobianPoint(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs){
        super(curve, x, y, zs);
    }

    @Override
    public final ECPoint twicePlus(ECPoint b) {
        if (this.isInfinity()) {
            return b;
        }
        if (b.isInfinity()) {
            return twice();
        }

        ECCurve curve = this.getCurve();

        FieldElement X1 = this.x;
        // twice() of a zero-x point is infinity, so the sum is just b.
        if (X1.isZero()) {
            return b;
        }

        FieldElement X2 = b.getXCoord(), Z2 = b.getZCoord(0);
        if (X2.isZero() || !Z2.isOne()) {
            return twice().add(b);
        }

        FieldElement L1 = this.y, Z1 = this.zs[0];
        FieldElement L2 = b.getRawYCoord();

        FieldElement X1Squared = X1.square();
        FieldElement L1Squared = L1.square();
        FieldElement Z1Squared = Z1.square();
        FieldElement L1Z1 = L1.multiply(Z1);

        FieldElement T = Z1Squared.add(L1Squared).add(L1Z1);
        FieldElement A = L2.multiply(Z1Squared).add(L1Squared).multiplyPlusProduct(T, X1Squared, Z1Squared);
        FieldElement X2Z1Squared = X2.multiply(Z1Squared);
        FieldElement B = X2Z1Squared.add(T).square();

        // A zero B is settled before the general formulas: if A is also zero the result is
        // b.twice(), otherwise it is infinity.
        if (B.isZero()) {
            if (A.isZero()) {
                return b.twice();
            }
            return curve.getInfinity();
        }

        // A zero A yields the zero-x point, with y taken as the square root of the curve's b.
        if (A.isZero()) {
            return new JacobianPoint(curve, A, curve.getB().sqrt());
        }

        // In the general case Z3 combines A, B and Z1 squared, and X3 and L3 are scaled to match
        // it.
        FieldElement X3 = A.square().multiply(X2Z1Squared);
        FieldElement Z3 = A.multiply(B).multiply(Z1Squared);
        FieldElement L3 = A.add(B).square().multiplyPlusProduct(T, L2.addOne(), Z3);

        return new JacobianPoint(curve, X3, L3, new FieldElement[]{ Z3 });
    }

    @Override
    public final ECPoint add(ECPoint b) {
        if (this.isInfinity()) {
            return b;
        }
        if (b.isInfinity()) {
            return this;
        }

        ECCurve curve = this.getCurve();

        FieldElement X1 = this.x;
        FieldElement X2 = b.getXCoord();

        // With this x zero, the call is reversed to b.add(this) so that the zero-x operand arrives
        // as b and reaches the X2-zero branch below; two zero-x points add to infinity.
        if (X1.isZero()) {
            if (X2.isZero()) {
                return curve.getInfinity();
            }
            return b.add(this);
        }

        FieldElement L1 = this.y, Z1 = this.zs[0];
        FieldElement L2 = b.getRawYCoord(), Z2 = b.getZCoord(0);

        boolean Z1IsOne = Z1.isOne();
        FieldElement U2 = X2, S2 = L2;
        if (!Z1IsOne) {
            U2 = U2.multiply(Z1);
            S2 = S2.multiply(Z1);
        }

        boolean Z2IsOne = Z2.isOne();
        FieldElement U1 = X1, S1 = L1;
        if (!Z2IsOne) {
            U1 = U1.multiply(Z2);
            S1 = S1.multiply(Z2);
        }

        FieldElement A = S1.add(S2);
        FieldElement B = U1.add(U2);

        // A zero B is handled before the formulas: if A is also zero the result is twice(),
        // otherwise it is infinity.
        if (B.isZero()) {
            if (A.isZero()) {
                return twice();
            }
            return curve.getInfinity();
        }

        FieldElement X3, L3, Z3;

        // Here b has x zero, so the result is computed from this point's normalized x and y,
        // dividing by px, and is given a z of one from CurveConstants.ONE.
        if (X2.isZero()) {
            // work from the normalized form of this point
            ECPoint p = this.normalize();
            FieldElement px = p.getAffineXCoord();
            FieldElement py = p.getYCoord();

            FieldElement L = py.add(L2).divide(px);
            X3 = L.square().add(L).add(px).addOne();
            // A zero X3 is returned as the special point before X3 is used as a divisor in the L3
            // line below.
            if (X3.isZero()) {
                return new JacobianPoint(curve, X3, curve.getB().sqrt());
            }
            L3 = L.multiply(px.add(X3)).add(X3).add(py).divide(X3).add(X3);
            Z3 = curve.fromBigInteger(CurveConstants.ONE);
        } else {
            // B is squared once here and reused through ABZ2, which becomes Z3 after the optional
            // Z2 and Z1 factors.
            B = B.square();

            FieldElement AU1 = A.multiply(U1);
            FieldElement AU2 = A.multiply(U2);

            X3 = AU1.multiply(AU2);
            if (X3.isZero()) {
                return new JacobianPoint(curve, X3, curve.getB().sqrt());
            }

            FieldElement ABZ2 = A.multiply(B);
            if (!Z2IsOne) {
                ABZ2 = ABZ2.multiply(Z2);
            }

            L3 = AU2.add(B).squarePlusProduct(ABZ2, L1.add(Z1));

            Z3 = ABZ2;
            if (!Z1IsOne) {
                Z3 = Z3.multiply(Z1);
            }
        }

        return new JacobianPoint(curve, X3, L3, new FieldElement[]{ Z3 });
    }

    @Override
    public final ECPoint twice() {
        if (this.isInfinity()) {
            return this;
        }

        ECCurve curve = this.getCurve();

        FieldElement X1 = this.x;
        if (X1.isZero()) {
            return curve.getInfinity();
        }

        FieldElement L1 = this.y, Z1 = this.zs[0];
        boolean Z1IsOne = Z1.isOne();

        FieldElement L1Z1 = Z1IsOne ? L1 : L1.multiply(Z1);
        FieldElement Z1Squared = Z1IsOne ? Z1 : Z1.square();

        FieldElement T = L1.square().add(L1Z1).add(Z1Squared);
        // A zero T would make both X3 = T² and Z3 zero, so the zero-x point with y equal to the
        // square root of b is returned instead.
        if (T.isZero()) {
            return new JacobianPoint(curve, T, curve.getB().sqrt());
        }

        FieldElement X3 = T.square();
        FieldElement Z3 = Z1IsOne ? T : T.multiply(Z1Squared);

        FieldElement X1Z1 = Z1IsOne ? X1 : X1.multiply(Z1);
        FieldElement L3 = X1Z1.squarePlusProduct(T, L1Z1).add(X3).add(Z3);

        return new JacobianPoint(curve, X3, L3, new FieldElement[]{ Z3 });
    }

    @Override
    public final ECPoint negate(){
        if (this.isInfinity())
            return this;

        FieldElement X1 = this.x;
        if (X1.isZero())
            return this;

        FieldElement Y1 = this.y, Z1 = this.zs[0];
        return new JacobianPoint(this.curve, X1, Y1.add(Z1), new FieldElement[]{ Z1 });
    }

    @Override
    public final FieldElement getYCoord(){
        FieldElement x = this.x;
        FieldElement y = this.y;

        if (isInfinity() || x.isZero())
            return y;

        FieldElement affineY = y.add(x).multiply(x);
        FieldElement Z = this.zs[0];
        if (!Z.isOne()) {
            affineY = affineY.divide(Z);
        }
        return affineY;
    }

}
