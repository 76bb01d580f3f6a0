/*
 * Defines a prime-field elliptic curve whose field elements are P160R2FieldElement values of five
 * 32-bit words, with a from CurveConstants, b equal to 7, cofactor 1 and one coordinate system.
 * The static order, filled from Sect233Curve.prime, goes to the superclass constructor and sets
 * the field size, while a decoded constant is then stored as the superclass order.
 * createLookupTable packs point coordinates into one int array and returns a PointLookup that
 * rebuilds an entry by masking across all entries instead of indexing directly.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat160;

public final class Gf2mCurve extends ECCurve.AbstractFp {
     /**
      * Assigned in the static block, so it already holds its value when the constructor passes it
      * to super.
      */
     public static final BigInteger order;
     protected CurvePoint infinity;

     public Gf2mCurve() {
            super(order);
            // Infinity is the point with null x and y; getInfinity returns this same instance each
            // time.
            this.infinity = new CurvePoint(this, null, null);
            this.a = this.fromBigInteger(CurveConstants.DEFAULT_A);
            this.b = this.fromBigInteger(BigInteger.valueOf(7L));
            // Assigns the superclass order field after construction, separately from the static
            // order passed to super.
            super.order = new BigInteger(1, HexCodec2.decodeHex("0100000000000000000001B8FA16DFAB9ACA16B6B3"));
            this.cofactor = BigInteger.valueOf(1L);
            this.coordinateSystem = 2;
     }

     @Override
     public final boolean supportsCoordinateSystem(int system) {
            boolean supported = false;
            if (system == 2) {
                  supported = true;
            }

            return supported;
     }

     @Override
     public final int getFieldSize() {
            return order.bitLength();
     }

     @Override
     public final FieldElement fromBigInteger(BigInteger value) {
            return new P160R2FieldElement(value);
     }

     @Override
     public final ECPoint getInfinity() {
            return this.infinity;
     }

     @Override
     protected final ECCurve cloneCurve() {
            return new Gf2mCurve();
     }

     @Override
     protected final ECPoint createRawPoint(FieldElement x, FieldElement y) {
            return new CurvePoint(this, x, y);
     }

     @Override
     protected final ECPoint createRawPoint(FieldElement x, FieldElement y, FieldElement[] zs) {
            return new CurvePoint(this, x, y, zs);
     }

     @Override
     public final PointLookup createLookupTable(ECPoint[] points, final int count) {
          // Ten ints per point: words 0 to 4 hold x and words 5 to 9 hold y, so a count of 3 gives
          // 30 ints.
          final int[] table = new int[count * 5 * 2];
          int offset = 0;

            for(int i = 0; i < count; ++i) {
                  ECPoint point = points[i + 0];
                  Nat160.copy(((P160R2FieldElement)point.getRawXCoord()).f, 0, table, offset);
                  offset += 5;
                  Nat160.copy(((P160R2FieldElement)point.getRawYCoord()).f, 0, table, offset);
                  offset += 5;
            }

            return new PointLookup() {
                  @Override
                  public final int getSize() {
                        return count;
                  }

                  @Override
                  public final ECPoint lookup(int index) {
                        int[] x = new int[5];
                        int[] y = new int[5];
                        int position = 0;

                        // Scans every entry; the mask is all ones only for the requested index.
                        for(int entry = 0; entry < count; ++entry) {
                              int diff = entry ^ index;
                              // For entry 3 and index 3, diff is 0 and -1 >> 31 gives -1; for
                              // entry 2, diff is 1 and 0 >> 31 gives 0, so only the match survives
                              // the AND.
                              int mask = diff - 1 >> 31;

                              for(int word = 0; word < 5; ++word) {
                                    x[word] ^= table[position + word] & mask;
                                    y[word] ^= table[position + 5 + word] & mask;
                              }

                              position += 10;
                        }

                        // A nonnegative index outside 0 to count - 1 matches no entry, leaving x
                        // and y as all-zero words.
                        return Gf2mCurve.this.createRawPoint(new P160R2FieldElement(x), new P160R2FieldElement(y));
                  }
            };
     }

     static {
            order = Sect233Curve.prime;
     }
}
