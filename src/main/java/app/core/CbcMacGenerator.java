/*
 * Computes a CBC-MAC. Input bytes are gathered in a block-sized buffer, and each full block is
 * encrypted through the CBC wrapper into macBuffer, which holds the result of the last processed
 * block. attach resets the state and initialises the cipher for encryption. write and writeByte
 * feed data in. read pads the final block, encrypts it, copies the first macSize/8 bytes out and
 * resets for the next message.
 */
package app.core;

public final class CbcMacGenerator implements ByteStream {

    private byte[] macBuffer;
    private int bufferOffset;
    private CipherEngine cipher;
    private Padding padding;
    private int macBytes;
    private byte[] inputBuffer;

    public CbcMacGenerator(CipherEngine cipher, int macSize) {
        this(cipher, macSize, null);
    }

    public CbcMacGenerator(
        CipherEngine cipher, int macSize, Padding padding
    ) {
        // macSize is given in bits, so 64 yields an 8-byte MAC and 60 is rejected.
        if (macSize % 8 != 0) throw new IllegalArgumentException(
            "MAC size must be multiple of 8"
        );

        this.cipher = new CbcBlockCipher(cipher);
        this.padding = padding;
        this.macBytes = macSize / 8;
        this.macBuffer = new byte[cipher.getBlockSize()];
        this.inputBuffer = new byte[cipher.getBlockSize()];
        this.bufferOffset = 0;
    }

    @Override
    public final String getName() { return this.cipher.getAlgorithmName(); }

    @Override
    public final void attach(ConfigMarker params) {
        this.reset();
        this.cipher.init(true, params);
    }

    @Override
    public final int read(byte[] out, int outOff) {
        int length = this.cipher.getBlockSize();
        // Without padding, a partial last block is zero-filled. An empty buffer becomes a whole
        // zero block that is still encrypted.
        if (this.padding == null) {
            while (this.bufferOffset < length) {
                this.inputBuffer[this.bufferOffset++] = 0;
            }
        } else {
            // A full buffered block is processed first so that the padding fills a fresh block.
            // With 16-byte blocks, exactly 16 written bytes therefore cost two cipher blocks.
            if (this.bufferOffset == length) {
                this.cipher.processBlock(this.inputBuffer, 0, this.macBuffer, 0);
                this.bufferOffset = 0;
            }

            this.padding.addPadding(this.inputBuffer, this.bufferOffset);
        }

        this.cipher.processBlock(this.inputBuffer, 0, this.macBuffer, 0);
        System.arraycopy(this.macBuffer, 0, out, outOff, this.macBytes);
        // Clears buffered input and cipher chaining so the next message does not continue from
        // this one.
        this.reset();

        return this.macBytes;
    }

    @Override
    public final void write(byte[] input, int offset, int length) {
        if (length < 0) throw new IllegalArgumentException(
            "Can't have a negative input length!"
        );

        int blockSize = this.cipher.getBlockSize();
        int gapLen = blockSize - this.bufferOffset;
        // Strict comparisons keep the last block of the data in the buffer, even when it is
        // exactly full, so read can still pad it. Example with 16-byte blocks, an empty buffer and
        // 40 bytes: 16 bytes fill and process the buffer, the loop processes 16 more directly from
        // the input, and the last 8 are buffered.
        if (length > gapLen) {
            System.arraycopy(
                input, offset, this.inputBuffer,
                this.bufferOffset, gapLen
            );
            
            this.cipher.processBlock(this.inputBuffer, 0, this.macBuffer, 0);
            this.bufferOffset = 0;
            length -= gapLen;
            offset += gapLen;

            while (length > blockSize) {
                this.cipher.processBlock(input, offset, this.macBuffer, 0);
                length -= blockSize;
                offset += blockSize;
            }
        }

        System.arraycopy(
            input, offset, this.inputBuffer, this.bufferOffset, length
        );

        this.bufferOffset += length;
    }

    @Override
    public final void writeByte(byte in) {
        // Like write, a full buffer is processed only when another byte arrives.
        if (this.bufferOffset == this.inputBuffer.length) {
            this.cipher.processBlock(this.inputBuffer, 0, this.macBuffer, 0);
            this.bufferOffset = 0;
        }

        this.inputBuffer[this.bufferOffset++] = in;
    }

    @Override
    public final int readByte() {
        // Returns the MAC length in bytes rather than a data byte.
        return this.macBytes;
    }

    public final void reset() {
        int i = 0;

        while (i < this.inputBuffer.length) {
            this.inputBuffer[i] = 0;
            ++i;
        }

        this.bufferOffset = 0;
        this.cipher.reset();
    }


}
