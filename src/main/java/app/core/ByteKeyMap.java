package app.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

/**
 * Map whose keys are byte contents (compared by value, not by array identity) together with an
 * extra key part such as the insets an image is cut with.
 */
public final class ByteKeyMap<V> {

    private static final class Key {
        private final byte[] data;
        private final Object extra;
        private final int hash;

        Key(byte[] data, Object extra) {
            this.data = data;
            this.extra = extra;
            this.hash = Arrays.hashCode(data) * 31 + Objects.hashCode(extra);
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Key)) {
                return false;
            }
            Key other = (Key) obj;
            return hash == other.hash && Arrays.equals(data, other.data) && Objects.equals(extra, other.extra);
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }

    /** In insertion order, so the values can also be read by position. */
    private final java.util.LinkedHashMap<Key, V> entries = new java.util.LinkedHashMap<Key, V>();

    /** The value stored for these bytes and extra part; null when there is none. */
    public V get(byte[] data, Object extra) {
        return entries.get(new Key(data, extra));
    }

    /** Stores the value; the bytes must not change while they are a key. */
    public void put(byte[] data, Object extra, V value) {
        entries.put(new Key(data, extra), value);
    }

    /** The number of values stored. */
    public int size() {
        return entries.size();
    }

    /** The value stored index-th (in the order they were first put). */
    public V get(int index) {
        int i = 0;
        for (V value : entries.values()) {
            if (i++ == index) {
                return value;
            }
        }
        throw new IndexOutOfBoundsException("index " + index + ", size " + entries.size());
    }
}
