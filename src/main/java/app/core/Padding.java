package app.core;

import java.security.SecureRandom;

/**
 * Pads the last block of a block cipher's input and finds the padding again after decryption.
 */
public interface Padding {
    /**
     * Prepares the padding; random is the source for schemes that pad with random bytes, or null.
     */
    void init(SecureRandom random);

    /**
     * Fills in from inOff to the end of the block.
     *
     * @return the number of pad bytes added
     */
    int addPadding(byte[] in, int inOff);

    /**
     * The number of pad bytes at the end of a decrypted block; a block whose padding is not well
     * formed throws.
     */
    int padCount(byte[] in);
}
