package app.core;

/**
 * The bit length of every value below 2^14 (the largest window digit of a width-16 window NAF):
 * LOOKUP[n] = 32 - Integer.numberOfLeadingZeros(n), 0 for n = 0.
 */
final class BitLengthTable {

    static final byte[] LOOKUP = new byte[1 << 14];

    static {
        for (int n = 1; n < LOOKUP.length; ++n) {
            LOOKUP[n] = (byte) (32 - Integer.numberOfLeadingZeros(n));
        }
    }

    private BitLengthTable() {
    }
}
