package app.core;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Values cached by a key of bytes (compared by content) together with the insets they were made
 * for (compared with {@link Insets#equals(Object)}).
 */
final class ByteKeyCache<V> {

    private final HashMap<Key, V> values = new HashMap<>();

    /** The value cached for the bytes and insets, or null when there is none. */
    final V get(byte[] bytes, Insets insets) {
        return values.get(new Key(bytes, insets));
    }

    /** Caches the value for the bytes and insets, replacing any value cached before. */
    final void put(byte[] bytes, Insets insets, V value) {
        // The bytes are copied, so a caller that changes its array later does not change the key.
        values.put(new Key(bytes == null ? null : bytes.clone(), insets), value);
    }

    private static final class Key {
        private final byte[] bytes;
        private final Insets insets;

        Key(byte[] bytes, Insets insets) {
            this.bytes = bytes;
            this.insets = insets;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Key)) {
                return false;
            }
            Key other = (Key) obj;
            return Arrays.equals(bytes, other.bytes)
                    && (insets == null ? other.insets == null : insets.equals(other.insets));
        }

        @Override
        public int hashCode() {
            return 31 * Arrays.hashCode(bytes) + (insets == null ? 0 : insets.hashCode());
        }
    }
}
