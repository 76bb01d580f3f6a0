package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat256;

/**
 * Binary curve over GF(2^239), reduced by the trinomial x^239 + x^158 + 1.
 */
public final class Curve239 extends ECCurve.F2m {

    /**
     * The point at infinity of this curve.
     */
    protected ECPoint infinityPoint = new ProjectivePointA(this, null, null);

    /**
     * Constructs the GF(2^239) curve with predefined parameters.
     *
     * <ul>
     *   <li>m = 239</li>
     *   <li>a = 0</li>
     *   <li>b = 1</li>
     *   <li>Order n = 0x2000000000000000000000000000005A79FEC67CB6E91F1C1DA800E478A5</li>
     *   <li>Cofactor h = 4</li>
     *   <li>Coordinate system = 6</li>
     * </ul>
     */
    public Curve239() {
        // 239 and 158 are the exponents of the reduction trinomial named in the class comment.
        super(239, 158, 0, 0);
        this.a = fromBigInteger(BigInteger.valueOf(0));
        this.b = fromBigInteger(BigInteger.valueOf(1));
        // The signum of 1 keeps the order positive whatever its leading bit.
        this.order = new BigInteger(1, HexCodec2.decodeHex("2000000000000000000000000000005A79FEC67CB6E91F1C1DA800E478A5"));
        this.cofactor = BigInteger.valueOf(4);

        // This must match supportsCoordinateSystem, which accepts only 6.
        this.coordinateSystem = 6;
    }

    /**
     * {@inheritDoc}
     * 
     * @return {@code true} only for coordinate system 6
     */
    @Override
    public boolean supportsCoordinateSystem(int coord) {
        return coord == 6;
    }

    /**
     * {@inheritDoc}
     * 
     * @return always {@code true}
     */
    @Override
    public boolean isKoblitz() {
        return true;
    }

    /**
     * {@inheritDoc}
     * 
     * @return the field size (239)
     */
    @Override
    public int getFieldSize() {
        return 239;
    }

    /**
     * {@inheritDoc}
     * 
     * <p>Wraps the value in a {@link Sect239FieldElement}.</p>
     */
    @Override
    public FieldElement fromBigInteger(BigInteger x) {
        return new Sect239FieldElement(x);
    }

    /**
     * {@inheritDoc}
     * 
     * @return the point at infinity
     */
    @Override
    public ECPoint getInfinity() {
        return infinityPoint;
    }

    /**
     * {@inheritDoc}
     * 
     * <p>Returns a new {@link WTauNafMultiplier}.</p>
     */
    @Override
    protected Multiplier createDefaultMultiplier() {
        return new WTauNafMultiplier();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ECCurve cloneCurve() {
        return new Curve239();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ECPoint createRawPoint(FieldElement x, FieldElement y) {
        return new ProjectivePointA(this, x, y);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ECPoint createRawPoint(FieldElement x, FieldElement y, FieldElement[] zs) {
        return new ProjectivePointA(this, x, y, zs);
    }

    /**
     * {@inheritDoc}
     * 
     * <p>Stores the (x, y) coordinates of the points in a flattened array.
     * A lookup scans every entry and selects the requested one with a mask.</p>
     *
     * @param points precomputed curve points
     * @param count number of points
     * @return a {@link PointLookup} instance
     */
    @Override
    public PointLookup createLookupTable(final ECPoint[] points, final int count) {
        // Four 64-bit words hold one 239-bit field element, since 4 × 64 = 256. Entry i occupies
        // table[i*8 .. i*8+7], with x first and y after.
        final int FE_WORDS = 4;
        final long[] table = new long[count * FE_WORDS * 2];
        {
            for (int i = 0, pos = 0; i < count; i++) {
                ECPoint p = points[i + 0];
                Sect239FieldElement px = (Sect239FieldElement) p.getAffineXCoord();
                Sect239FieldElement py = (Sect239FieldElement) p.getRawYCoord();
                Nat256.copy64(px.limbs, 0, table, pos);
                pos += FE_WORDS;
                Nat256.copy64(py.limbs, 0, table, pos);
                pos += FE_WORDS;
            }
        }
        return new PointLookup() {
            @Override
            public int getSize() {
                return count;
            }

            @Override
            public ECPoint lookup(int index) {
                long[] x = new long[FE_WORDS];
                long[] y = new long[FE_WORDS];
                for (int i = 0, pos = 0; i < count; i++) {
                    // The mask is all ones only when i == index: (0 - 1) >> 31 = -1, widened to 64
                    // set bits. Any other i in range gives (positive - 1) >> 31 = 0. Every entry
                    // is read whatever the index, and index must lie in 0..count-1.
                    long MASK = ((i ^ index) - 1) >> 31;
                    for (int j = 0; j < FE_WORDS; j++) {
                        x[j] ^= table[pos + j] & MASK;
                        y[j] ^= table[pos + FE_WORDS + j] & MASK;
                    }
                    pos += (FE_WORDS * 2);
                }
                // Entries that do not match add nothing, so x and y hold exactly the selected
                // entry.
                return createRawPoint(new Sect239FieldElement(x), new Sect239FieldElement(y));
            }
        };
    }
}
