/*
 * Defines a prime-field curve with a = CurveConstants.DEFAULT_A and b = 5, whose elements are
 * Secp224k1FieldElement values and whose points are ProjectivePoint instances; only coordinate
 * system 2 is supported. createLookupTable packs point coordinates into one int array and returns
 * a PointLookup that rebuilds a chosen point by scanning every entry.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat224;

public final class BinaryKoblitzCurve extends ECCurve.AbstractFp {

    /**
     * Passed to the superclass constructor, and its bit length is used by getFieldSize. This
     * static field shadows the inherited order, so the constructor writes super.order to set the
     * inherited one to a different value.
     */
    public static final BigInteger order = new BigInteger(1, HexCodec2.decodeHex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFE56D"));
    /**
     * Point at infinity with null coordinates; getInfinity returns this same instance on every
     * call.
     */
    protected ProjectivePoint infinity = new ProjectivePoint(this, null, null);

    public BinaryKoblitzCurve() {
        super(order);

        this.a = fromBigInteger(CurveConstants.DEFAULT_A);
        this.b = fromBigInteger(BigInteger.valueOf(5L));
        super.order = new BigInteger(1, HexCodec2.decodeHex("010000000000000000000000000001DCE8D2EC6184CAF0A971769FB1F7"));
        this.cofactor = BigInteger.valueOf(1L);
        this.coordinateSystem = 2;
    }

    @Override
    public final boolean supportsCoordinateSystem(int n) {
        return n == 2;
    }

    @Override
    public final int getFieldSize() {
        return order.bitLength();
    }

    @Override
    public final FieldElement fromBigInteger(BigInteger x) {
        return new Secp224k1FieldElement(x);
    }

    @Override
    public final ECPoint getInfinity() {
        return infinity;
    }

    @Override
    protected final ECCurve cloneCurve() {
        return new BinaryKoblitzCurve();
    }

    @Override
    protected final ECPoint createRawPoint(FieldElement x, FieldElement y) {
        return new ProjectivePoint(this, x, y);
    }

    @Override
    protected final ECPoint createRawPoint(FieldElement x, FieldElement y, FieldElement[] zs) {
        return new ProjectivePoint(this, x, y, zs);
    }

    @Override
    public final PointLookup createLookupTable(final ECPoint[] points, final int n) {
        // Each point takes two 7-int limb blocks, X then Y, so entry i starts at 14 * i; for
        // example, n = 3 needs 42 ints.
        final int[] table = new int[n * 7 * 2];
        int n2 = 0;
        for (int i = 0; i < n; ++i) {
            final ECPoint ecPoint = points[i + 0];

            // The casts require every point to have Secp224k1FieldElement coordinates; any other
            // element type throws ClassCastException.
            Nat224.copy(((Secp224k1FieldElement)ecPoint.getXCoord()).limbs, 0, table, n2);
            n2 += 7;
            Nat224.copy(((Secp224k1FieldElement)ecPoint.getYCoord()).limbs, 0, table, n2);
            n2 += 7;
        }

        return new PointLookup() {
            @Override
            public final int getSize() {
                return n;
            }

            @Override
            public final ECPoint lookup(int index) {
                final int[] zx = new int[7];
                final int[] zy = new int[7];
                int pos = 0;
                // Scan every entry and keep only the requested one via a mask, in constant time.
                for (int i = 0; i < n; ++i) {
                    // The mask is all ones when i equals index and zero otherwise. For index 2, i
                    // = 2 gives (0 - 1) >> 31 = -1, while i = 3 gives (1 - 1) >> 31 = 0. An index
                    // of n or more matches no entry and yields zero coordinates.
                    int mask = ((i ^ index) - 1) >> 31;

                    for (int j = 0; j < 7; ++j) {
                        zx[j] ^= table[pos + j] & mask;
                        zy[j] ^= table[pos + 7 + j] & mask;
                    }

                    pos += 14;
                }
                return BinaryKoblitzCurve.this.createRawPoint(new Secp224k1FieldElement(zx), new Secp224k1FieldElement(zy));
            }
        };
    }
}
