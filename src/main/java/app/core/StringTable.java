package app.core;

import java.util.ArrayList;

/**
 * Strings numbered in the order they are first added; the same string always gets the same
 * number.
 */
final class StringTable {
    private final ArrayList<String> strings = new ArrayList<>();

    /** The number of the string, adding it at the end when it is new. */
    final int getOrAdd(String value) {
        int index = strings.indexOf(value);
        if (index < 0) {
            strings.add(value);
            index = strings.size() - 1;
        }
        return index;
    }

    /** The string numbered key, or null when there is none. */
    final String get(int key) {
        return key >= 0 && key < strings.size() ? strings.get(key) : null;
    }
}
