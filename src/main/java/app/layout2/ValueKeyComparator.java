/*
 * Orders ValueSpan objects by end, then start, then length, all ascending; for example, spans
 * ending at 5 sort before spans ending at 7, whatever their starts.
 */
package app.layout2;

import java.util.Comparator;

final class ValueKeyComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        return compareKeys((ValueSpan) first, (ValueSpan) second);
    }

    private static int compareKeys(ValueSpan x, ValueSpan y) {
        int result = Integer.compare(x.getEnd(), y.getEnd());
        if (result == 0) result = Integer.compare(x.getStart(), y.getStart());
        return result != 0 ? result : Integer.compare(x.getLength(), y.getLength());
    }
}
