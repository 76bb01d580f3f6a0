package app.layout2;

/**
 * Keyed access to a property set: the own (direct) value of a key, its effective value with the
 * defaults behind it, and writing and clearing values.
 */
interface PropertyAccess {
    /** The value the key has, its default when it has none of its own. */
    Object getEffectiveItem(int key);

    /** The own value of the key, or null. */
    Object getEntry(int key);

    void setItem(int key, Object value);

    Object getItem(int key);

    void clear();
}
