package app.core;

import java.util.HashMap;

/**
 * Maps names to int codes. Lookups are case-sensitive.
 */
public final class StringIndexMap {
    private final HashMap<String, Integer> codes = new HashMap<>();

    public StringIndexMap() {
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

    /** The code of name, or -1 when it has none. */
    public int indexOf(String name) {
        Integer code = codes.get(name);
        return code == null ? -1 : code;
    }
}
