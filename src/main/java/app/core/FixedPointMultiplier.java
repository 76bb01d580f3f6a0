/*
 * Multiplies a point by a scalar with a fixed-point comb. The scalar's bits are regrouped into d
 * columns of width bits, and each column indexes a precomputed table. Each step doubles the
 * running sum and adds the looked-up point, and the precomputation's stored point is added at the
 * end.
 */
package app.core;

import java.math.BigInteger;
import org.bouncycastle.math.raw.Nat;

public final class FixedPointMultiplier extends ScalarMultiplier2 {
    protected final ECPoint multiplyPositive(ECPoint p, BigInteger k) {
        ECCurve curve = p.getCurve();
        int size = FixedPointTables.getBitLength(curve);
        if (k.bitLength() > (size))
            throw new IllegalStateException("fixed-point comb doesn't support scalars larger than the curve order");

        PrecompInfo info = FixedPointTables.precompute(p);
        PointLookup lookupTable = info.getTable();
        int width = info.getIndex();

        // With 256 bits and width 5, d = (256 + 4) / 5 = 52, so K holds 260 bits and each index
        // takes bits top − i, top − i − 52, and so on down to zero.
        int d = (size + width - 1) / width;

        ECPoint R = curve.getInfinity();

        int top = width * d - 1;
        int[] K = Nat.fromBigInteger(width * d, k);

        for (int i = 0; i < d; ++i) {
            int secretIndex = 0;

            for (int j = top - i; j >= 0; j -= d)
                secretIndex = secretIndex << 1 | Nat.getBit(K, j);

            ECPoint q = lookupTable.lookup(secretIndex);
            R = R.twicePlus(q);
        }

        return R.add(info.getPoint());
    }
}
