package app.core;

import java.util.Comparator;

/**
 * Orders intersections by the y of their origin point, largest first (the clipper processes
 * them from the bottom of the scanbeam up). Objects other than ColumnPair throw
 * ClassCastException.
 */
public final class DescendingTimeComparator implements Comparator {
    private static int compareByTimestamp(ColumnPair a, ColumnPair b) {
        long diff = b.origin.y - a.origin.y;
        // Returns only the sign, because casting the long difference to int could drop its high
        // bits.
        if (diff > 0L) {
            return 1;
        } else {
            return diff < 0L ? -1 : 0;
        }
    }

    @Override
    public final int compare(Object o1, Object o2) {
        return compareByTimestamp((ColumnPair) o1, (ColumnPair) o2);
    }
}
