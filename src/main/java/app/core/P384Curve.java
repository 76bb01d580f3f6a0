/*
 * Defines a prime-field curve with fixed field order, a, b, order and cofactor, whose elements are
 * PrimeField192Element values of six int limbs and whose points are ProjectiveCurvePoint2 objects.
 * The constructor fills in the inherited parameters, and only coordinate system 2 is accepted.
 * createLookupTable copies the x and y limbs of a point array into one flat int table. The
 * PointLookup it returns rebuilds any entry by scanning the whole table.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat192;

public final class P384Curve extends ECCurve.AbstractFp{

    public static final BigInteger FIELD_ORDER =
            new BigInteger(1, HexCodec2.
                    decodeHex("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFEE37"));

    /**
     * One infinity point with null coordinates is created per curve instance, and getInfinity
     * returns this field.
     */
    protected ProjectiveCurvePoint2 infinity = new ProjectiveCurvePoint2(this, null, null);

    public P384Curve(){
        super(FIELD_ORDER);

        a = fromBigInteger(CurveConstants.ZERO);
        b = fromBigInteger(BigInteger.valueOf(3L));

        order = new BigInteger(1, HexCodec2.decodeHex("FFFFFFFFFFFFFFFFFFFFFFFE26F2FC170F69466A74DEFD8D"));
        cofactor = BigInteger.valueOf(1);
        coordinateSystem = 2;
    }

    @Override
    public final boolean supportsCoordinateSystem(int coordinateSystem){
        // Accepts only 2, the value the constructor stores in coordinateSystem; all other values
        // are rejected.
        switch(coordinateSystem){
            case 2:
                return true;
            default:
                return false;
        }
    }

    @Override
    public final int getFieldSize(){
        return FIELD_ORDER.bitLength();
    }

    @Override
    public final FieldElement fromBigInteger(BigInteger x){
        return new PrimeField192Element(x);
    }

    @Override
    public final ECPoint getInfinity() {
        return infinity;
    }

    @Override
    protected final ECCurve cloneCurve(){
        // The clone is built through the constructor, so it gets the same fixed parameters and its
        // own infinity point.
        return new P384Curve();
    }

    @Override
    protected final ECPoint createRawPoint(FieldElement x, FieldElement y){
        return new ProjectiveCurvePoint2(this, x, y);
    }

    @Override
    protected final ECPoint createRawPoint(FieldElement x, FieldElement y, FieldElement[] zs){
        return new ProjectiveCurvePoint2(this, x, y, zs);
    }

    // table holds the x and then the y limbs of each point, six ints apiece;
    // lookups read every entry and mask out all but the requested one
    @Override
    public final PointLookup createLookupTable(ECPoint[] points, final int count){
        // With count 3 the table holds 36 ints and point i starts at 12·i; only the first count
        // entries of points are read.
        int[] table = new int[count * 6 * 2];
        int offset = 0;

        for(int i = 0; i < count; i++){
            ECPoint p = points[i+0];
            Nat192.copy(((PrimeField192Element)p.getXCoord()).limbs, 0, table, offset);
            offset += 6;
            Nat192.copy(((PrimeField192Element)p.getYCoord()).limbs, 0, table, offset);
            offset += 6;
        }
        
        return new PointLookup(){
            @Override
            public final int getSize(){
                return count;
            }
            @Override
            public final ECPoint lookup(int n){
                int[] x = new int[6];
                int[] y = new int[6];
                int pos = 0;

                for(int i = 0; i < count; i++){
                    // Arithmetic binds before the shift, so this is ((n ^ i) - 1) >> 31. For n = 1
                    // and count 3: i = 0 gives 0 >> 31 = 0, i = 1 gives -1 >> 31 = -1, and i = 2
                    // gives 2 >> 31 = 0. Only entry 1 is therefore XORed in, and an n at or above
                    // count matches nothing, which yields zero limbs.
                    int MASK_BIT = (n ^ i) - 1 >> 31;

                    for(int j = 0; j < 6; j++){
                        x[j] ^= table[pos + 0 + j] & MASK_BIT;
                        y[j] ^= table[pos + 6 + j] & MASK_BIT;
                    }

                    pos += 12;
                }

                // The rebuilt point comes from createRawPoint without a z array.
                return createRawPoint(new PrimeField192Element(x), new PrimeField192Element(y));
            }
        };
    }
}
