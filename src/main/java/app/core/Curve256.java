/*
 * Defines a prime-field curve with P256FieldElement coordinates and ProjectivePointJacobian
 * points, sharing one infinity point. createLookupTable packs precomputed points into a flat int
 * array and returns a PointLookup whose lookups read every entry whatever the index.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat256;

public final class Curve256 extends ECCurve.AbstractFp {
    public static final BigInteger order = new BigInteger(1,
            HexCodec2.decodeHex("FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF"));
    protected ProjectivePointJacobian infinity;

    public Curve256() {
        super(order);

        this.infinity = new ProjectivePointJacobian(this, null, null);

        this.a = fromBigInteger(new BigInteger(1,
                HexCodec2.decodeHex("FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFC")));
        this.b = fromBigInteger(new BigInteger(1,
                HexCodec2.decodeHex("5AC635D8AA3A93E7B3EBBD55769886BC651D06B0CC53B0F63BCE3C3E27D2604B")));
        // This sets the inherited instance order field to a second value; the static order passed
        // to the superclass above stays as it is, and getFieldSize reads the static one.
        super.order = new BigInteger(1,
                HexCodec2.decodeHex("FFFFFFFF00000000FFFFFFFFFFFFFFFFBCE6FAADA7179E84F3B9CAC2FC632551"));
        this.cofactor = BigInteger.valueOf(1);
        this.coordinateSystem = 2;
    }

    public final boolean supportsCoordinateSystem(int coord) {
        return coord == 2;
    }

    public final int getFieldSize() {
        return order.bitLength();
    }

    public final FieldElement fromBigInteger(BigInteger x) {
        return new P256FieldElement(x);
    }

    public final ECPoint getInfinity() {
        return infinity;
    }

    protected final ECCurve cloneCurve() {
        return new Curve256();
    }

    protected final ECPoint createRawPoint(FieldElement x, FieldElement y) {
        return new ProjectivePointJacobian(this, x, y);
    }

    protected final ECPoint createRawPoint(FieldElement x, FieldElement y, FieldElement[] zs) {
        return new ProjectivePointJacobian(this, x, y, zs);
    }

    public final PointLookup createLookupTable(final ECPoint[] points, final int count) {
        // Each point takes 16 ints, eight limbs of x then eight of y, so entry i starts at 16·i.
        final int[] table = new int[count * 8 * 2];
        {
            int i = 0;
            for (int j = 0; j < count; j++) {
                // Each coordinate must be a P256FieldElement, or the cast throws
                // ClassCastException.
                ECPoint p = points[j + 0];
                Nat256.copy(((P256FieldElement) p.getXCoord()).limbs, 0, table, i);
                i += 8;
                Nat256.copy(((P256FieldElement) p.getYCoord()).limbs, 0, table, i);
                i += 8;
            }
        }

        return new PointLookup() {
            public int getSize() {
                return count;
            }

            public ECPoint lookup(int index) {
                int[] px = new int[8], py = new int[8];
                int off = 0;

                for (int i = 0; i < count; i++) {
                    // mask is all ones only for the matching entry: i = index = 3 gives (0 − 1) >>
                    // 31 = −1, while i = 2 with index 3 gives (1 − 1) >> 31 = 0. Only one entry
                    // survives the AND.
                    int mask = ((i ^ index) - 1) >> 31;

                    for (int j = 0; j < 8; j++) {
                        px[j] ^= table[off + j] & mask;
                        py[j] ^= table[off + 8 + j] & mask;
                    }

                    off += 16;
                }

                return Curve256.this.createRawPoint(new P256FieldElement(px), new P256FieldElement(py));
            }
        };
    }
}
