package app.core;

import java.math.BigInteger;

public final class Sect233Curve extends ECCurve.e_2 {
    public static final BigInteger prime;
    protected JacobianPoint2 infinity;

    public Sect233Curve() {
        super(Sect233Curve.prime);
        this.infinity = new JacobianPoint2(this, null, null);
        this.b = this
                .fromBigInteger(new BigInteger(1, HexCodec2
                        .decodeHex("")));
        this.c = this
                .fromBigInteger(new BigInteger(1, HexCodec2
                        .decodeHex("")));
        this.d_4 = new BigInteger(1, HexCodec2.decodeHex(""));
        this.e = BigInteger.valueOf(1L);
        this.f = 2;
    }

    @Override
    public final boolean supportsCoordinateSystem(final int n) {
        return n == 2;
    }

    @Override
    public final int getFieldSize() {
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
    protected final ECPoint y(
            final FieldElement fieldElement, final FieldElement fieldElement2,
            final FieldElement[] array) {
        return new JacobianPoint2(this, fieldElement, fieldElement2, array);
    }

    @Override
    public final PointLookup createCacheTable(final ECPoint[] array, final int count) {
        final int[] buf = new int[count * 5 * 2];
        int offset = 0;
        for (int i = 0; i < count; ++i) {
            final ECPoint point = array[i + 0];
            Nat160.copyTo(((P160R2FieldElement) point.u()).values,
                    buf, offset);
            offset += 5;
            Nat160.copyTo(((P160R2FieldElement) point.t()).values,
                    buf, offset);
            offset += 5;
        }
        return new PointLookup() {
            @Override
            public final int size() {
                return count;
            }

            // Constant-time selection: every entry is read, only the matching one is kept by the mask
            @Override
            public final ECPoint get(final int n) {
                final int[] array = new int[5];
                final int[] array2 = new int[5];
                int n2 = 0;
                for (int i = 0; i < count; ++i) {
                    final int n3 = ((i ^ n) - 1 >> 31);
                    for (int j = 0; j < 5; ++j) {
                        array[j] ^= (buf[n2 + j] & n3);
                        array2[j] ^= (buf[n2 + 5 + j] & n3);
                    }
                    n2 += 10;
                }
                return Sect233Curve.this.createRawPoint(new P160R2FieldElement(
                        array), new P160R2FieldElement(array2));
            }
        };
    }

    static {
        prime = new BigInteger(1, HexCodec2.decodeHex(""));
    }
}
