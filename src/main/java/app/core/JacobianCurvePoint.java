package app.core;

/**
 * Carries one extra element, zs[0], beside x and y. When it is one, getYCoord and add skip
 * the step that uses it.
 */
final class JacobianCurvePoint extends ECPoint.ECPointBase {
    JacobianCurvePoint(ECCurve curve, FieldElement x, FieldElement y) {
        super(curve, x, y);
    }

    JacobianCurvePoint(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] grids) {
        super(curve, x, y, grids);
    }


    /**
     * Infinity and a zero x are handled before any field arithmetic. The fast path runs only when
     * b's zs[0] is one and its x is nonzero, and every other b goes through twice().add(b).
     */
    @Override
    public final ECPoint twicePlus(ECPoint b) {
        if (isInfinity()) {
            return b;
        }
        if (b.isInfinity()) {
            return twice();
        }
        ECCurve curve = getCurve();
        FieldElement x1 = x;
        if (x1.isZero()) {
            return b;
        }

        FieldElement x2 = b.getRawXCoord();
        FieldElement z2 = b.getZCoord(0);
        if (x2.isZero() || !z2.isOne()) {
            return twice().add(b);
        }

        FieldElement y1 = y;
        FieldElement z1 = zs[0];
        FieldElement y2 = b.getRawYCoord();
        FieldElement x1Square = x1.square();
        FieldElement y1Square = y1.square();

        FieldElement z1Sq = z1.square();
        FieldElement y1z1Cube = z1Sq.add(y1Square).add(y1.multiply(z1));
        FieldElement f = y2.multiply(z1Sq).add(y1Square);
        FieldElement g = f.multiplyPlusProduct(y1z1Cube, x1Square, z1Sq);
        FieldElement h = x2.multiply(z1Sq);
        FieldElement delta = h.add(y1z1Cube).square();
        // When delta is zero, returns b.twice() if g is also zero, else the point at infinity.
        if (delta.isZero()) {
            if (g.isZero()) {
                return b.twice();
            } else {
                return curve.getInfinity();
            }
        }
        // A zero g yields the point with x zero and y equal to the curve's B, the same form add
        // and twice return.
        if (g.isZero()) {
            return new JacobianCurvePoint(curve, g, curve.getB());
        }

        FieldElement i = g.square().multiply(h);
        FieldElement j = g.multiply(delta).multiply(z1Sq);
        f = g.add(delta).square().multiplyPlusProduct(y1z1Cube, y2.addOne(), j);

        FieldElement[] z3 = new FieldElement[]{j};

        return new JacobianCurvePoint(curve, i, f, z3);
    }


    /**
     * Infinity returns the other operand. With x zero the result is infinity when b's x is also
     * zero, otherwise b adds this with the operands swapped.
     */
    @Override
    public final ECPoint add(ECPoint b) {
        if (isInfinity()) {
            return b;
        }
        if (b.isInfinity()) {
            return this;
        }

        ECCurve curve = getCurve();
        FieldElement x1 = x;
        FieldElement x2 = b.getRawXCoord();
        if (x1.isZero()) {
            if (x2.isZero()) {
                return curve.getInfinity();
            } else {
                return b.add(this);
            }
        }
        FieldElement y1 = y;
        FieldElement Z1 = zs[0];
        FieldElement y2 = b.getRawYCoord();
        FieldElement Z2 = b.getZCoord(0);
        FieldElement U1, V1, U2, V2, W, V, a, u1, u2, v1;
        // A zs value of one skips the subtraction here and the matching adjustment to v1 below.
        boolean z1IsOne = Z1.isOne();
        if (z1IsOne) {
            U1 = y2;
            V1 = x2;
        } else {
            U1 = y2.multiply(Z1);
            V1 = x2.multiply(Z1);
        }
        boolean z2IsOne = Z2.isOne();
        if (z2IsOne) {
            U2 = x1;
            V2 = y1;
        } else {
            U2 = x1.multiply(Z2);
            V2 = y1.multiply(Z2);
        }
        W = V2.add(U1);
        V = U2.add(V1);
        // When V is zero, returns twice() if W is zero too, else infinity.
        if (V.isZero()) {
            if (W.isZero()) {
                return twice();
            } else {
                return curve.getInfinity();
            }
        }
        // With b's x zero, the result comes from this point's normalized coordinates and gets the
        // constant one as its zs value.
        if (x2.isZero()) {
            ECPoint p = normalize();
            x1 = p.getXCoord();
            y1 = p.getYCoord();
            a = y1.add(y2).divide(x1);
            u1 = a.square().add(a).add(x1).addOne();
            if (u1.isZero()) {
                return new JacobianCurvePoint(curve, u1, curve.getB());
            }
            u2 = a.multiply(x1.add(u1)).add(u1).add(y1).divide(u1).add(u1);
            v1 = curve.fromBigInteger(BigIntConstants.ONE);
        } else {
            FieldElement vSquare = V.square();
            FieldElement wu = W.multiply(U2);
            FieldElement wv = W.multiply(V1);
            u1 = wu.multiply(wv);
            if (u1.isZero()) {
                return new JacobianCurvePoint(curve, u1, curve.getB());
            }
            v1 = W.multiply(vSquare);
            if (!z2IsOne) {
                v1 = v1.multiply(Z2);
            }
            u2 = wv.add(vSquare).squarePlusProduct(v1, y1.add(Z1));
            if (!z1IsOne) {
                v1 = v1.multiply(Z1);
            }
        }

        return new JacobianCurvePoint(curve, u1, u2, new FieldElement[]{v1});
    }


    /**
     * Infinity doubles to itself and a zero x doubles to infinity. A zero w returns the x-zero,
     * y-B point.
     */
    @Override
    public final ECPoint twice() {
        if (isInfinity()) {
            return this;
        }
        ECCurve curve = getCurve();
        FieldElement y = this.y;
        FieldElement x = this.x;
        if (x.isZero()) {
            return curve.getInfinity();
        }
        FieldElement Z = zs[0];
        FieldElement u, v, w, Z2, aZ, ZZ;
        boolean isOne = Z.isOne();
        aZ = y;
        Z2 = Z;
        if (!isOne) {
            aZ = aZ.multiply(Z2);
            Z2 = Z2.square();
        }
        ZZ = y.square();
        w = ZZ.add(aZ).add(Z2);
        if (w.isZero()) {
            return new JacobianCurvePoint(curve, w, curve.getB());
        }
        v = w.square();
        if (isOne) {
            aZ = w;
        } else {
            aZ = w.multiply(Z2);
        }
        u = y.add(x).square();
        u = u.add(w).add(Z2).multiply(u).add(v);

        return new JacobianCurvePoint(curve, v, u, new FieldElement[]{aZ});
    }


    /**
     * Only y is multiplied by zs[0], and x and zs[0] are kept. Infinity and x-zero points come
     * back unchanged.
     */
    @Override
    public final ECPoint negate() {
        if (isInfinity()) {
            return this;
        }

        FieldElement x = this.x;
        if (x.isZero()) {
            return this;
        }

        FieldElement Z = zs[0];
        return new JacobianCurvePoint(curve, x, y.add(Z), new FieldElement[]{Z});
    }

    /**
     * Infinity and x-zero points return y as is. Otherwise the division by zs[0] is skipped when
     * it is one.
     */
    @Override
    public final FieldElement getYCoord() {
        FieldElement x = this.x;
        FieldElement y = this.y;

        if (isInfinity() || x.isZero()) {
            return y;
        }

        FieldElement u = y.add(x).multiply(x);

        FieldElement w = zs[0];
        return w.isOne() ? u : u.divide(w);
    }
}
