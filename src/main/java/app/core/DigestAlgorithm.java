package app.core;

/**
 * A message digest fed in pieces: reset, update with the data, then doFinal writes the hash.
 */
public interface DigestAlgorithm {

    /** Drops the data fed so far. */
    void reset();

    /** Feeds length bytes of input from offset. */
    void update(byte[] input, int offset, int length);

    /** The length of the hash in bytes. */
    int getDigestSize();

    /** Writes the hash of the data fed since the last reset to out (from index 0) and resets; returns its length. */
    int doFinal(byte[] out);
}
