/*
 * A Koblitz binary curve over 283-bit BinaryField283Element values, with a = 0, b = 1, cofactor 4
 * and a hex-encoded order. Points are made through createRawPoint, and scalar multiplication
 * defaults to WTauNafMultiplier. createLookupTable packs points into a flat long array that lookup
 * reads in full.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat320;

final public class Sect283K1Curve extends ECCurve.F2m {
    /**
     * Point with null coordinates, shared by every getInfinity call.
     */
    protected F2mPoint infinity = new F2mPoint(this, null, null);

    public Sect283K1Curve() {
        super(283, 5, 7, 12);

        this.a = this.fromBigInteger(BigInteger.valueOf(0L));
        this.b = this.fromBigInteger(BigInteger.valueOf(1L));
        this.order = new BigInteger(1, HexCodec2.decodeHex("01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFE9" + "AE2ED07577265DFF7F94451E061E163C61"));
        this.cofactor = BigInteger.valueOf(4L);
        // Coordinate system 6 is the only one supportsCoordinateSystem accepts.
        this.coordinateSystem = 6;
    }

    public final boolean supportsCoordinateSystem(int coordinate) {
        return coordinate == 6;
    }

    public final boolean isKoblitz() {
        return true;
    }

    public final int getFieldSize() {
        return 283;
    }

    public final FieldElement fromBigInteger(BigInteger integer) {
        return new BinaryField283Element(integer);
    }

    public final ECPoint getInfinity() {
        return this.infinity;
    }

    protected final Multiplier createDefaultMultiplier() {
        return new WTauNafMultiplier();
    }

    protected final ECCurve cloneCurve() {
        return new Sect283K1Curve();
    }

    protected final ECPoint createRawPoint(FieldElement x, FieldElement y) {
        return new F2mPoint(this, x, y);
    }

    protected final ECPoint createRawPoint(FieldElement x, FieldElement y, FieldElement[] zs) {
        return new F2mPoint(this, x, y, zs);
    }

    /**
     * Each point takes ten longs: five x words, then five y words.
     */
    public final PointLookup createLookupTable(ECPoint[] points, int size) {
        final long[] table = new long[size * 5 * 2];
        int i = 0;

        for (int k = 0; k < size; ++k) {
            ECPoint p = points[k + 0];
            Nat320.copy64(((BinaryField283Element) p.getRawXCoord()).words, 0, table, i);
            i += 5;
            Nat320.copy64(((BinaryField283Element) p.getRawYCoord()).words, 0, table, i);
            i += 5;
        }
        return new PointLookup() {
            public final int getSize() {
                return size;
            }

            public final ECPoint lookup(int index) {
                long[] x = new long[5];
                long[] y = new long[5];
                int offset = 0;
                // For example, with index 2, j = 2 gives (0 - 1) >> 31 = -1, while j = 0 gives (2
                // - 1) >> 31 = 0. An index of size or more matches nothing and yields zero
                // coordinates.
                for (int j = 0; j < size; ++j) {
                    // all bits set only for the entry at index, so every entry is read
                    long MASK = (long) ((j ^ index) - 1) >> 31;
                    for (int l = 0; l < 5; l++) {
                        long tx = x[l];
                        long[] values = table;
                        x[l] = tx ^ values[offset + l] & MASK;
                        y[l] ^= values[offset + 5 + l] & MASK;

                    }
                    offset += 10;
                }
                return createRawPoint(new BinaryField283Element(x), new BinaryField283Element(y));
            }
        };
    }
}
