/*
 * Singleton raw Comparator ordering strings through StringUtils3.compare. A non-String argument
 * fails the cast and throws ClassCastException.
 */
package app.core;

import java.util.Comparator;

public final class StringComparator implements Comparator {
    public static StringComparator INSTANCE = new StringComparator();

    private StringComparator() {
    }

    @Override
    public final int compare(Object left, Object right) {
        return StringUtils3.compare((String) left, (String) right);
    }
}
