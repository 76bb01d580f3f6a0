/*
 * Adds and doubles points on a binary-field elliptic curve stored as X, L and Z, where getYCoord
 * derives Y as (L + X)·X, divided by Z when Z is not one. add, twice and twicePlus first deal with
 * the point at infinity and the point with x zero. They then use formulas that combine the two
 * points' Z values by multiplication rather than division. Each result is a new F2mPoint, and the
 * code skips multiplications wherever a Z is one.
 */
package app.core;

final class F2mPoint
    extends ECPoint.ECPointBase
{
    F2mPoint(
        ECCurve curve,
        FieldElement x,
        FieldElement y)
    {
        super(curve, x, y);
    }

    F2mPoint(
        ECCurve curve,
        FieldElement x,
        FieldElement y,
        FieldElement[] zs)
    {
        super(curve, x, y, zs);
    }

    @Override
    public final ECPoint twicePlus(ECPoint b)
    {
        if (isInfinity())
        {
            return b;
        }
        if (b.isInfinity())
        {
            return twice();
        }

        ECCurve curve = getCurve();

        FieldElement X1 = this.x;
        // A point with x zero doubles to infinity, so 2·this + b is simply b.
        if (X1.isZero())
        {
            return b;
        }

        FieldElement X2 = b.getRawXCoord(), Z2 = b.getZCoord(0);
        // The combined formula needs b in affine form with Z one and a nonzero x; any other b
        // falls back to a doubling followed by an addition.
        if (X2.isZero() || !Z2.isOne())
        {
            return twice().add(b);
        }

        FieldElement L1 = this.y, Z1 = this.zs[0];
        FieldElement L2 = b.getRawYCoord();

        FieldElement X1Sq = X1.square();
        FieldElement L1Sq = L1.square();
        FieldElement Z1Sq = Z1.square();
        FieldElement L1Z1 = L1.multiply(Z1);

        FieldElement T = L1Sq.add(L1Z1);
        FieldElement L2plus1 = L2.addOne();
        FieldElement A = L2plus1.multiply(Z1Sq).add(L1Sq).multiplyPlusProduct(T, X1Sq, Z1Sq);
        FieldElement X2Z1Sq = X2.multiply(Z1Sq);
        FieldElement B = X2Z1Sq.add(T).square();

        // B zero means 2·this and b share an x: if A is also zero they are equal and the sum is
        // 2·b, otherwise they are negatives and the sum is infinity.
        if (B.isZero())
        {
            if (A.isZero())
            {
                return b.twice();
            }

            return curve.getInfinity();
        }

        if (A.isZero())
        {
            return new F2mPoint(curve, A, curve.getB());
        }

        FieldElement X3 = A.square().multiply(X2Z1Sq);
        FieldElement Z3 = A.multiply(B).multiply(Z1Sq);
        FieldElement L3 = A.add(B).square().multiplyPlusProduct(T, L2plus1, Z3);

        return new F2mPoint(curve, X3, L3, new FieldElement[]{ Z3 });
    }

    @Override
    public final ECPoint add(ECPoint b)
    {
        if (isInfinity())
        {
            return b;
        }
        if (b.isInfinity())
        {
            return this;
        }

        ECCurve curve = getCurve();
        FieldElement X1 = this.x, Z1 = this.zs[0];

        FieldElement X2 = b.getRawXCoord(), Z2 = b.getZCoord(0);
        // Two points with x zero are the same point, which is its own inverse, so their sum is
        // infinity. If only this point has x zero, the operands are swapped so the x-zero case
        // falls to the branch for b below.
        if (X1.isZero())
        {
            if (X2.isZero())
            {
                return curve.getInfinity();
            }

            return b.add(this);
        }

        FieldElement L1 = this.y, L2 = b.getRawYCoord();

        boolean Z1IsOne = Z1.isOne();
        // Multiplying each point by the other's Z puts both on a common denominator before they
        // are compared and combined.
        FieldElement U2 = X2, S2 = L2;
        if (!Z1IsOne)
        {
            U2 = U2.multiply(Z1);
            S2 = S2.multiply(Z1);
        }

        boolean Z2IsOne = Z2.isOne();
        FieldElement U1 = X1, S1 = L1;
        if (!Z2IsOne)
        {
            U1 = U1.multiply(Z2);
            S1 = S1.multiply(Z2);
        }

        FieldElement A = S1.add(S2);
        FieldElement B = U1.add(U2);

        // Equal scaled x values mean the points are equal, and are doubled, when A is also zero;
        // otherwise they are negatives and sum to infinity.
        if (B.isZero())
        {
            if (A.isZero())
            {
                return twice();
            }

            return curve.getInfinity();
        }

        FieldElement X3, L3, Z3;
        // When b has x zero, the sum is computed in affine form from the normalized this, with
        // slope (yp + L2)/xp, and is turned back into an L value with Z one: L3 = Y3/X3 + X3.
        if (X2.isZero())
        {
            ECPoint p = normalize();
            FieldElement xp = p.getXCoord(), yp = p.getYCoord();
            FieldElement dy = yp.add(L2);
            FieldElement L = dy.divide(xp);

            X3 = L.square().add(L).add(xp);
            if (X3.isZero())
            {
                return new F2mPoint(curve, X3, curve.getB());
            }

            FieldElement Y3 = L.multiply(xp.add(X3)).add(X3).add(yp);
            L3 = Y3.divide(X3).add(X3);
            Z3 = curve.fromBigInteger(BigIntConstants.ONE);
        }
        else
        {
            // B is squared here because the formulas that follow use (U1 + U2)².
            B = B.square();

            FieldElement AU1 = A.multiply(U1);
            FieldElement AU2 = A.multiply(U2);

            X3 = AU1.multiply(AU2);
            if (X3.isZero())
            {
                return new F2mPoint(curve, X3, curve.getB());
            }

            FieldElement ABZ2 = A.multiply(B);
            if (!Z2IsOne)
            {
                ABZ2 = ABZ2.multiply(Z2);
            }

            L3 = AU2.add(B).squarePlusProduct(ABZ2, L1.add(Z1));

            Z3 = ABZ2;
            if (!Z1IsOne)
            {
                Z3 = Z3.multiply(Z1);
            }
        }

        return new F2mPoint(curve, X3, L3, new FieldElement[]{ Z3 });
    }

    @Override
    public final ECPoint twice()
    {
        if (isInfinity())
        {
            return this;
        }

        ECCurve curve = getCurve();

        FieldElement X1 = this.x;
        if (X1.isZero())
        {
            // A point with X == 0 is its own additive inverse
            return curve.getInfinity();
        }

        FieldElement L1 = this.y;
        FieldElement Z1 = this.zs[0];

        boolean Z1IsOne = Z1.isOne();
        FieldElement Z1Sq = Z1IsOne ? Z1 : Z1.square();
        FieldElement T;
        if (Z1IsOne)
        {
            T = L1.square().add(L1);
        }
        else
        {
            // (L1 + Z1)·L1 equals L1² + L1·Z1, which reduces to L1² + L1 when Z1 is one.
            T = L1.add(Z1).multiply(L1);
        }

        if (T.isZero())
        {
            return new F2mPoint(curve, T, curve.getB());
        }

        FieldElement X3 = T.square();
        FieldElement Z3 = Z1IsOne ? T : T.multiply(Z1Sq);

        FieldElement L1plusX1Sq = L1.add(X1).square();
        FieldElement Z1Pow4 = Z1IsOne ? Z1 : Z1Sq.square();
        FieldElement L3 = L1plusX1Sq.add(T).add(Z1Sq).multiply(L1plusX1Sq).add(Z1Pow4).add(X3).add(Z3);

        return new F2mPoint(curve, X3, L3, new FieldElement[]{ Z3 });
    }

    @Override
    public final ECPoint negate()
    {
        if (isInfinity())
        {
            return this;
        }

        FieldElement X1 = this.x;
        if (X1.isZero())
        {
            return this;
        }

        FieldElement L1 = this.y, Z1 = this.zs[0];
        // Negation keeps X and Z and adds Z to L; a point with x zero is its own negative and is
        // returned as it is.
        return new F2mPoint(curve, X1, L1.add(Z1), new FieldElement[]{ Z1 });
    }

    @Override
    public final FieldElement getYCoord()
    {
        FieldElement X = this.x;
        FieldElement L = this.y;

        // For infinity or a point with x zero, the stored L is returned directly as Y.
        if (isInfinity() || X.isZero())
        {
            return L;
        }

        FieldElement Y = L.add(X).multiply(X);

        FieldElement Z = this.zs[0];
        if (!Z.isOne())
        {
            Y = Y.divide(Z);
        }

        return Y;
    }
}
