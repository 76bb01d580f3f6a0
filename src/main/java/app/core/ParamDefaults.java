package app.core;

/**
 * The digest the signature parameters take when none is given (SHA-1), and the digest object
 * for a digest algorithm.
 */
enum ParamDefaults {
    DEFAULT(HashAlgorithm.SHA1);

    final HashAlgorithm value;

    ParamDefaults(HashAlgorithm value) {
        this.value = value;
    }

    /** A new digest of the given algorithm. */
    static Digest digestFor(HashAlgorithm algorithm) {
        return algorithm.createDigest();
    }
}
