package app.core;

import java.util.Comparator;

/**
 * Orders strings by length first, and strings of the same length as {@link StringComparator}
 * does. Other argument types throw ClassCastException at the cast.
 */
public final class AltStringComparator implements Comparator {
    public static AltStringComparator INSTANCE = new AltStringComparator();

    private AltStringComparator() {
    }

    @Override
    public final int compare(Object left, Object right) {
        String a = (String) left;
        String b = (String) right;
        if (a.length() != b.length()) {
            return a.length() < b.length() ? -1 : 1;
        }
        return StringUtils3.compare(a, b);
    }
}
