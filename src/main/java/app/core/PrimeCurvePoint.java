/*
 * Runs the lambda-projective formulas of BinaryCurvePoint but reads curve.getA() in twicePlus, add
 * and twice wherever that class uses the constant one. A point holds x, a lambda value in y and
 * one z in zs[0], and every operation returns a new PrimeCurvePoint without changing this one.
 * Results with x zero are built as the order-two point whose y is the square root of b. negate and
 * getYCoord match their BinaryCurvePoint counterparts.
 */
package app.core;

// Lambda-projective point arithmetic on a binary curve with a general coefficient a.
final class PrimeCurvePoint extends ECPoint.ECPointBase {
    PrimeCurvePoint(ECCurve curve, FieldElement x, FieldElement y) {
        super(curve, x, y);
    }

    PrimeCurvePoint(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs) {
        super(curve, x, y, zs);
    }

    /**
     * Like BinaryCurvePoint.twicePlus, this returns 2·this + other, here with a general coefficient
     * a.
     */
    @Override
    public final ECPoint twicePlus(ECPoint other) {
        if (isInfinity()) {
            return other;
        }
        if (other.isInfinity()) {
            return twice();
        }
        ECCurve curve = getCurve();
        FieldElement x1 = x;
        if (x1.isZero()) {
            return other;
        }
        FieldElement x2 = other.getRawXCoord();
        FieldElement z2 = other.getZCoord(0);
        // The combined path needs other to be affine with a nonzero x; anything else is computed
        // as a doubling followed by a general add.
        if (x2.isZero() || !z2.isOne()) {
            return twice().add(other);
        }
        FieldElement y1 = y;
        FieldElement z1 = zs[0];
        FieldElement y2 = other.getRawYCoord();
        FieldElement x1Sq = x1.square();
        FieldElement y1Sq = y1.square();
        FieldElement z1Sq = z1.square();
        FieldElement y1z1 = y1.multiply(z1);
        // s = a·z1² + y1² + y1·z1 is the doubling term of this point, the same expression that
        // twice() builds as t.
        FieldElement s = curve.getA().multiply(z1Sq).add(y1Sq).add(y1z1);
        FieldElement y2p = y2.addOne();
        // h = ((a + y2p)·z1² + y1²)·s + x1²·z1², where y2p is other's lambda plus one. A zero h
        // sends the sum to the x-zero point below.
        FieldElement h = curve.getA().add(y2p).multiply(z1Sq).add(y1Sq).multiplyPlusProduct(s, x1Sq, z1Sq);
        FieldElement u1 = x2.multiply(z1Sq);
        FieldElement w = u1.add(s).square();
        // A zero w means 2·this and other share an x. If h is also zero they are equal and 2·other
        // is returned; otherwise the sum is infinity.
        if (w.isZero()) {
            if (h.isZero()) {
                return other.twice();
            }
            return curve.getInfinity();
        }
        if (h.isZero()) {
            return new PrimeCurvePoint(curve, h, curve.getB().sqrt());
        }
        FieldElement x3 = h.square().multiply(u1);
        FieldElement z3 = h.multiply(w).multiply(z1Sq);
        FieldElement y3 = h.add(w).square().multiplyPlusProduct(s, y2p, z3);
        return new PrimeCurvePoint(curve, x3, y3, new FieldElement[]{z3});
    }

    /**
     * Adds with both operands scaled to a common z. The coefficient a appears only in the branch
     * where other has a zero x.
     */
    @Override
    public final ECPoint add(ECPoint other) {
        ECCurve curve;
        FieldElement x3;
        FieldElement y3;
        FieldElement z3;
        if (isInfinity()) {
            return other;
        }
        if (other.isInfinity()) {
            return this;
        }
        curve = getCurve();
        FieldElement x1 = x;
        FieldElement x2 = other.getRawXCoord();
        // An x-zero this is handed to other.add, whose affine branch handles it. Two x-zero points
        // are equal and sum to infinity.
        if (x1.isZero()) {
            if (x2.isZero()) {
                return curve.getInfinity();
            }
            return other.add(this);
        }
        FieldElement y1 = y;
        FieldElement z1 = zs[0];
        FieldElement y2 = other.getRawYCoord();
        FieldElement z2 = other.getZCoord(0);
        boolean z1One = z1.isOne();
        FieldElement u2;
        FieldElement s2;
        if (!z1One) {
            u2 = x2.multiply(z1);
            s2 = y2.multiply(z1);
        } else {
            u2 = x2;
            s2 = y2;
        }
        boolean z2One = z2.isOne();
        FieldElement s1;
        if (!z2One) {
            x1 = x1.multiply(z2);
            s1 = y1.multiply(z2);
        } else {
            s1 = y1;
        }
        FieldElement r = s1.add(s2);
        FieldElement w = x1.add(u2);
        if (w.isZero()) {
            if (r.isZero()) {
                return twice();
            }
            return curve.getInfinity();
        }
        if (x2.isZero()) {
            ECPoint g = normalize();
            FieldElement gx = g.getXCoord();
            FieldElement gy = g.getYCoord();
            FieldElement t1 = gy.add(y2).divide(gx);
            // Because other's x is zero, the slope is t1 = (gy + y2)/gx and x3 = t1² + t1 + gx +
            // a. y3 then becomes a lambda through y3/x3 + x3, and z3 is set to one.
            x3 = t1.square().add(t1).add(gx).add(curve.getA());
            if (x3.isZero()) {
                return new PrimeCurvePoint(curve, x3, curve.getB().sqrt());
            }
            y3 = t1.multiply(gx.add(x3)).add(x3).add(gy).divide(x3).add(x3);
            z3 = curve.fromBigInteger(CurveConstants.ONE);
        } else {
            FieldElement wSq = w.square();
            FieldElement rx = r.multiply(x1);
            FieldElement ru = r.multiply(u2);
            x3 = rx.multiply(ru);
            // A zero x3 means the sum is the order-two point.
            if (x3.isZero()) {
                return new PrimeCurvePoint(curve, x3, curve.getB().sqrt());
            }
            FieldElement v = r.multiply(wSq);
            if (!z2One) {
                v = v.multiply(z2);
            }
            y3 = ru.add(wSq).squarePlusProduct(v, y1.add(z1));
            z3 = !z1One ? v.multiply(z1) : v;
        }
        return new PrimeCurvePoint(curve, x3, y3, new FieldElement[]{z3});
    }

    @Override
    public final ECPoint twice() {
        if (isInfinity()) {
            return this;
        }
        ECCurve curve = getCurve();
        FieldElement x1 = x;
        if (x1.isZero()) {
            return curve.getInfinity();
        }
        FieldElement y1 = y;
        FieldElement z1 = zs[0];
        boolean z1One = z1.isOne();
        FieldElement yz = z1One ? y1 : y1.multiply(z1);
        FieldElement zz = z1One ? z1 : z1.square();
        FieldElement curveA = curve.getA();
        // aTerm is a·z1², or a alone when z1 is one, making t = y1² + y1·z1 + a·z1². For example,
        // with z1 equal to one, t = y1² + y1 + a.
        FieldElement aTerm = !z1One ? curveA.multiply(zz) : curveA;
        FieldElement t = y1.square().add(yz).add(aTerm);
        // A zero t means the double has x zero, so the order-two point is returned.
        if (t.isZero()) {
            return new PrimeCurvePoint(curve, t, curve.getB().sqrt());
        }
        FieldElement x3 = t.square();
        FieldElement z3 = z1One ? t : t.multiply(zz);
        FieldElement y3 = (!z1One ? x1.multiply(z1) : x1).squarePlusProduct(t, yz).add(x3).add(z3);
        return new PrimeCurvePoint(curve, x3, y3, new FieldElement[]{z3});
    }

    @Override
    public final ECPoint negate() {
        if (isInfinity()) {
            return this;
        }
        FieldElement x1 = x;
        if (x1.isZero()) {
            return this;
        }
        FieldElement y1 = y;
        FieldElement z1 = zs[0];
        return new PrimeCurvePoint(curve, x1, y1.add(z1), new FieldElement[]{z1});
    }

    @Override
    public final FieldElement getYCoord() {
        FieldElement x1 = x;
        FieldElement y1 = y;
        if (isInfinity() || x1.isZero()) {
            return y1;
        }
        FieldElement t = y1.add(x1).multiply(x1);
        FieldElement z1 = zs[0];
        if (!z1.isOne()) {
            return t.divide(z1);
        }
        return t;
    }
}
