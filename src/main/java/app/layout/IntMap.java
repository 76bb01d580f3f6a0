/*
 * Maps int keys, boxed, to objects in a HashMap; put replaces any earlier value for the key.
 */
package app.layout;

import java.util.HashMap;

class IntMap {
    HashMap map;

    IntMap() {
        map = new HashMap();
    }

    void put(int i, Object value) {
        if (map.containsKey(i)) {
            map.remove(i);
        }
        map.put(i, value);
    }

    Object get(int i) {
        return map.get(i);
    }
}
