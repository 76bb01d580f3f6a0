package app.core;

/**
 * Multiplication by the GCM hash key H in GF(2^128), on 16-byte blocks in GCM's bit order.
 */
public interface GcmMultiplierSpec {

    /** Sets H (16 bytes); implementations may precompute tables from it. */
    void init(byte[] hashKey);

    /** Replaces the 16-byte block x with x * H. */
    void multiplyH(byte[] x);
}
