package app.core;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * An elliptic curve over a finite field: its coefficients, group order and cofactor, and the
 * coordinate system its points use. The named curves of this package (prime curves extending
 * AbstractFp, binary curves extending F2m) supply the field arithmetic through fromBigInteger and
 * their own point classes through createRawPoint.
 */
public abstract class ECCurve {

    public static final int COORD_AFFINE = 0;
    public static final int COORD_HOMOGENEOUS = 1;
    public static final int COORD_JACOBIAN = 2;
    public static final int COORD_JACOBIAN_CHUDNOVSKY = 3;
    public static final int COORD_JACOBIAN_MODIFIED = 4;
    public static final int COORD_LAMBDA_AFFINE = 5;
    public static final int COORD_LAMBDA_PROJECTIVE = 6;
    public static final int COORD_SKEWED = 7;

    protected FieldElement a;
    protected FieldElement b;
    protected BigInteger order;
    protected BigInteger cofactor;
    protected int coordinateSystem = COORD_AFFINE;
    protected Multiplier multiplier;

    public abstract int getFieldSize();

    public abstract FieldElement fromBigInteger(BigInteger x);

    public abstract ECPoint getInfinity();

    /**
     * A new instance of the same curve, which configure() then sets up with another coordinate
     * system or multiplier.
     */
    protected abstract ECCurve cloneCurve();

    protected abstract ECPoint createRawPoint(FieldElement x, FieldElement y);

    protected abstract ECPoint createRawPoint(FieldElement x, FieldElement y, FieldElement[] zs);

    public boolean supportsCoordinateSystem(int coord) {
        return coord == COORD_AFFINE;
    }

    /**
     * A copy of this curve working in the given coordinate system.
     */
    public ECCurve configure(int coord) {
        if (!supportsCoordinateSystem(coord)) {
            throw new IllegalArgumentException("unsupported coordinate system");
        }
        ECCurve c = cloneCurve();
        if (c == this) {
            throw new IllegalStateException("implementation returned current curve");
        }
        c.coordinateSystem = coord;
        c.multiplier = this.multiplier;
        return c;
    }

    public ECPoint createPoint(BigInteger x, BigInteger y) {
        return createRawPoint(fromBigInteger(x), fromBigInteger(y));
    }

    /**
     * The point (x, y), checked to lie on this curve.
     */
    public ECPoint validatePoint(BigInteger x, BigInteger y) {
        ECPoint p = createPoint(x, y);
        if (!p.isValid()) {
            throw new IllegalArgumentException("Invalid point coordinates");
        }
        return p;
    }

    /**
     * The same point as a point of this curve (for a point built on an equal curve object).
     */
    public ECPoint importPoint(ECPoint p) {
        if (this == p.getCurve()) {
            return p;
        }
        if (p.isInfinity()) {
            return getInfinity();
        }
        p = p.normalize();
        return createPoint(p.getXCoord().toBigInteger(), p.getYCoord().toBigInteger());
    }

    /**
     * Normalizes all the given points in place (null entries are skipped) with a single field
     * inversion (Montgomery's trick), so that each becomes affine.
     */
    public void normalizeAll(ECPoint[] points) {
        normalizeAll(points, 0, points.length, null);
    }

    /**
     * As normalizeAll(ECPoint[]) over points[off .. off + len), additionally dividing by iso (a
     * common z scale) when it is not null.
     */
    public void normalizeAll(ECPoint[] points, int off, int len, FieldElement iso) {
        checkPoints(points, off, len);
        switch (getCoordinateSystem()) {
            case COORD_AFFINE:
            case COORD_LAMBDA_AFFINE:
                if (iso != null) {
                    throw new IllegalArgumentException("'iso' not valid for affine coordinates");
                }
                return;
            default:
                break;
        }

        // The points that need an inversion: not null, not infinity, not already z == 1.
        FieldElement[] zs = new FieldElement[len];
        int[] indices = new int[len];
        int count = 0;
        for (int i = 0; i < len; ++i) {
            ECPoint p = points[off + i];
            if (p != null && (iso != null || !p.isNormalized())) {
                zs[count] = p.getZCoord(0);
                indices[count++] = off + i;
            }
        }
        if (count == 0) {
            return;
        }

        // products[j] = zs[0] * ... * zs[j]; one inversion of the last product then yields every
        // single inverse walking backwards.
        FieldElement[] products = new FieldElement[count];
        products[0] = zs[0];
        for (int j = 1; j < count; ++j) {
            products[j] = products[j - 1].multiply(zs[j]);
        }
        int last = count - 1;
        if (iso != null) {
            products[last] = products[last].multiply(iso);
        }
        FieldElement inv = products[last].invert();
        for (int j = last; j > 0; --j) {
            FieldElement zInv = products[j - 1].multiply(inv);
            inv = inv.multiply(zs[j]);
            points[indices[j]] = points[indices[j]].normalize(zInv);
        }
        points[indices[0]] = points[indices[0]].normalize(inv);
    }

    /**
     * A constant-time table over the first len points (which should be normalized): lookup(i)
     * reads every entry and keeps the i-th by masking, so the index does not show in the timing.
     */
    public PointLookup createLookupTable(ECPoint[] points, int len) {
        final int fieldBytes = (getFieldSize() + 7) >>> 3;
        final int n = len;
        final byte[] table = new byte[n * fieldBytes * 2];
        int pos = 0;
        for (int i = 0; i < n; ++i) {
            ECPoint p = points[i];
            byte[] px = p.getRawXCoord().toBigInteger().toByteArray();
            byte[] py = p.getRawYCoord().toBigInteger().toByteArray();
            int pxStart = px.length > fieldBytes ? 1 : 0;
            int pxLen = px.length - pxStart;
            int pyStart = py.length > fieldBytes ? 1 : 0;
            int pyLen = py.length - pyStart;
            System.arraycopy(px, pxStart, table, pos + fieldBytes - pxLen, pxLen);
            pos += fieldBytes;
            System.arraycopy(py, pyStart, table, pos + fieldBytes - pyLen, pyLen);
            pos += fieldBytes;
        }
        return new PointLookup() {
            @Override
            public int getSize() {
                return n;
            }

            @Override
            public ECPoint lookup(int index) {
                byte[] x = new byte[fieldBytes];
                byte[] y = new byte[fieldBytes];
                int p = 0;
                for (int i = 0; i < n; ++i) {
                    int mask = ((i ^ index) - 1) >> 31;
                    for (int j = 0; j < fieldBytes; ++j) {
                        x[j] ^= table[p + j] & mask;
                        y[j] ^= table[p + fieldBytes + j] & mask;
                    }
                    p += fieldBytes * 2;
                }
                return createRawPoint(fromBigInteger(new BigInteger(1, x)), fromBigInteger(new BigInteger(1, y)));
            }
        };
    }

    public FieldElement getA() {
        return this.a;
    }

    public FieldElement getB() {
        return this.b;
    }

    public BigInteger getOrder() {
        return this.order;
    }

    public BigInteger getCofactor() {
        return this.cofactor;
    }

    public int getCoordinateSystem() {
        return this.coordinateSystem;
    }

    /**
     * The field's zero and one, as the point formulas use them.
     */
    public FieldElement getZero() {
        return fromBigInteger(BigInteger.ZERO);
    }

    public FieldElement getOne() {
        return fromBigInteger(BigInteger.ONE);
    }

    /**
     * The curve's efficient endomorphism (GLV curves), or null.
     */
    public ValueSource getEndomorphism() {
        return null;
    }

    /**
     * The scalar multiplier of this curve's points, created on first use.
     */
    public synchronized Multiplier getMultiplier() {
        if (this.multiplier == null) {
            this.multiplier = createDefaultMultiplier();
        }
        return this.multiplier;
    }

    protected Multiplier createDefaultMultiplier() {
        return new WindowedMultiplier();
    }

    /**
     * Runs the precomputation named name for the point, keeping its result on the point: the
     * transform receives what was stored under that name before (or null) and returns what to
     * store now.
     */
    public RenderMarker precompute(ECPoint point, String name, PointTransform transform) {
        checkPoint(point);
        Map<String, RenderMarker> table;
        synchronized (point) {
            table = point.preCompTable;
            if (table == null) {
                table = new HashMap<>(4);
                point.preCompTable = table;
            }
        }
        synchronized (table) {
            RenderMarker existing = table.get(name);
            RenderMarker result = transform.apply(existing);
            if (result != existing) {
                table.put(name, result);
            }
            return result;
        }
    }

    /**
     * The point with the given encoding (SEC 1: 0x00 infinity, 0x02/0x03 compressed, 0x04
     * uncompressed, 0x06/0x07 hybrid), checked to lie on the curve.
     */
    public ECPoint decodePoint(byte[] encoded) {
        ECPoint p;
        int expectedLength = (getFieldSize() + 7) / 8;
        byte type = encoded[0];
        switch (type) {
            case 0x00:
                if (encoded.length != 1) {
                    throw new IllegalArgumentException("Incorrect length for infinity encoding");
                }
                p = getInfinity();
                break;
            case 0x02:
            case 0x03: {
                if (encoded.length != expectedLength + 1) {
                    throw new IllegalArgumentException("Incorrect length for compressed encoding");
                }
                int yTilde = type & 1;
                BigInteger x = new BigInteger(1, java.util.Arrays.copyOfRange(encoded, 1, encoded.length));
                p = decompressPoint(yTilde, x);
                if (!p.isValid()) {
                    throw new IllegalArgumentException("Invalid point");
                }
                break;
            }
            case 0x04: {
                if (encoded.length != 2 * expectedLength + 1) {
                    throw new IllegalArgumentException("Incorrect length for uncompressed encoding");
                }
                BigInteger x = new BigInteger(1, java.util.Arrays.copyOfRange(encoded, 1, 1 + expectedLength));
                BigInteger y = new BigInteger(1, java.util.Arrays.copyOfRange(encoded, 1 + expectedLength, encoded.length));
                p = validatePoint(x, y);
                break;
            }
            case 0x06:
            case 0x07: {
                if (encoded.length != 2 * expectedLength + 1) {
                    throw new IllegalArgumentException("Incorrect length for hybrid encoding");
                }
                BigInteger x = new BigInteger(1, java.util.Arrays.copyOfRange(encoded, 1, 1 + expectedLength));
                BigInteger y = new BigInteger(1, java.util.Arrays.copyOfRange(encoded, 1 + expectedLength, encoded.length));
                if (y.testBit(0) != (type == 0x07)) {
                    throw new IllegalArgumentException("Inconsistent Y coordinate in hybrid encoding");
                }
                p = validatePoint(x, y);
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid point encoding 0x" + Integer.toString(type, 16));
        }
        if (type != 0x00 && p.isInfinity()) {
            throw new IllegalArgumentException("Invalid infinity encoding");
        }
        return p;
    }

    /**
     * The point with abscissa x whose y has the given low bit (prime fields: y's parity).
     */
    protected abstract ECPoint decompressPoint(int yTilde, BigInteger x);

    /**
     * Whether the other curve has the same field and coefficients.
     */
    public boolean isSameCurve(ECCurve other) {
        return this == other
                || (other != null
                && getFieldSize() == other.getFieldSize()
                && getClass() == other.getClass()
                && getA().toBigInteger().equals(other.getA().toBigInteger())
                && getB().toBigInteger().equals(other.getB().toBigInteger()));
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof ECCurve && isSameCurve((ECCurve) obj));
    }

    @Override
    public int hashCode() {
        return getFieldSize() ^ Integer.rotateLeft(getA().toBigInteger().hashCode(), 8)
                ^ Integer.rotateLeft(getB().toBigInteger().hashCode(), 16);
    }

    protected void checkPoint(ECPoint point) {
        if (point == null || this != point.getCurve()) {
            throw new IllegalArgumentException("'point' must be non-null and on this curve");
        }
    }

    protected void checkPoints(ECPoint[] points, int off, int len) {
        if (points == null) {
            throw new IllegalArgumentException("'points' cannot be null");
        }
        if (off < 0 || len < 0 || off > points.length - len) {
            throw new IllegalArgumentException("invalid range specified for 'points'");
        }
        for (int i = 0; i < len; ++i) {
            ECPoint point = points[off + i];
            if (point != null && this != point.getCurve()) {
                throw new IllegalArgumentException("'points' entries must be null or on this curve");
            }
        }
    }

    /**
     * A curve y^2 = x^3 + a x + b over the prime field GF(q).
     */
    public abstract static class AbstractFp extends ECCurve {
        protected final BigInteger q;

        protected AbstractFp(BigInteger q) {
            this.q = q;
        }

        /**
         * The field characteristic.
         */
        public BigInteger getQ() {
            return this.q;
        }

        @Override
        protected ECPoint decompressPoint(int yTilde, BigInteger x1) {
            FieldElement x = fromBigInteger(x1);
            FieldElement rhs = x.square().add(this.a).multiply(x).add(this.b);
            FieldElement y = rhs.sqrt();
            if (y == null) {
                throw new IllegalArgumentException("Invalid point compression");
            }
            if (y.testBitZero() != (yTilde == 1)) {
                // Use the other root
                y = y.negate();
            }
            return createRawPoint(x, y);
        }
    }

    /**
     * A curve y^2 + x y = x^3 + a x^2 + b over the binary field GF(2^m), with the reduction
     * polynomial x^m + x^k3 + x^k2 + x^k1 + 1 (k2 = k3 = 0 for a trinomial).
     */
    public abstract static class F2m extends ECCurve {
        protected final int m;
        protected final int k1;
        protected final int k2;
        protected final int k3;

        protected F2m(int m, int k1, int k2, int k3) {
            this.m = m;
            this.k1 = k1;
            this.k2 = k2;
            this.k3 = k3;
        }

        public int getM() {
            return this.m;
        }

        /**
         * In the lambda coordinate systems the stored y is lambda = x + y / x (y itself when x is
         * zero, where y^2 must equal b).
         */
        @Override
        public ECPoint createPoint(BigInteger x, BigInteger y) {
            FieldElement fx = fromBigInteger(x);
            FieldElement fy = fromBigInteger(y);
            switch (getCoordinateSystem()) {
                case COORD_LAMBDA_AFFINE:
                case COORD_LAMBDA_PROJECTIVE:
                    if (fx.isZero()) {
                        if (!fy.square().equals(this.b)) {
                            throw new IllegalArgumentException();
                        }
                    } else {
                        fy = fy.divide(fx).add(fx);
                    }
                    break;
                default:
                    break;
            }
            return createRawPoint(fx, fy);
        }

        public boolean isTrinomial() {
            return this.k2 == 0 && this.k3 == 0;
        }

        public int getK1() {
            return this.k1;
        }

        public int getK2() {
            return this.k2;
        }

        public int getK3() {
            return this.k3;
        }

        private BigInteger[] si;

        /**
         * Solinas' reduction constants s_0, s_1 of a Koblitz curve (see WTauNafUtil.getSi),
         * computed on first use.
         */
        public synchronized BigInteger[] getSi() {
            if (this.si == null) {
                if (!isKoblitz()) {
                    throw new IllegalArgumentException("si is defined for Koblitz curves only");
                }
                this.si = WTauNafUtil.getSi(getFieldSize(), getA().toBigInteger().intValue(), getCofactor());
            }
            return this.si;
        }

        /**
         * Koblitz (anomalous binary) curves have a in {0, 1} and b = 1.
         */
        public boolean isKoblitz() {
            return this.order != null && this.cofactor != null && this.b.isOne()
                    && (this.a.isZero() || this.a.isOne());
        }

        @Override
        protected ECPoint decompressPoint(int yTilde, BigInteger x1) {
            FieldElement x = fromBigInteger(x1);
            FieldElement y;
            if (x.isZero()) {
                y = this.b.sqrt();
            } else {
                // y = x z with z^2 + z = x + a + b / x^2
                FieldElement beta = x.square().invert().multiply(this.b).add(this.a).add(x);
                FieldElement z = solveQuadraticEquation(beta);
                if (z != null) {
                    if (z.testBitZero() != (yTilde == 1)) {
                        z = z.addOne();
                    }
                    switch (getCoordinateSystem()) {
                        case COORD_LAMBDA_AFFINE:
                        case COORD_LAMBDA_PROJECTIVE:
                            y = z.add(x);
                            break;
                        default:
                            y = z.multiply(x);
                            break;
                    }
                } else {
                    y = null;
                }
            }
            if (y == null) {
                throw new IllegalArgumentException("Invalid point compression");
            }
            return createRawPoint(x, y);
        }

        /**
         * A solution z of z^2 + z = beta, or null when there is none (odd m: the half-trace).
         */
        protected FieldElement solveQuadraticEquation(FieldElement beta) {
            if (beta.isZero()) {
                return beta;
            }
            FieldElement.BinaryElement betaF2m = (FieldElement.BinaryElement) beta;
            if ((this.m & 1) != 0) {
                if (betaF2m.trace() != 0) {
                    return null;
                }
                FieldElement z = betaF2m.halfTrace();
                return z.square().add(z).add(beta).isZero() ? z : null;
            }
            FieldElement zeroElement = fromBigInteger(BigInteger.ZERO);
            java.util.Random rand = new java.util.Random();
            FieldElement z;
            FieldElement gamma;
            do {
                FieldElement t = fromBigInteger(new BigInteger(this.m, rand));
                z = zeroElement;
                FieldElement w = beta;
                for (int i = 1; i < this.m; i++) {
                    FieldElement w2 = w.square();
                    z = z.square().add(w2.multiply(t));
                    w = w2.add(beta);
                }
                if (!w.isZero()) {
                    return null;
                }
                gamma = z.square().add(z);
            } while (gamma.isZero());
            return z;
        }
    }
}
