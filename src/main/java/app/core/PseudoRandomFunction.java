package app.core;

/**
 * A keyed pseudo-random function, such as an HMAC: PBKDF2 chains its outputs.
 */
public interface PseudoRandomFunction {
    /** Sets the key. */
    void init(byte[] key);

    /** The length of one output in bytes; the key must be set first. */
    int getLength();

    /** The function's output for data under the key. */
    byte[] doFinal(byte[] data);
}
