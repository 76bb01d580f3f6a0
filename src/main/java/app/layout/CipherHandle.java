package app.layout;

/**
 * The state of an RC4 cipher: the permutation of the 256 byte values and the two stream indexes.
 * CipherFunctions.init sets it from a key; each transformed byte advances it.
 */
final class CipherHandle {
    final CipherAlgorithm algorithm;
    final CipherMode mode;
    /** The direction init was given; null before init. */
    CipherDirection direction;
    /** The permutation S of 0..255. */
    final int[] state = new int[256];
    int i;
    int j;

    CipherHandle(CipherAlgorithm algorithm, CipherMode mode) {
        this.algorithm = algorithm;
        this.mode = mode;
    }
}
