/*
 * Contract for a cipher that is keyed, fed bytes one at a time or in ranges, and then checks a
 * tag.
 */
package app.core;

public interface StreamCipher {
    void init(boolean forEncryption, PublicKey params);

    void processBytes(byte[] in, int inOff, int len);

    void processByte(byte in);

    boolean verifyTag(byte[] mac) throws FormatException;
}
