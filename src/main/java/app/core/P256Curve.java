/*
 * Defines a prime-field curve whose field elements are P384FieldElement values of twelve 32-bit
 * words, with a, b, order and a cofactor of one fixed in the constructor. Points are CurvePoint2
 * instances, and only coordinate system 2 is accepted. createLookupTable copies the affine
 * coordinates of a set of points into a flat int array and returns a lookup that scans every entry
 * and picks one by masking.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat;

public final class P256Curve extends ECCurve.AbstractFp {
    // P-384 field prime
    public static final BigInteger PRIME = new BigInteger(1, HexCodec2.decodeHex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFF"));
    protected CurvePoint2 infinity;

    public P256Curve() {
        super(PRIME);
        // Infinity is a CurvePoint2 with null coordinates, and every getInfinity call on this
        // instance returns it.
        this.infinity = new CurvePoint2(this, null, null);
        this.a = fromBigInteger(new BigInteger(1, HexCodec2.decodeHex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFC")));
        this.b = fromBigInteger(new BigInteger(1, HexCodec2.decodeHex("B3312FA7E23EE7E4988E056BE3F82D19181D9C6EFE8141120314088F5013875AC656398D8A2ED19D2A85C8EDD3EC2AEF")));
        this.order = new BigInteger(1, HexCodec2.decodeHex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC7634D81F4372DDF581A0DB248B0A77AECEC196ACCC52973"));
        this.cofactor = BigInteger.valueOf(1L);
        this.coordinateSystem = 2;
    }

    @Override public final boolean supportsCoordinateSystem(int coordinateSystem) {
        // Only the system set in the constructor is supported.
        return coordinateSystem == 2;
    }

    @Override public final int getFieldSize() {
        return PRIME.bitLength();
    }

    @Override public final FieldElement fromBigInteger(BigInteger value) {
        return new P384FieldElement(value);
    }

    @Override public final ECPoint getInfinity() {
        return this.infinity;
    }

    @Override protected final ECCurve cloneCurve() {
        return new P256Curve();
    }

    @Override protected final ECPoint createRawPoint(FieldElement x, FieldElement y) {
        return new CurvePoint2(this, x, y);
    }

    @Override protected final ECPoint createRawPoint(FieldElement x, FieldElement y, FieldElement[] zs) {
        return new CurvePoint2(this, x, y, zs);
    }

    @Override public final PointLookup createLookupTable(ECPoint[] points, int count) {
        // Each point takes 24 words, x then y, so a count of 3 gives a table of 72 ints.
        int[] table = new int[count * 12 * 2];
        int offset = 0;
        for (int i = 0; i < count; i++) {
            ECPoint point = points[i + 0];
            Nat.copy(12, ((P384FieldElement)point.getAffineXCoord()).values, 0, table, offset);
            offset += 12;
            Nat.copy(12, ((P384FieldElement)point.getAffineYCoord()).values, 0, table, offset);
            offset += 12;
        }
        return new PointLookup() {
            @Override
            public final int getSize() {
                return count;
            }

            @Override
            public final ECPoint lookup(int index) {
                int[] xs = new int[12];
                int[] ys = new int[12];
                int pos = 0;
                for (int i = 0; i < count; i++) {
                    // mask is -1 when i equals index, since 0 - 1 >> 31 is -1; for a nonnegative
                    // index that differs, i ^ index is positive and the mask is 0, e.g. i 2 and
                    // index 3 give 1 - 1 = 0. Every entry is read whatever the index.
                    int mask = (i ^ index) - 1 >> 31;
                    for (int j = 0; j < 12; j++) {
                        xs[j] ^= table[pos + 0 + j] & mask;
                        ys[j] ^= table[pos + 12 + j] & mask;
                    }
                    pos += 24;
                }
                // A nonnegative index of count or more matches no entry and yields zero
                // coordinates.
                return P256Curve.this.createRawPoint(new P384FieldElement(xs), new P384FieldElement(ys));
            }
        };
    }
}
