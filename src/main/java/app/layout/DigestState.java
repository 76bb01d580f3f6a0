package app.layout;

/**
 * The running state of a raw MD5 digest (see DigestFunctions): the four chaining words, the bytes
 * of the block being filled and how many of them are filled.
 */
final class DigestState {
    final int[] words = new int[4];
    final byte[] block = new byte[64];
    int filled;

    DigestState() {
        reset();
    }

    /** Back to the MD5 start values with an empty block. */
    void reset() {
        this.words[0] = 0x67452301;
        this.words[1] = 0xefcdab89;
        this.words[2] = 0x98badcfe;
        this.words[3] = 0x10325476;
        this.filled = 0;
    }
}
