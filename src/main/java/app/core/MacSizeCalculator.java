package app.core;

/**
 * The default MAC length of a MAC mode: CMAC and the others produce a full block unless a
 * length is asked for.
 */
final class MacSizeCalculator {
    private MacSizeCalculator() {
    }

    /** The MAC length in bits for the mode; fullBlockBits is the cipher's block size in bits. */
    static int sizeFor(TextValue mode, int fullBlockBits) {
        return fullBlockBits;
    }
}
