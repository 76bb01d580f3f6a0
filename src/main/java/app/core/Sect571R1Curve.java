/*
 * Defines a binary-field elliptic curve of degree 571 whose field elements are Sect571FieldElement
 * objects, and builds point lookup tables that scan every entry. The constructor fixes the
 * coefficients, the order, cofactor 2 and coordinate system 6, which is the only system
 * supportsCoordinateSystem accepts.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.util.encoders.Hex;

public final class Sect571R1Curve extends ECCurve.F2m {

    static final Sect571FieldElement generator = new Sect571FieldElement(new BigInteger(1, Hex.decode("")));
    static final Sect571FieldElement negatedGenerator = (Sect571FieldElement) Sect571R1Curve.generator.invert();

    protected EcPointImpl infinity;

    public Sect571R1Curve() {
        // Passes degree 571 and the exponents 2, 5 and 10 to the base curve.
        super(571, 2, 5, 10);
        // The point at infinity has null coordinates, and getInfinity returns this single shared
        // instance.
        this.infinity = new EcPointImpl(this, null, null);

        this.a = fromBigInteger(BigInteger.valueOf(1));
        this.b = Sect571R1Curve.generator;
        this.order = new BigInteger(1, Hex.decode(""));
        this.cofactor = BigInteger.valueOf(2);

        this.coordinateSystem = 6;
    }

    @Override public boolean supportsCoordinateSystem(int coordinateSystem) {
        return coordinateSystem == 6;
    }

    @Override public boolean isKoblitz() {
        return false;
    }

    @Override public int getFieldSize() {
        return 571;
    }

    @Override public FieldElement fromBigInteger(BigInteger x) {
        return new Sect571FieldElement(x);
    }

    @Override public ECPoint getInfinity() {
        return infinity;
    }

    @Override protected ECCurve cloneCurve() {
        return new Sect571R1Curve();
    }

    @Override protected ECPoint createRawPoint(FieldElement x, FieldElement y) {
        return new EcPointImpl(this, x, y);
    }

    @Override protected ECPoint createRawPoint(FieldElement x, FieldElement y, FieldElement[] zs) {
        return new EcPointImpl(this, x, y, zs);
    }

    @Override public PointLookup createLookupTable(ECPoint[] points, final int count) {
        // Each point takes 18 longs: nine words of x, then nine words of the raw y.
        final long[] table = new long[(count * 9) * 2];
        int pos = 0;
        for (int i = 0; i < count; ++i) {
            ECPoint p = points[i];
            FieldElementArrays.copyTo(((Sect571FieldElement) p.getXCoord()).words, table, pos);
            pos += 9;
            FieldElementArrays.copyTo(((Sect571FieldElement) p.getRawYCoord()).words, table, pos);
            pos += 9;
        }

        return new PointLookup() {
            @Override public int getSize() {
                return count;
            }

            @Override public ECPoint lookup(int index) {
                long[] x = new long[9];
                long[] y = new long[9];

                // Every entry is read whatever the index, and only the masked one survives the
                // XOR. An index outside 0..count-1 yields all-zero coordinates.
                for (int i = 0, pos = 0; i < count; ++i) {
                    // When i equals index, (0 - 1) >> 31 is -1, an all-ones mask. For any other
                    // non-negative pair the difference is at least 0, so the mask is 0.
                    long matchZero = ((i ^ index) - 1) >> 31;
                    for (int j = 0; j < 9; ++j) {
                        x[j] ^= table[pos + j] & matchZero;
                        y[j] ^= table[pos + 9 + j] & matchZero;
                    }
                    pos += (9 * 2);
                }

                return createRawPoint(new Sect571FieldElement(x), new Sect571FieldElement(y));
            }
        };
    }

}
