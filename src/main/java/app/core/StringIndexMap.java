package app.core;

import java.util.HashMap;

/**
 * Maps names to int codes. Lookups are case-sensitive.
 */
public final class StringIndexMap {
    private final HashMap<String, Integer> codes = new HashMap<>();

    public StringIndexMap() {
    }

    /** An empty map; the capacity is only a hint. */
    public StringIndexMap(int capacity) {
    }

    /** A copy of other's names and codes. */
    public StringIndexMap(StringIndexMap other) {
        codes.putAll(other.codes);
    }

    /** Each name gets its position as code: the first 0, the next 1, and so on. */
    public StringIndexMap(String... names) {
        for (int i = 0; i < names.length; i++) {
            codes.put(names[i], i);
        }
    }

    /** Sets the code of name, replacing an earlier one. */
    public void put(String name, int code) {
        codes.put(name, code);
    }

    /** Same as {@link #put(String, int)}. */
    public void add(String name, int code) {
        put(name, code);
    }

    public boolean containsKey(String name) {
        return codes.containsKey(name);
    }

    /**
     * The code of name.
     *
     * @throws IllegalArgumentException when name has no code; check containsKey first
     */
    public int get(String name) {
        Integer code = codes.get(name);
        if (code == null) {
            throw new IllegalArgumentException("The given key was not present in the dictionary.");
        }
        return code;
    }

    /** True for the index {@link #indexOf(String)} gives for a name without a code. */
    public static boolean isMissing(int index) {
        return index == -1;
    }

    /** Same as {@link #indexOf(String)}. */
    public int getIndex(String name) {
        return indexOf(name);
    }

    /** Drops the code of name; nothing happens when it has none. */
    public void remove(String name) {
        codes.remove(name);
    }

    /** How many names have a code. */
    public int size() {
        return codes.size();
    }

    /** The code of name, or -1 when it has none. */
    public int indexOf(String name) {
        Integer code = codes.get(name);
        return code == null ? -1 : code;
    }
}
