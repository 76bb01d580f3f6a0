package app.layout;

/**
 * Raw MD5 as the BIFF8 RC4 key derivation needs it: update runs the MD5 compression function over
 * each completed 64-byte block and getResult returns the chaining words as they are -- no padding
 * and no length are added (the caller writes them into its blocks itself) -- and starts the
 * digest over. A message padded by the caller gives the same bytes as a standard MD5 of it.
 */
final class DigestFunctions {
    private static final int[] SHIFTS = {
        7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
        5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
        4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
        6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
    };

    /** floor(abs(sin(i + 1)) * 2^32) */
    private static final int[] SINES = new int[64];

    static {
        for (int i = 0; i < 64; i++) {
            SINES[i] = (int) (long) Math.floor(Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
    }

    private DigestFunctions() {
    }

    /** A new digest of algorithm, at its start state. */
    static DigestState create(DigestAlgorithm algorithm) {
        return new DigestState();
    }

    /** Feeds length bytes of data from offset; each completed 64-byte block is compressed. */
    static void update(DigestState digest, byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            digest.block[digest.filled++] = data[offset + i];
            if (digest.filled == 64) {
                compress(digest.words, digest.block);
                digest.filled = 0;
            }
        }
    }

    /**
     * Writes the first length bytes (at most 16) of the chaining words, little-endian, to result
     * and starts the digest over. A partly filled block is dropped.
     */
    static void getResult(DigestState digest, byte[] result, int length) {
        int n = Math.min(length, 16);
        for (int i = 0; i < n; i++) {
            result[i] = (byte) (digest.words[i >> 2] >>> ((i & 3) * 8));
        }
        digest.reset();
    }

    /** The MD5 compression function (RFC 1321) of one 64-byte block into words. */
    private static void compress(int[] words, byte[] block) {
        int[] x = new int[16];
        for (int i = 0; i < 16; i++) {
            x[i] = (block[i * 4] & 0xff) | (block[i * 4 + 1] & 0xff) << 8
                | (block[i * 4 + 2] & 0xff) << 16 | (block[i * 4 + 3] & 0xff) << 24;
        }
        int a = words[0];
        int b = words[1];
        int c = words[2];
        int d = words[3];
        for (int i = 0; i < 64; i++) {
            int f;
            int g;
            if (i < 16) {
                f = (b & c) | (~b & d);
                g = i;
            } else if (i < 32) {
                f = (d & b) | (~d & c);
                g = (5 * i + 1) & 15;
            } else if (i < 48) {
                f = b ^ c ^ d;
                g = (3 * i + 5) & 15;
            } else {
                f = c ^ (b | ~d);
                g = (7 * i) & 15;
            }
            int t = d;
            d = c;
            c = b;
            b = b + Integer.rotateLeft(a + f + SINES[i] + x[g], SHIFTS[i]);
            a = t;
        }
        words[0] += a;
        words[1] += b;
        words[2] += c;
        words[3] += d;
    }
}
