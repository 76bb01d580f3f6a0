/*
 * String table for LZW coding with up to 4096 codes, each a prefix code plus a suffix byte and a
 * total length. Codes are indexed by a 9973-slot open-addressing hash on the prefix and suffix
 * pair. reset must run before use, since it empties the hash and seeds the single-byte codes.
 */
package app.core;

public final class LzwDictionary {
    short nextCode;
    byte[] suffixes;
    short[] prefixes;
    int[] lengths;
    short[] hashTable;

    public LzwDictionary() {
        this.suffixes = new byte[4096];
        this.prefixes = new short[4096];
        this.lengths = new int[4096];
        this.hashTable = new short[9973];
    }

    private static int computeHash(short key, byte value) {
        // The suffix is shifted into the high byte, and the result is cut to 16 bits and reduced
        // modulo the table size.
        return ((key ^ value << 8) & '\uffff') % 9973;
    }

    public final void reset(int codeSize) {
        this.nextCode = 0;

        int x;
        for (x = 0; x < 9973; ++x) {
            this.hashTable[x] = -1;
        }

        // Seeds (1 << codeSize) + 2 root codes, for example 258 for a code size of 8.
        for (x = 0; x < (1 << codeSize) + 2; ++x) {
            this.add((short) -1, (byte) x);
        }
    }

    public final short find(short prefix, byte suffix) {
        if (prefix == -1) {
            // Root codes come straight from the byte value without probing.
            return (short) (suffix & 255);
        } else {
            // Open addressing with a fixed probe step.
            int slot;
            // At most 4096 of the 9973 slots are ever filled, so every probe reaches an empty
            // slot.
            for (slot = computeHash(prefix, suffix); true; slot = (slot + 2039) % 9973) {
                short code = this.hashTable[slot];
                if (code == -1) {
                    return -1;
                }
                if (this.prefixes[code] == prefix && this.suffixes[code] == suffix) {
                    return code;
                }
            }
        }
    }

    public final int add(short key, byte suffix) {
        if (this.nextCode >= 4096) {
            // A full table returns 65535 and stores nothing.
            return '\uffff';
        } else {
            int hashcode = computeHash(key, suffix);

            for (; this.hashTable[hashcode] != -1; hashcode = (hashcode + 2039) % 9973) {
                ;
            }

            short code = this.nextCode;
            this.hashTable[hashcode] = code;
            this.suffixes[code] = suffix;
            if (key == -1) {
                this.prefixes[code] = -1;
                this.lengths[code] = 1;
            } else {
                this.prefixes[code] = key;
                // A code's length is one more than its prefix's, so it counts the bytes along the
                // prefix chain.
                this.lengths[code] = this.lengths[key] + 1;
            }

            this.nextCode = (short) (code + 1);
            return code;
        }
    }
}
