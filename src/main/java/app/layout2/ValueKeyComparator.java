package app.layout2;

import java.util.Comparator;

final class ValueKeyComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        return compareKeys((ValueSpan) first, (ValueSpan) second);
    }

    private static int compareKeys(ValueSpan x, ValueSpan y) {
        int left = x.getEnd() * 1000 + x.getStart() * 100 + x.getLength();
        int right = y.getEnd() * 1000 + y.getStart() * 100 + y.getLength();
        return left - right;
    }
}
