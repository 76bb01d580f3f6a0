package app.core;

import java.math.BigInteger;
import java.util.Map;

/**
 * A point of an ECCurve, held in the curve's coordinate system: x and y, plus the z coordinates
 * (zs) of the projective systems. A point with null x and y is the point at infinity. Points are
 * immutable; the arithmetic of each curve lives in its own subclass of ECPointBase.
 */
public abstract class ECPoint {

    protected static final FieldElement[] EMPTY_ZS = new FieldElement[0];

    protected ECCurve curve;
    protected FieldElement x;
    protected FieldElement y;
    protected FieldElement[] zs;

    /**
     * Precomputations (tables for scalar multiplication) kept with this point, by name; see
     * ECCurve.precompute.
     */
    protected Map<String, RenderMarker> preCompTable;

    protected static FieldElement[] getInitialZCoords(ECCurve curve) {
        int coord = curve == null ? ECCurve.COORD_AFFINE : curve.getCoordinateSystem();
        switch (coord) {
            case ECCurve.COORD_AFFINE:
            case ECCurve.COORD_LAMBDA_AFFINE:
                return EMPTY_ZS;
            default:
                break;
        }
        FieldElement one = curve.getOne();
        switch (coord) {
            case ECCurve.COORD_HOMOGENEOUS:
            case ECCurve.COORD_JACOBIAN:
            case ECCurve.COORD_LAMBDA_PROJECTIVE:
                return new FieldElement[]{one};
            case ECCurve.COORD_JACOBIAN_CHUDNOVSKY:
                return new FieldElement[]{one, one, one};
            case ECCurve.COORD_JACOBIAN_MODIFIED:
                return new FieldElement[]{one, curve.getA()};
            default:
                throw new IllegalArgumentException("unknown coordinate system");
        }
    }

    protected ECPoint(ECCurve curve, FieldElement x, FieldElement y) {
        this(curve, x, y, getInitialZCoords(curve));
    }

    protected ECPoint(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs) {
        this.curve = curve;
        this.x = x;
        this.y = y;
        this.zs = zs;
    }

    public abstract ECPoint add(ECPoint b);

    public abstract ECPoint negate();

    public abstract ECPoint twice();

    /**
     * Whether the point satisfies its curve's equation (in affine form).
     */
    protected abstract boolean satisfiesCurveEquation();

    /**
     * The low bit of y used by the compressed encoding (prime fields: y's parity; binary fields:
     * of y / x).
     */
    protected abstract boolean getCompressionYTilde();

    public ECCurve getCurve() {
        return this.curve;
    }

    protected int getCurveCoordinateSystem() {
        return this.curve == null ? ECCurve.COORD_AFFINE : this.curve.getCoordinateSystem();
    }

    /**
     * The affine x; the point must be normalized.
     */
    public FieldElement getAffineXCoord() {
        checkNormalized();
        return getXCoord();
    }

    /**
     * The affine y; the point must be normalized.
     */
    public FieldElement getAffineYCoord() {
        checkNormalized();
        return getYCoord();
    }

    /**
     * x in the point's own coordinate system (not affine unless the point is normalized).
     */
    public FieldElement getXCoord() {
        return this.x;
    }

    public FieldElement getYCoord() {
        return this.y;
    }

    public FieldElement getZCoord(int index) {
        return (index < 0 || index >= this.zs.length) ? null : this.zs[index];
    }

    public FieldElement[] getZCoords() {
        int zsLen = this.zs.length;
        if (zsLen == 0) {
            return EMPTY_ZS;
        }
        FieldElement[] copy = new FieldElement[zsLen];
        System.arraycopy(this.zs, 0, copy, 0, zsLen);
        return copy;
    }

    public final FieldElement getRawXCoord() {
        return this.x;
    }

    public final FieldElement getRawYCoord() {
        return this.y;
    }

    protected final FieldElement[] getRawZCoords() {
        return this.zs;
    }

    protected void checkNormalized() {
        if (!isNormalized()) {
            throw new IllegalStateException("point not in normal form");
        }
    }

    public boolean isNormalized() {
        int coord = getCurveCoordinateSystem();
        return coord == ECCurve.COORD_AFFINE
                || coord == ECCurve.COORD_LAMBDA_AFFINE
                || isInfinity()
                || this.zs[0].isOne();
    }

    /**
     * The same point in affine form (z = 1), computed with one field inversion.
     */
    public ECPoint normalize() {
        if (isInfinity()) {
            return this;
        }
        switch (getCurveCoordinateSystem()) {
            case ECCurve.COORD_AFFINE:
            case ECCurve.COORD_LAMBDA_AFFINE:
                return this;
            default: {
                FieldElement z = getZCoord(0);
                if (z.isOne()) {
                    return this;
                }
                return normalize(z.invert());
            }
        }
    }

    /**
     * The affine form, given the inverse of z (see ECCurve.normalizeAll).
     */
    ECPoint normalize(FieldElement zInv) {
        switch (getCurveCoordinateSystem()) {
            case ECCurve.COORD_HOMOGENEOUS:
            case ECCurve.COORD_LAMBDA_PROJECTIVE:
                return createScaledPoint(zInv, zInv);
            case ECCurve.COORD_JACOBIAN:
            case ECCurve.COORD_JACOBIAN_CHUDNOVSKY:
            case ECCurve.COORD_JACOBIAN_MODIFIED: {
                FieldElement zInv2 = zInv.square();
                FieldElement zInv3 = zInv2.multiply(zInv);
                return createScaledPoint(zInv2, zInv3);
            }
            default:
                throw new IllegalStateException("not a projective coordinate system");
        }
    }

    protected ECPoint createScaledPoint(FieldElement sx, FieldElement sy) {
        return getCurve().createRawPoint(getRawXCoord().multiply(sx), getRawYCoord().multiply(sy));
    }

    /**
     * The point with x multiplied by scale (y and z unchanged): the x-scaling map of an
     * endomorphism.
     */
    public ECPoint scaleX(FieldElement scale) {
        return isInfinity() ? this : getCurve().createRawPoint(getRawXCoord().multiply(scale), getRawYCoord(), getRawZCoords());
    }

    public boolean isInfinity() {
        return this.x == null || this.y == null || (this.zs.length > 0 && this.zs[0].isZero());
    }

    /**
     * Whether the point lies on its curve (the point at infinity does).
     */
    public boolean isValid() {
        if (isInfinity()) {
            return true;
        }
        return normalize().satisfiesCurveEquation();
    }

    public ECPoint subtract(ECPoint b) {
        if (b.isInfinity()) {
            return this;
        }
        return add(b.negate());
    }

    /**
     * 2 * this + b; subclasses with a combined formula override it.
     */
    public ECPoint twicePlus(ECPoint b) {
        return twice().add(b);
    }

    /**
     * 3 * this.
     */
    public ECPoint threeTimes() {
        return twicePlus(this);
    }

    /**
     * this * 2^e, by e doublings.
     */
    public ECPoint timesPow2(int e) {
        if (e < 0) {
            throw new IllegalArgumentException("'e' cannot be negative");
        }
        ECPoint p = this;
        while (--e >= 0) {
            p = p.twice();
        }
        return p;
    }

    /**
     * this * k, by the curve's multiplier.
     */
    public ECPoint multiply(BigInteger k) {
        return getCurve().getMultiplier().multiply(this, k);
    }

    /**
     * The SEC 1 encoding of the point: 0x00 for infinity, else 0x04 x y, or 0x02/0x03 x when
     * compressed.
     */
    public byte[] getEncoded(boolean compressed) {
        if (isInfinity()) {
            return new byte[1];
        }
        ECPoint normed = normalize();
        byte[] x = normed.getXCoord().getEncoded();
        if (compressed) {
            byte[] pO = new byte[x.length + 1];
            pO[0] = (byte) (normed.getCompressionYTilde() ? 0x03 : 0x02);
            System.arraycopy(x, 0, pO, 1, x.length);
            return pO;
        }
        byte[] y = normed.getYCoord().getEncoded();
        byte[] pO = new byte[x.length + y.length + 1];
        pO[0] = 0x04;
        System.arraycopy(x, 0, pO, 1, x.length);
        System.arraycopy(y, 0, pO, x.length + 1, y.length);
        return pO;
    }

    /**
     * Whether the other point is the same point of an equal curve (compared in affine form).
     */
    public boolean equals(ECPoint other) {
        if (other == null) {
            return false;
        }
        ECCurve c1 = getCurve();
        ECCurve c2 = other.getCurve();
        boolean n1 = c1 == null;
        boolean n2 = c2 == null;
        boolean i1 = isInfinity();
        boolean i2 = other.isInfinity();
        if (i1 || i2) {
            return i1 && i2 && (n1 || n2 || c1.equals(c2));
        }
        ECPoint p1 = this;
        ECPoint p2 = other;
        if (n1 && n2) {
            // Points with no curve are compared by their raw coordinates
        } else if (n1) {
            p2 = p2.normalize();
        } else if (n2) {
            p1 = p1.normalize();
        } else if (!c1.equals(c2)) {
            return false;
        } else {
            ECPoint[] points = new ECPoint[]{this, c1.importPoint(p2)};
            c1.normalizeAll(points);
            p1 = points[0];
            p2 = points[1];
        }
        return p1.getXCoord().toBigInteger().equals(p2.getXCoord().toBigInteger())
                && p1.getYCoord().toBigInteger().equals(p2.getYCoord().toBigInteger());
    }

    @Override
    public boolean equals(Object other) {
        return other == this || (other instanceof ECPoint && equals((ECPoint) other));
    }

    @Override
    public int hashCode() {
        ECCurve c = getCurve();
        int hc = c == null ? 0 : ~c.hashCode();
        if (!isInfinity()) {
            ECPoint p = normalize();
            hc ^= p.getXCoord().toBigInteger().hashCode() * 17;
            hc ^= p.getYCoord().toBigInteger().hashCode() * 257;
        }
        return hc;
    }

    @Override
    public String toString() {
        if (isInfinity()) {
            return "INF";
        }
        StringBuilder sb = new StringBuilder();
        sb.append('(').append(getRawXCoord()).append(',').append(getRawYCoord());
        for (int i = 0; i < this.zs.length; ++i) {
            sb.append(',').append(this.zs[i]);
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Base of the point classes of the named curves. For a prime curve the equation is
     * y^2 = x^3 + a x + b; for a binary curve y^2 + x y = x^3 + a x^2 + b (in lambda coordinates
     * y holds x + y / x).
     */
    public abstract static class ECPointBase extends ECPoint {

        protected ECPointBase(ECCurve curve, FieldElement x, FieldElement y) {
            super(curve, x, y);
        }

        protected ECPointBase(ECCurve curve, FieldElement x, FieldElement y, FieldElement[] zs) {
            super(curve, x, y, zs);
        }

        private boolean isBinary() {
            return getCurve() instanceof ECCurve.F2m;
        }

        @Override
        protected boolean getCompressionYTilde() {
            FieldElement x = getAffineXCoord();
            FieldElement y = getAffineYCoord();
            if (!isBinary()) {
                return y.testBitZero();
            }
            if (x.isZero()) {
                return false;
            }
            switch (getCurveCoordinateSystem()) {
                case ECCurve.COORD_LAMBDA_AFFINE:
                case ECCurve.COORD_LAMBDA_PROJECTIVE:
                    // the stored y is lambda = x + y / x here
                    return getRawYCoord().testBitZero() != x.testBitZero();
                default:
                    return y.divide(x).testBitZero();
            }
        }

        @Override
        protected boolean satisfiesCurveEquation() {
            ECCurve curve = getCurve();
            FieldElement x = getAffineXCoord();
            FieldElement y = getAffineYCoord();
            FieldElement a = curve.getA();
            FieldElement b = curve.getB();
            if (!isBinary()) {
                FieldElement lhs = y.square();
                FieldElement rhs = x.square().add(a).multiply(x).add(b);
                return lhs.equals(rhs);
            }
            FieldElement lhs;
            FieldElement rhs;
            switch (getCurveCoordinateSystem()) {
                case ECCurve.COORD_LAMBDA_AFFINE:
                case ECCurve.COORD_LAMBDA_PROJECTIVE: {
                    // the stored y: lambda = x + y / x, or y itself when x is zero
                    FieldElement lambda = getRawYCoord();
                    if (x.isZero()) {
                        // y^2 = b with y the square root of b
                        return lambda.square().equals(b);
                    }
                    // (lambda^2 + lambda + a) x^2 = x^4 + b
                    FieldElement x2 = x.square();
                    lhs = lambda.square().add(lambda).add(a).multiply(x2);
                    rhs = x2.square().add(b);
                    break;
                }
                default:
                    lhs = y.add(x).multiply(y);
                    rhs = x.add(a).multiply(x.square()).add(b);
                    break;
            }
            return lhs.equals(rhs);
        }

        /**
         * The Frobenius map of a Koblitz curve point: (x, y) -> (x^2, y^2).
         */
        public ECPointBase tau() {
            if (isInfinity()) {
                return this;
            }
            ECCurve curve = getCurve();
            FieldElement x = this.x;
            switch (getCurveCoordinateSystem()) {
                case ECCurve.COORD_AFFINE:
                case ECCurve.COORD_LAMBDA_AFFINE:
                    return (ECPointBase) curve.createRawPoint(x.square(), this.y.square());
                default:
                    return (ECPointBase) curve.createRawPoint(x.square(), this.y.square(), new FieldElement[]{this.zs[0].square()});
            }
        }

        /**
         * tau applied pow times: every coordinate raised to 2^pow.
         */
        public ECPointBase tauPow(int pow) {
            if (isInfinity()) {
                return this;
            }
            ECCurve curve = getCurve();
            FieldElement x = this.x;
            switch (getCurveCoordinateSystem()) {
                case ECCurve.COORD_AFFINE:
                case ECCurve.COORD_LAMBDA_AFFINE:
                    return (ECPointBase) curve.createRawPoint(x.squarePow(pow), this.y.squarePow(pow));
                default:
                    return (ECPointBase) curve.createRawPoint(x.squarePow(pow), this.y.squarePow(pow), new FieldElement[]{this.zs[0].squarePow(pow)});
            }
        }
    }
}
