package app.layout;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders pivot item keys and data values the way a pivot table sorts them: numbers first, then
 * text (case ignored), then logical values, then any other value; text found in weights (a
 * custom list such as the day and month names) comes before other text, in weight order. With
 * ascending false the order is reversed. Null keys always come last.
 */
class Comparer implements Comparator<Object> {
    private final boolean ascending;
    private final Map weights;

    Comparer(boolean ascending, Map weights) {
        this.ascending = ascending;
        this.weights = weights;
    }

    @Override
    public int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        int result = this.compareValues(a, b);
        return this.ascending ? result : -result;
    }

    private int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            Object weightA = this.weights == null ? null : this.weights.get(a);
            Object weightB = this.weights == null ? null : this.weights.get(b);
            if (weightA instanceof Number && weightB instanceof Number) {
                return Integer.compare(((Number) weightA).intValue(), ((Number) weightB).intValue());
            }
            if (weightA instanceof Number || weightB instanceof Number) {
                return weightA instanceof Number ? -1 : 1;
            }
            return String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** The sort group of a value: 0 numbers, 1 text, 2 logical values, 3 anything else. */
    private static int rank(Object value) {
        if (value instanceof Number) {
            return 0;
        }
        if (value instanceof String) {
            return 1;
        }
        if (value instanceof Boolean) {
            return 2;
        }
        return 3;
    }
}
