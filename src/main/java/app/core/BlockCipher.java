/*
 * Cipher contract: initialize with a direction and key parameters, feed data one byte or one range
 * at a time, then collect output and finish; the two size methods report how much output space is
 * needed.
 */
package app.core;

public interface BlockCipher
{
    void initialize(boolean forEncryption, PublicKey params);

        CipherEngine getUnderlyingEngine();

    int getOutputSize(int inputLen);

    int getUpdateOutputSize(int inputLen);

    void updateByte(byte in);

    void updateBytes(byte[] src, int inOff, int len);

    int processBytes(byte[] out, int outOff);

    int finish(byte[] src, int inOff, int len, byte[] out);
}
