package app.core;

import java.util.Arrays;

/**
 * A block cipher engine with an input buffer of one block, so data can be fed in pieces of any
 * length: whole blocks are processed as they fill, the rest waits for more input or doFinal.
 */
public abstract class BufferedCipher {
    protected byte[] buffer;
    protected int bufOff;
    protected boolean forEncryption;
    protected CipherEngine engine;

    /**
     * Sets the direction and key material and clears the buffer.
     */
    public abstract void init(boolean forEncryption, ConfigMarker params);

    /**
     * The output processBytes would produce for len more input bytes.
     */
    public abstract int getUpdateOutputSize(int len);

    /**
     * The output processBytes and doFinal together would produce for len more input bytes.
     */
    public abstract int getOutputSize(int len);

    /**
     * Feeds len bytes of in from inOff; the whole blocks completed are written to out from 0.
     * Returns the number of bytes written.
     */
    public abstract int processBytes(byte[] in, int inOff, int len, byte[] out);

    /**
     * Processes what is left in the buffer into out and resets. Returns the number of bytes
     * written.
     */
    public abstract int doFinal(byte[] out);

    public int getBlockSize() {
        return this.engine.getBlockSize();
    }

    /**
     * Clears the buffer and resets the engine, keeping the key.
     */
    public void reset() {
        Arrays.fill(this.buffer, (byte) 0);
        this.bufOff = 0;
        this.engine.reset();
    }
}
