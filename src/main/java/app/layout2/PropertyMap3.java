/*
 * Stores property values keyed by integer id in a per-instance dictionary, linked to an optional
 * parent map and backed by a static fallback table shared by every instance. findValue checks this
 * map, then each parent in turn, and returns the first non-null value; only when the whole chain
 * has none does it read the shared table. setParent builds the chain, while setValue and getValue
 * touch only this instance's own entries.
 */
package app.layout2;

import app.core.IntKeyDictionary;

/**
 * Holds properties by id; missing values are looked up in the parent chain and then in shared defaults.
 */
final class PropertyMap3 {
    /**
     * Shared fallback table, filled once at class load; it mixes boxed Double, Boolean, Integer
     * and String values, so a caller must cast according to the id it asks for.
     */
    private static IntKeyDictionary<Object> defaults;

    /**
     * Next map searched by findValue when this one has no value; null ends the chain.
     */
    private PropertyMap3 parent;
    private IntKeyDictionary<Object> values;

    static {
        defaults = new IntKeyDictionary<Object>();
        defaults.set(0, 90.0d);
        defaults.set(1, true);
        defaults.set(2, true);
        defaults.set(3, 0);
        defaults.set(4, -Double.MAX_VALUE);
        defaults.set(5, false);
        defaults.set(6, 0);
        defaults.set(7, false);
        defaults.set(8, false);
        defaults.set(10, false);
        defaults.set(11, false);
        defaults.set(12, 0);
        defaults.set(13, false);
        defaults.set(14, Double.NaN);
        defaults.set(15, "");
        defaults.set(16, Double.NaN);
        defaults.set(17, Double.NaN);
        defaults.set(18, false);
        defaults.set(19, Double.NaN);
        defaults.set(20, "");
        defaults.set(21, 100);
        defaults.set(22, false);
        defaults.set(23, 0.0d);
        defaults.set(24, true);
        defaults.set(25, 0);
        defaults.set(26, Double.NaN);
        defaults.set(27, -1);
        defaults.set(28, false);
        defaults.set(29, 0);
        defaults.set(30, 0);
        defaults.set(31, 12);
        defaults.set(32, false);
        defaults.set(33, false);
        defaults.set(34, false);
        defaults.set(35, Double.NaN);
        defaults.set(36, false);
        defaults.set(37, Double.NaN);
        defaults.set(38, Double.NaN);
        defaults.set(39, 0);
        defaults.set(40, 0);
        defaults.set(41, false);
        defaults.set(42, 0);
        defaults.set(43, false);
        defaults.set(44, false);
        defaults.set(45, false);
        defaults.set(46, 0);
        defaults.set(47, false);
        defaults.set(48, 0);
        defaults.set(49, 0);
        defaults.set(50, 0);
        defaults.set(51, false);
        defaults.set(52, Double.NaN);
        defaults.set(53, 0);
        defaults.set(54, 0);
        defaults.set(55, Double.NaN);
        defaults.set(56, false);
        defaults.set(57, false);
        defaults.set(58, false);
        defaults.set(59, true);
        defaults.set(60, false);
        defaults.set(61, false);
        defaults.set(62, 0);
        defaults.set(63, 0);
        defaults.set(64, false);
        defaults.set(65, true);
        defaults.set(66, 0.0d);
    }

    PropertyMap3() {
        values = new IntKeyDictionary<Object>();
    }

    final void setValue(int id, Object value) {
        values.set(id, value);
    }

    /**
     * Reads only this instance's entry and never falls back to the parent or the defaults.
     */
    final Object getValue(int id) {
        return values.get(id);
    }

    final void setParent(PropertyMap3 value) {
        parent = value;
    }

    /**
     * Example: if this map lacks id 5 but its parent holds false for it, the parent's false is
     * returned; if no map in the chain holds id 5, the shared default false is returned. A stored
     * null counts as absent, because the loop stops only on a non-null result.
     */
    final Object findValue(int id) {
        PropertyMap3 map = this;
        // The body runs at least once, for this map; the parent chain must not loop back on
        // itself, or the search never ends.
        do {
            Object result = map.getValue(id);
            if (result != null)
                return result;

            map = map.parent;
        } while (map != null);

        return defaults.get(id);
    }
}
