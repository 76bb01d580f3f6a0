/*
 * Does point arithmetic on an elliptic curve over a binary field, where each point keeps x, a
 * value used as L in the formulas, and one Z coordinate. add, twice and twicePlus work on these
 * projective values and multiply by Z only when it is not one. Each returns either one of its
 * inputs, infinity, or a new point. A point whose x is zero gets its own branch in every method.
 * getYCoord turns the stored values back into a y coordinate, and negate flips a point by adding Z
 * to L.
 */
package app.core;

final class CurvePoint5 extends ECPoint.ECPointBase {
    CurvePoint5(ECCurve curveParams, FieldElement fieldElement, FieldElement fieldElement2) {
        super(curveParams, fieldElement, fieldElement2);
    }

    CurvePoint5(ECCurve curveParams, FieldElement fieldElement, FieldElement fieldElement2, FieldElement[] fieldElementArr) {
        super(curveParams, fieldElement, fieldElement2, fieldElementArr);
    }

    /**
     * Returns 2·this + ecPoint; when this point is at infinity the result is the argument, and
     * when the argument is at infinity it is this point doubled.
     */
    @Override
    public final ECPoint twicePlus(ECPoint ecPoint) {
        if (isInfinity()) {
            return ecPoint;
        }
        if (ecPoint.isInfinity()) {
            return twice();
        }
        ECCurve curve = getCurve();
        FieldElement x1 = this.x;
        // A point with zero x doubles to infinity in twice(), so 2P + Q is just Q.
        if (x1.isZero()) {
            return ecPoint;
        }
        FieldElement x2 = ecPoint.getRawXCoord();
        FieldElement z2 = ecPoint.getZCoord(0);
        // The direct formula needs the argument with nonzero x and Z equal to one; every other
        // argument goes through twice().subtract(ecPoint).
        if (!x2.isZero() && z2.isOne()) {
            FieldElement l1 = this.y;
            FieldElement z1 = this.zs[0];
            FieldElement l2 = ecPoint.getRawYCoord();
            FieldElement x1Squared = x1.square();
            FieldElement l1Squared = l1.square();
            FieldElement z1Squared = z1.square();
            FieldElement l1z1 = l1.multiply(z1);
            FieldElement t = z1Squared.add(l1Squared).add(l1z1);
            FieldElement a = l2.multiply(z1Squared).add(l1Squared).multiplyPlusProduct(t, x1Squared, z1Squared);
            FieldElement x2z1Squared = x2.multiply(z1Squared);
            FieldElement b = x2z1Squared.add(t).square();
            // a and b play the same roles as in add: both zero sends the case to ecPoint.twice(),
            // and b alone zero gives infinity.
            if (b.isZero()) {
                if (a.isZero()) {
                    return ecPoint.twice();
                }
                return curve.getInfinity();
            }
            // A zero a would make the new x zero, so the point (0, sqrt(B)) is returned instead of
            // using the general projective formula.
            if (a.isZero()) {
                return new CurvePoint5(curve, a, curve.getB().sqrt());
            }
            FieldElement x3 = a.square().multiply(x2z1Squared);
            FieldElement z3 = a.multiply(b).multiply(z1Squared);
            FieldElement l3 = a.add(b).square().multiplyPlusProduct(t, l2.addOne(), z3);
            return new CurvePoint5(curve, x3, l3, new FieldElement[]{z3});
        }
        // Path taken by an argument with zero x or with a Z other than one.
        return twice().add(ecPoint);
    }

    /**
     * Keeps x and Z and adds Z to L; infinity and the zero-x point are returned unchanged, since
     * each is its own negative.
     */
    @Override
    public final ECPoint negate() {
        if (isInfinity()) {
            return this;
        }
        FieldElement fieldElement = this.x;
        if (fieldElement.isZero()) {
            return this;
        }
        FieldElement fieldElement2 = this.y;
        FieldElement fieldElement3 = this.zs[0];
        return new CurvePoint5(this.curve, fieldElement, fieldElement2.add(fieldElement3), new FieldElement[]{fieldElement3});
    }

    /**
     * Computes (L + x)·x and divides it by Z when Z is not one; at infinity or zero x the stored L
     * is returned as it is. Example: with Z one, x 1 and L 0 the result is (0 + 1)·1 = 1.
     */
    @Override
    public final FieldElement getYCoord() {
        FieldElement fieldElement = this.x;
        FieldElement fieldElement2 = this.y;
        if (!isInfinity() && !fieldElement.isZero()) {
            FieldElement result = fieldElement2.add(fieldElement).multiply(fieldElement);
            FieldElement fieldElement3 = this.zs[0];
            return !fieldElement3.isOne() ? result.divide(fieldElement3) : result;
        }
        return fieldElement2;
    }

    /**
     * Brings both points to a common denominator: each side's x and L are multiplied by the other
     * side's Z, and the multiply is skipped when that Z is one.
     */
    @Override
    public final ECPoint add(ECPoint ecPoint) {
        if (isInfinity()) {
            return ecPoint;
        }
        if (ecPoint.isInfinity()) {
            return this;
        }
        ECCurve curve = getCurve();
        FieldElement x1 = this.x;
        FieldElement x2 = ecPoint.getRawXCoord();
        // Only the argument-side branch below handles a zero x, so a zero-x receiver swaps the
        // operands; two zero-x points add to infinity.
        if (x1.isZero()) {
            if (x2.isZero()) {
                return curve.getInfinity();
            }
            return ecPoint.add(this);
        }
        FieldElement l1 = this.y;
        FieldElement z1 = this.zs[0];
        FieldElement l2 = ecPoint.getRawYCoord();
        FieldElement z2 = ecPoint.getZCoord(0);
        boolean z1IsOne = z1.isOne();
        FieldElement u2;
        FieldElement s2;
        if (!z1IsOne) {
            u2 = x2.multiply(z1);
            s2 = l2.multiply(z1);
        } else {
            u2 = x2;
            s2 = l2;
        }
        boolean z2IsOne = z2.isOne();
        FieldElement s1;
        if (!z2IsOne) {
            x1 = x1.multiply(z2);
            s1 = l1.multiply(z2);
        } else {
            s1 = l1;
        }
        FieldElement a = s1.add(s2);
        FieldElement b = x1.add(u2);
        // Equal x after cross-multiplying: equal L as well means the same point, so the sum is
        // twice(); otherwise the points are negatives of each other and the sum is infinity.
        if (b.isZero()) {
            if (a.isZero()) {
                return twice();
            }
            return curve.getInfinity();
        }
        FieldElement x3;
        FieldElement l3;
        FieldElement z3;
        // With the argument at zero x, the receiver is normalized and affine formulas give a
        // result whose Z is one.
        if (x2.isZero()) {
            ECPoint normalized = normalize();
            FieldElement px = normalized.getXCoord();
            FieldElement py = normalized.getYCoord();
            FieldElement l = py.add(l2).divide(px);
            x3 = l.square().add(l).add(px).addOne();
            if (x3.isZero()) {
                return new CurvePoint5(curve, x3, curve.getB().sqrt());
            }
            l3 = l.multiply(px.add(x3)).add(x3).add(py).divide(x3).add(x3);
            z3 = curve.fromBigInteger(CurveConstants.ONE);
        } else {
            FieldElement bSquared = b.square();
            FieldElement au1 = a.multiply(x1);
            FieldElement au2 = a.multiply(u2);
            x3 = au1.multiply(au2);
            // A zero x3 cannot go through the projective formula, so the point (0, sqrt(B)) is
            // returned directly.
            if (x3.isZero()) {
                return new CurvePoint5(curve, x3, curve.getB().sqrt());
            }
            FieldElement abz2 = a.multiply(bSquared);
            if (!z2IsOne) {
                abz2 = abz2.multiply(z2);
            }
            l3 = au2.add(bSquared).squarePlusProduct(abz2, l1.add(z1));
            z3 = !z1IsOne ? abz2.multiply(z1) : abz2;
        }
        return new CurvePoint5(curve, x3, l3, new FieldElement[]{z3});
    }

    /**
     * Doubling a zero-x point gives infinity. Otherwise t = L² + L·Z + Z², and a zero t yields (0,
     * sqrt(B)). The new x is t², and the new Z is t·Z², or just t when Z is one.
     */
    @Override
    public final ECPoint twice() {
        if (isInfinity()) {
            return this;
        }
        ECCurve curve = getCurve();
        FieldElement x1 = this.x;
        if (x1.isZero()) {
            return curve.getInfinity();
        }
        FieldElement l1 = this.y;
        FieldElement z1 = this.zs[0];
        boolean z1IsOne = z1.isOne();
        FieldElement l1z1;
        if (z1IsOne) {
            l1z1 = l1;
        } else {
            l1z1 = l1.multiply(z1);
        }
        FieldElement z1Squared;
        if (z1IsOne) {
            z1Squared = z1;
        } else {
            z1Squared = z1.square();
        }
        FieldElement t = l1.square().add(l1z1).add(z1Squared);
        if (t.isZero()) {
            return new CurvePoint5(curve, t, curve.getB().sqrt());
        }
        FieldElement x3 = t.square();
        FieldElement z3;
        if (z1IsOne) {
            z3 = t;
        } else {
            z3 = t.multiply(z1Squared);
        }
        FieldElement l3 = (!z1IsOne ? x1.multiply(z1) : x1).squarePlusProduct(t, l1z1).add(x3).add(z3);
        return new CurvePoint5(curve, x3, l3, new FieldElement[]{z3});
    }
}
