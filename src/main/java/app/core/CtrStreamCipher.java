/*
 * Turns a block cipher with an 8-byte block into a counter-mode byte stream named "/GCTR". init
 * loads the IV into the counter and keys the wrapped cipher. On the first byte afterwards, the
 * counter is encrypted once to seed two 32-bit counter halves. Every later block steps both
 * halves, encrypts them to get keystream, and XORs that keystream into the data byte by byte.
 */
package app.core;

public final class CtrStreamCipher extends ByteFilter {

    private final CipherEngine cipher;
    private final int blockSize;
    private int blockPos;
    private byte[] iv;
    private byte[] counter;
    private byte[] keyStream;
    int counterLow;
    int counterHigh;
    boolean needInit = true;

    public CtrStreamCipher(CipherEngine cipher) {
        super(cipher);
        this.cipher = cipher;
        this.blockSize = cipher.getBlockSize();
        // Only 8-byte blocks are accepted, because the counter is handled as two 32-bit halves
        // written at offsets 0 and 4.
        if (this.blockSize != 8) {
            throw new IllegalArgumentException("GCTR only for 64 bit block ciphers");
        } else {
            this.iv = new byte[cipher.getBlockSize()];
            this.counter = new byte[cipher.getBlockSize()];
            this.keyStream = new byte[cipher.getBlockSize()];
        }
    }

    // Writes the value in little-endian byte order.
    private static void packInt(int value, byte[] out, int offset) {
        out[offset + 3] = (byte) (value >>> 24);
        out[offset + 2] = (byte) (value >>> 16);
        out[offset + 1] = (byte) (value >>> 8);
        out[offset] = (byte) value;
    }

    // Reads a little-endian value.
    private static int unpackInt(byte[] in, int off) {
        // The masks stop sign extension of each shifted byte; bytes 01 02 03 04 read as
        // 0x04030201.
        return (in[off + 3] << 24 & -16777216) + (in[off + 2] << 16 & 16711680) + (in[off + 1] << 8 & '\uff00') + (in[off] & 255);
    }

    @Override
    public final String getAlgorithmName() {
        return this.cipher.getAlgorithmName() + "/GCTR";
    }

    @Override
    public final void init(boolean forEncryption, ConfigMarker params) {
        // Any init drops the seeded halves, so the next byte seeds them again from the new IV and
        // key.
        this.needInit = true;
        this.counterLow = 0;
        this.counterHigh = 0;
        if (params instanceof ByteSlice) {
            ByteSlice p = (ByteSlice) params;
            byte[] newIv = p.getBytes();
            // A positive diff means a short IV, which is right-aligned and zero-padded; a 6-byte
            // IV fills bytes 2 to 7 with bytes 0 and 1 zero. A longer IV is cut to its first 8
            // bytes.
            int diff = this.iv.length - newIv.length;
            if (diff <= 0) {
                System.arraycopy(newIv, 0, this.iv, 0, this.iv.length);
            } else {
                System.arraycopy(newIv, 0, this.iv, diff, newIv.length);

                for (int i = 0; i < diff; ++i) {
                    this.iv[i] = 0;
                }
            }

            this.reset();
            if (p.getDelegate() != null) {
                // The wrapped cipher is always keyed for encryption, whatever forEncryption says,
                // since counter mode only encrypts counters and decryption is the same XOR.
                this.cipher.init(true, p.getDelegate());
            }
        } else {
            this.reset();
            if (params != null) {
                this.cipher.init(true, params);
            }
        }
    }

    @Override
    public final int getBlockSize() {
        return this.blockSize;
    }

    @Override
    public final int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        // Always reports one full block processed.
        this.processBlock(in, inOff, this.blockSize, out, outOff);
        return this.blockSize;
    }

    @Override
    protected final byte transformByte(byte in) {
        if (this.blockPos == 0) {
            // Seeding happens only on the first block after init or reset.
            if (this.needInit) {
                this.needInit = false;
                this.cipher.processBlock(this.counter, 0, this.keyStream, 0);
                this.counterLow = unpackInt(this.keyStream, 0);
                this.counterHigh = unpackInt(this.keyStream, 4);
            }

            // Step both counter halves by their constants.
            this.counterLow += 16843009;
            this.counterHigh += 16843012;
            // An unsigned overflow of counterHigh leaves it between 0 and the step, and one more
            // is then added; 0xFFFFFFFF + 0x01010104 gives 0x01010103, which becomes 0x01010104.
            if (this.counterHigh < 16843012 && this.counterHigh > 0) {
                ++this.counterHigh;
            }

            packInt(this.counterLow, this.counter, 0);
            packInt(this.counterHigh, this.counter, 4);
            this.cipher.processBlock(this.counter, 0, this.keyStream, 0);
        }

        byte outByte = (byte) (this.keyStream[this.blockPos++] ^ in);
        // Once a whole block is used, blockPos goes back to 0, so the next byte steps the counter
        // and makes a fresh keystream block.
        if (this.blockPos == this.blockSize) {
            this.blockPos = 0;
            System.arraycopy(this.counter, this.blockSize, this.counter, 0, this.counter.length - this.blockSize);
            System.arraycopy(this.keyStream, 0, this.counter, this.counter.length - this.blockSize, this.blockSize);
        }

        return outByte;
    }

    @Override
    public final void reset() {
        this.needInit = true;
        this.counterLow = 0;
        this.counterHigh = 0;
        // Puts the counter back to the IV from the last init and forces seeding again on the next
        // byte.
        System.arraycopy(this.iv, 0, this.counter, 0, this.iv.length);
        this.blockPos = 0;
        this.cipher.reset();
    }
}
