/*
 * Remembers for each text run whether it has any style. The answer is stored as 1 or 0 in an
 * integer map keyed by the run's hashCode, and clear empties the map.
 */
package app.layout2;

import app.core.IntIntHashMap;
import app.core.Base64Codec3;

final class FlagCache {
    private IntIntHashMap cache = new IntIntHashMap();

    final void clear() {
        this.cache.clear();
    }

    final boolean isFlagged(TextRunBase2 node) {
        int key = node.hashCode();
        if (this.cache.containsKey(key)) {
            return Base64Codec3.isTrue(this.cache.get(key));
        } else {
            int value = node.hasAnyStyle() ? 1 : 0;
            this.cache.add(key, value);
            return value != 0;
        }
    }
}
