/*
 * Builds a table of point combinations for one point, or reuses the one cached by the curve under
 * the name "bc_fixed_point". The bit length of order times cofactor is split into 5 or 6 groups of
 * g bits. The table holds the point plus every subset sum of its multiples by 2^(i·g). The result
 * also records the point minus its first multiple and the group count.
 */
package app.core;

import java.math.BigInteger;

public final class FixedPointTables {
    public static PrecompInfo precompute(ECPoint point) {
        final ECCurve curve = point.getCurve();
        return (PrecompInfo) curve.precompute(
                point,
                "bc_fixed_point",
                new PointTransform() {
            private static boolean hasTable(PrecompInfo precomputeResponse,
                                            int minTableCount) {
                return precomputeResponse != null && hasMinSize(precomputeResponse.getTable(), minTableCount);
            }

            private static boolean hasMinSize(PointLookup table, int minTableSize) {
                return table != null && table.getSize() >= minTableSize;
            }

            @Override
            public final RenderMarker apply(RenderMarker st) {
                PrecompInfo existingTables
                        = st instanceof PrecompInfo ? (PrecompInfo) st : null;
                final int bits = getBitLength(curve);
                // When order times cofactor exceeds 257 bits there are 6 groups and a 64-entry
                // table; otherwise there are 5 groups and 32 entries.
                final int tableCount = bits > 257 ? 6 : 5;
                final int tableSize = 1 << tableCount;
                // An existing cached table is kept when it already has at least tableSize entries.
                if (hasTable(existingTables, tableSize)) {
                    return existingTables;
                }
                // Ceiling division: 256 bits over 5 groups gives g = 52, so firstGroup[i] is
                // point·2^(52i).
                final int tableGroupSize = (bits + tableCount - 1) / tableCount;
                ECPoint[] firstGroup = new ECPoint[tableCount + 1];
                firstGroup[0] = point;
                for (int i = 1; i < tableCount; ++i) {
                    firstGroup[i] = firstGroup[i - 1]
                            .timesPow2(tableGroupSize);
                }
                firstGroup[tableCount] = firstGroup[0].subtract(firstGroup[1]);
                curve.normalizeAll(firstGroup);
                ECPoint[] table = new ECPoint[tableSize];
                table[0] = firstGroup[0];
                // Fills higher bits first. Each pos is an odd multiple of step, so pos − step uses
                // only higher bits and is already set. table[k] is point plus firstGroup[i] for
                // each set bit i of k, e.g. table[5] = 2·point + point·2^(2g).
                for (int groupIndex = tableCount - 1; groupIndex >= 0; --groupIndex) {
                    final ECPoint processedPoint = firstGroup[groupIndex];
                    final int step = 1 << groupIndex;
                    for (int pos = step; pos < tableSize; pos += (step << 1)) {
                        table[pos] = table[pos - step].add(
                                processedPoint);
                    }
                }
                curve.normalizeAll(table);
                PrecompInfo result = new PrecompInfo();
                result.setTable(curve.createLookupTable(table, tableSize));
                result.setPoint(firstGroup[tableCount]);
                result.setIndex(tableCount);
                return result;
            }
        });
    }

    /**
     * Bit length of order times cofactor, multiplying only when the cofactor is not one.
     */
    public static int getBitLength(ECCurve curve) {
        final BigInteger n = curve.getOrder();
        final BigInteger h = curve.getCofactor();

        final BigInteger nq;
        if (!h.equals(CurveConstants.ONE)) {
            nq = n.multiply(h);
        } else {
            nq = n;
        }
        return nq.bitLength();
    }

}
