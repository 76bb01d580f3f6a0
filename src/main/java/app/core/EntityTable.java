package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps entity names (quot, amp, ...) to the characters they stand for. lookup of a name that was
 * not put gives UNMAPPED, which isUnmapped recognizes.
 */
public final class EntityTable {

    /**
     * The noncharacter U+FFFF, which no entity maps to.
     */
    private static final char UNMAPPED = '\uFFFF';

    private final Map<String, Character> entities = new HashMap<>();

    public void put(String name, char c) {
        this.entities.put(name, c);
    }

    /**
     * The character of the entity name, or the unmapped marker.
     */
    public char lookup(String name) {
        Character c = this.entities.get(name);
        return c == null ? UNMAPPED : c;
    }

    public static boolean isUnmapped(char c) {
        return c == UNMAPPED;
    }
}
