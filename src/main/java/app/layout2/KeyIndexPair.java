/*
 * Key pairing a PathFactory2 with an int index, equal only to another KeyIndexPair whose key is
 * equal and whose index matches.
 */
package app.layout2;

import app.core.ObjectUtils;

final class KeyIndexPair {
    private PathFactory2 key;
    private int index;

    KeyIndexPair(PathFactory2 key, int index) {
        this.key = key;
        this.index = index;
    }

    private boolean matches(KeyIndexPair other) {
        // key must be non-null, since equals is called on it.
        return this.key.equals(other.key) && this.index == other.index;
    }

    @Override
    public final boolean equals(Object obj) {
        if (ObjectUtils.isSameObject(null, obj)) return false;
        if (ObjectUtils.isSameObject(this, obj)) return true;
        if (obj.getClass() != KeyIndexPair.class) return false;
        return this.matches((KeyIndexPair)obj);
    }

    @Override
    public final int hashCode() {
        // Example: key hash 1 and index 5 give 397 ^ 5 = 392.
        return (key.hashCode() * 397) ^ index;
    }
}
