/*
 * Defines a Koblitz curve over a binary field of degree 163, passing the reduction terms 3, 6 and
 * 7 to the superclass. It sets a and b to 1 and the cofactor to 2, and accepts only coordinate
 * system 6. Field elements are BinaryField163Element values held in three 64-bit words. Points are
 * JacobianCurvePoint instances, and scalar multiplication defaults to WTauNafMultiplier.
 * createLookupTable copies the coordinates of precomputed points into one flat array and returns a
 * table that fetches them by index.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat192;

public final class Sect163Curve extends ECCurve.F2m
{
    protected JacobianCurvePoint infinity;

    public Sect163Curve()
    {
        super(163, 3, 6, 7);
        // The point at infinity has null coordinates and is built once per instance.
        this.infinity = new JacobianCurvePoint(this, null, null);
        // b shares the element created for a.
        this.b = (this.a = this.fromBigInteger(BigInteger.valueOf(1L)));
        this.order = new BigInteger(1, HexCodec2.decodeHex(""));
        this.cofactor = BigInteger.valueOf(2L);
        // Matches the only system that supportsCoordinateSystem accepts.
        this.coordinateSystem = 6;
    }

    @Override
    public final boolean supportsCoordinateSystem(final int n) {
        return n == 6;
    }

    @Override
    public final boolean isKoblitz() {
        return true;
    }

    @Override
    public final int getFieldSize() {
        return 163;
    }

    @Override
    public final FieldElement fromBigInteger(final BigInteger bigInteger) {
        return new BinaryField163Element(bigInteger);
    }

    @Override
    public final ECPoint getInfinity() {
        return this.infinity;
    }

    @Override
    protected final Multiplier createDefaultMultiplier() {
        return new WTauNafMultiplier();
    }

    @Override
    protected final ECCurve cloneCurve() {
        // Builds a fresh instance with the same constants, not a copy of this one.
        return new Sect163Curve();
    }

    @Override
    protected final ECPoint createRawPoint(final FieldElement fieldElement, final FieldElement fieldElement2) {
        return new JacobianCurvePoint(this, fieldElement, fieldElement2);
    }

    @Override
    protected final ECPoint createRawPoint(final FieldElement fieldElement, final FieldElement fieldElement2, final FieldElement[] array) {
        return new JacobianCurvePoint(this, fieldElement, fieldElement2, array);
    }

    @Override
    public final PointLookup createLookupTable(final ECPoint[] array, final int count) {
        // Six longs per point: x in the first three, y in the next three. Every point must hold
        // BinaryField163Element coordinates, or the casts throw ClassCastException.
        final long[] buf = new long[count * 3 * 2];
        int offset = 0;
        for (int i = 0; i < count; ++i) {
            final ECPoint point = array[i + 0];
            Nat192.copy64(((BinaryField163Element) point.getRawXCoord()).values, 0,
                    buf, offset);
            offset += 3;
            Nat192.copy64(((BinaryField163Element) point.getRawYCoord()).values, 0,
                    buf, offset);
            offset += 3;
        }
        return new PointLookup() {
            @Override
            public final int getSize() {
                return count;
            }

            // Constant-time selection: every entry is read, only the matching one is kept by the mask
            @Override
            public final ECPoint lookup(final int n) {
                final long[] array = new long[3];
                final long[] array2 = new long[3];
                int n2 = 0;
                for (int i = 0; i < count; ++i) {
                    // The mask is all ones only when i equals n: 0 - 1 shifted right by 31 is -1,
                    // while any positive i ^ n minus 1 stays non-negative and shifts to 0. So n =
                    // 2 keeps only entry 2. An n at or beyond count keeps nothing and yields zero
                    // coordinates.
                    final long n3 = ((i ^ n) - 1 >> 31);
                    for (int j = 0; j < 3; ++j) {
                        array[j] ^= (buf[n2 + j] & n3);
                        array2[j] ^= (buf[n2 + 3 + j] & n3);
                    }
                    n2 += 6;
                }
                // Uses the two-argument createRawPoint, so no extra coordinates are attached.
                return Sect163Curve.this.createRawPoint(new BinaryField163Element(array), new BinaryField163Element(array2));
            }
        };
    }
}
