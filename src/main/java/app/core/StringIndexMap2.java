package app.core;

import java.util.HashMap;

/**
 * A fixed list of names, each found by its position in the list. Lookups are case-sensitive; a
 * name given twice is found at its first position.
 */
public final class StringIndexMap2 {
    private final HashMap<String, Integer> positions;

    public StringIndexMap2(String... names) {
        this.positions = new HashMap<>(names.length * 2);
        for (int i = 0; i < names.length; i++) {
            positions.putIfAbsent(names[i], i);
        }
    }

    /** The position of name in the list, or -1 when it is not there or is null. */
    public int indexOf(String name) {
        Integer position = name == null ? null : positions.get(name);
        return position == null ? -1 : position;
    }
}
