/*
 * Runs a block cipher in cipher feedback mode over a feedback register that starts as the IV. At
 * the start of each segment of blockSize bytes the register is encrypted into a key stream, and
 * bytes are XORed with it. Once a segment is full, the register shifts left by blockSize and takes
 * that segment's fed-back bytes at its end. init loads the IV and key and calls reset, which
 * restores the register and the segment position.
 */
package app.core;

public final class CfbBlockCipher extends ByteFilter {
    private CipherEngine cipher = null;
    private int blockSize;
    private byte[] iv;
    private byte[] register;
    private byte[] keyStream;
    private byte[] outBuffer;
    private int blockPos;
    private boolean encrypting;
    public CfbBlockCipher(final CipherEngine cipher,
                          final int bitBlockSize) {
        super(cipher);
        this.cipher = cipher;

        // Segment size in bytes: a bitBlockSize of 8 over a 16-byte cipher gives one-byte
        // segments, so the register shifts by one byte per byte processed.
        this.blockSize = bitBlockSize / 8;
        this.iv = new byte[cipher.getBlockSize()];
        this.register = new byte[cipher.getBlockSize()];
        this.keyStream = new byte[cipher.getBlockSize()];
        this.outBuffer = new byte[blockSize];
    }

    /**
     * Feeds back its input bytes; the key stream is regenerated only when blockPos returns to 0,
     * so every blockSize calls share one cipher call.
     */
    private byte encryptByte(byte in) {
        if (blockPos == 0) {
            cipher.processBlock(
                    register, 0, keyStream, 0);
        }
        outBuffer[blockPos] = in;
        byte out = (byte) (keyStream[blockPos++] ^ in);
        if (blockPos == blockSize) {
            blockPos = 0;
            // Drops the oldest blockSize bytes and appends this segment, e.g. a 16-byte register
            // with 1-byte segments keeps bytes 1..15 and puts the new byte at index 15.
            System.arraycopy(register, blockSize, register, 0,
                    register.length - blockSize);
            System.arraycopy(outBuffer, 0, register, register.length - blockSize, blockSize);
        }
        return out;
    }

    /**
     * Same steps as encryptByte, except that the bytes fed back are its outputs rather than its
     * inputs.
     */
    private byte decryptByte(byte in) {
        if (blockPos == 0) {
            cipher.processBlock(register, 0, keyStream, 0);
        }
        byte out = (byte) (keyStream[blockPos] ^ in);
        outBuffer[blockPos++] = out;
        if (blockPos == blockSize) {
            blockPos = 0;
            System.arraycopy(register, blockSize, register, 0, register.length - blockSize);
            System.arraycopy(outBuffer, 0, register, register.length - blockSize, blockSize);
        }
        return out;

    }
    @Override
    public final String getAlgorithmName() {
        return cipher.getAlgorithmName() + "/CFB" + (blockSize * 8);
    }

    @Override
    public final void init(boolean encrypt, ConfigMarker params) {
        this.encrypting = encrypt;
        if (params instanceof ByteSlice) {
            ByteSlice pWithIV = (ByteSlice) params;
            byte[] iv = pWithIV.getBytes();

            // A short IV is right-aligned with leading zeros, e.g. 12 bytes into a 16-byte
            // register fill indices 4..15; a longer one is cut to its first bytes.
            if (iv.length < this.iv.length) {
                System.arraycopy(iv, 0, this.iv, this.iv.length - iv.length, iv.length);
                for (int i = 0; i < this.iv.length - iv.length; i++) {
                    this.iv[i] = 0;
                }
            } else {
                System.arraycopy(iv, 0, this.iv, 0, this.iv.length);
            }

            // if the wrapped params are null we reuse the current working key.
            reset();
            if (pWithIV.getDelegate() != null) {
                // The underlying cipher is keyed for encryption in both init branches, since both
                // directions only ever encrypt the register.
                this.cipher.init(true, pWithIV.getDelegate());
            }

        } else {
            reset();
            // if params is null we reuse the current working key.
            if (params != null) {
                this.cipher.init(
                        true, params);
            }
        }
    }

    @Override
    public final int getBlockSize() {
        return blockSize;
    }

    @Override
    public final int processBlock(
            byte[] in, int inOff,
            byte[] out, int outOff) {
        // Delegates to the inherited overload with blockSize as the length and reports blockSize
        // bytes handled.
        processBlock(in, inOff, blockSize, out, outOff);
        return blockSize;
    }

    @Override
    protected final byte transformByte(final byte att) {
        // When encrypting, bytes go through decryptByte, whose fed-back bytes are its outputs, and
        // through encryptByte when decrypting.
        return encrypting ? decryptByte(att) : encryptByte(att);
    }

    /**
     * Returns the current feedback register via ArrayClear.copy, which after processing no longer
     * matches the IV given to init.
     */
    public final byte[] getIV() {
        return ArrayClear.copy(register);
    }

    /**
     * Restores the register from the stored IV and restarts the segment, so the next byte triggers
     * a fresh key-stream block.
     */
    @Override
    public final void reset() {
        System.arraycopy(iv, 0, register,
                0, iv.length);
        ArrayClear.fill(outBuffer, (byte) 0);
        blockPos = 0;
        cipher.reset();
    }

}
