package app.core;

/**
 * The bytes of a symmetric key taken out of their key object for an engine, with the algorithm
 * they are for; the copy can be wiped once it has been used.
 */
final class ZeroableBytes {
    private final KeyParameters algorithm;
    private final byte[] keyBytes;

    ZeroableBytes(KeyParameters algorithm, byte[] keyBytes) {
        this.algorithm = algorithm;
        this.keyBytes = keyBytes;
    }

    final KeyParameters getAlgorithm() {
        return algorithm;
    }

    final byte[] getKeyBytes() {
        return keyBytes;
    }

    final int getKeySizeInBits() {
        return keyBytes.length * 8;
    }

    /** Overwrites the key bytes with zeros. */
    final void zeroize() {
        java.util.Arrays.fill(keyBytes, (byte) 0);
    }
}
