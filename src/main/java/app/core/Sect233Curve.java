/*
 * Defines a curve over a prime field. The prime, a, b and order are decoded from hex text in the
 * static block and the constructor, the cofactor is 1, and only coordinate system 2 is accepted.
 * Field elements are P160R2FieldElement values held in five 32-bit words, and points are
 * JacobianPoint2 instances. createLookupTable flattens precomputed points into one int array and
 * returns a table whose lookup reads every entry on each request.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat160;

public final class Sect233Curve extends ECCurve.AbstractFp {
    /**
     * Set in the static block, so it exists before any constructor passes it to the superclass.
     */
    public static final BigInteger prime;
    protected JacobianPoint2 infinity;

    public Sect233Curve() {
        super(Sect233Curve.prime);
        // The point at infinity has null coordinates and is built once per instance.
        this.infinity = new JacobianPoint2(this, null, null);
        this.a = this
                .fromBigInteger(new BigInteger(1, HexCodec2
                        .decodeHex("")));
        this.b = this
                .fromBigInteger(new BigInteger(1, HexCodec2
                        .decodeHex("")));
        this.order = new BigInteger(1, HexCodec2.decodeHex(""));
        this.cofactor = BigInteger.valueOf(1L);
        // Matches the only system that supportsCoordinateSystem accepts.
        this.coordinateSystem = 2;
    }

    @Override
    public final boolean supportsCoordinateSystem(final int n) {
        return n == 2;
    }

    @Override
    public final int getFieldSize() {
        // Follows the prime's bit length rather than a fixed number.
        return Sect233Curve.prime.bitLength();
    }

    @Override
    public final FieldElement fromBigInteger(final BigInteger bigInteger) {
        return new P160R2FieldElement(bigInteger);
    }

    @Override
    public final ECPoint getInfinity() {
        return this.infinity;
    }

    @Override
    protected final ECCurve cloneCurve() {
        return new Sect233Curve();
    }

    @Override
    protected final ECPoint createRawPoint(final FieldElement fieldElement,
            final FieldElement fieldElement2) {
        return new JacobianPoint2(this, fieldElement, fieldElement2);
    }

    @Override
    protected final ECPoint createRawPoint(
            final FieldElement fieldElement, final FieldElement fieldElement2,
            final FieldElement[] array) {
        return new JacobianPoint2(this, fieldElement, fieldElement2, array);
    }

    @Override
    public final PointLookup createLookupTable(final ECPoint[] array, final int count) {
        // Ten ints per point: x in the first five, y in the next five. Every point must hold
        // P160R2FieldElement coordinates, or the casts throw ClassCastException.
        final int[] buf = new int[count * 5 * 2];
        int offset = 0;
        for (int i = 0; i < count; ++i) {
            final ECPoint point = array[i + 0];
            Nat160.copy(((P160R2FieldElement) point.getRawXCoord()).f, 0,
                    buf, offset);
            offset += 5;
            Nat160.copy(((P160R2FieldElement) point.getRawYCoord()).f, 0,
                    buf, offset);
            offset += 5;
        }
        return new PointLookup() {
            @Override
            public final int getSize() {
                return count;
            }

            // Constant-time selection: every entry is read, only the matching one is kept by the mask
            @Override
            public final ECPoint lookup(final int n) {
                final int[] array = new int[5];
                final int[] array2 = new int[5];
                int n2 = 0;
                for (int i = 0; i < count; ++i) {
                    // Only i equal to n gives (0 - 1) >> 31 = -1, an all-ones mask; for example, n
                    // = 3 keeps only entry 3. An n at or beyond count leaves both coordinates
                    // zero.
                    final int n3 = ((i ^ n) - 1 >> 31);
                    for (int j = 0; j < 5; ++j) {
                        array[j] ^= (buf[n2 + j] & n3);
                        array2[j] ^= (buf[n2 + 5 + j] & n3);
                    }
                    // A stride of 10 moves from one point's x to the next point's x.
                    n2 += 10;
                }
                return Sect233Curve.this.createRawPoint(new P160R2FieldElement(
                        array), new P160R2FieldElement(array2));
            }
        };
    }

    static {
        // Runs once when the class loads, before any constructor runs.
        prime = new BigInteger(1, HexCodec2.decodeHex(""));
    }
}
