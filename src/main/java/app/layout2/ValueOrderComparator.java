/*
 * Orders NumericValue2 objects by their double value and breaks ties by primary rank.
 */
package app.layout2;

import java.util.Comparator;
import app.core.DoubleComparator;
import app.core.IntComparator;
import app.core.MathUtil;

final class ValueOrderComparator implements Comparator {
    /**
     * When the doubles are equal, rank decides. For example, a TextValue of rank 2 (value 3.0)
     * sorts after a value of 3.0 with rank 0. Arguments that are not NumericValue2 fail the cast
     * in compare.
     */
    private static int compareValues(NumericValue2 left, NumericValue2 right) {
        if (!MathUtil.isZero(DoubleComparator.compare(left.asDouble(), right.asDouble()))) {
            return DoubleComparator.compare(left.asDouble(), right.asDouble());
        } else {
            return IntComparator.compare(left.getPrimaryRank(), right.getPrimaryRank()) != 0 ? IntComparator.compare(left.getPrimaryRank(), right.getPrimaryRank()) : 0;
        }
    }

    @Override
    public final int compare(Object first, Object second) {
        return compareValues((NumericValue2)first, (NumericValue2)second);
    }
}
