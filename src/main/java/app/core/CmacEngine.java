package app.core;

/**
 * CMAC (NIST SP 800-38B) over a block cipher, as a {@link ByteStream} (attach = init with the key,
 * write/writeByte = update, read = doFinal, readByte = the MAC length): CBC-MAC whose last block
 * is XORed with the subkey K1 (a full block) or, after 10* padding, K2; K1 and K2 come from
 * doubling E(0) in GF(2^n).
 */
final class CmacEngine implements ByteStream {
    private final CbcBlockCipher cipher;
    private final int macBytes;
    private final byte[] zeroes;
    private final byte[] mac;
    private final byte[] buffer;
    private int bufferOffset;
    private byte[] k1;
    private byte[] k2;

    /** A MAC as long as the cipher's block. */
    CmacEngine(CipherEngine cipher) {
        this(cipher, cipher.getBlockSize() * 8);
    }

    CmacEngine(CipherEngine cipher, int macSizeInBits) {
        if (macSizeInBits % 8 != 0) {
            throw new IllegalArgumentException("MAC size must be multiple of 8");
        }
        if (macSizeInBits > cipher.getBlockSize() * 8) {
            throw new IllegalArgumentException("MAC size must be less or equal to " + cipher.getBlockSize() * 8);
        }
        this.cipher = new CbcBlockCipher(cipher);
        this.macBytes = macSizeInBits / 8;
        int blockSize = cipher.getBlockSize();
        this.zeroes = new byte[blockSize];
        this.mac = new byte[blockSize];
        this.buffer = new byte[blockSize];
    }

    private static byte[] doubleLu(byte[] in) {
        byte[] out = new byte[in.length];
        int carry = 0;
        for (int i = in.length - 1; i >= 0; i--) {
            int b = in[i] & 0xFF;
            out[i] = (byte) ((b << 1) | carry);
            carry = (b >>> 7) & 1;
        }
        if ((in[0] & 0x80) != 0) {
            // The reduction polynomial: x^128 + x^7 + x^2 + x + 1 (0x87) or x^64 + x^4 + x^3 + x + 1 (0x1B).
            out[in.length - 1] ^= (byte) (in.length == 16 ? 0x87 : 0x1B);
        }
        return out;
    }

    @Override
    public final String getName() {
        return cipher.getAlgorithmName() + "CMAC";
    }

    @Override
    public final void attach(ConfigMarker params) {
        cipher.init(true, params);
        byte[] l = new byte[zeroes.length];
        cipher.processBlock(zeroes, 0, l, 0);
        k1 = doubleLu(l);
        k2 = doubleLu(k1);
        reset();
    }

    @Override
    public final int read(byte[] out, int outOff) {
        byte[] subkey;
        if (bufferOffset == buffer.length) {
            subkey = k1;
        } else {
            buffer[bufferOffset] = (byte) 0x80;
            for (int i = bufferOffset + 1; i < buffer.length; i++) {
                buffer[i] = 0;
            }
            subkey = k2;
        }
        for (int i = 0; i < mac.length; i++) {
            buffer[i] ^= subkey[i];
        }
        cipher.processBlock(buffer, 0, mac, 0);
        System.arraycopy(mac, 0, out, outOff, macBytes);
        reset();
        return macBytes;
    }

    @Override
    public final void write(byte[] input, int offset, int length) {
        if (length < 0) {
            throw new IllegalArgumentException("Can't have a negative input length!");
        }
        int blockSize = buffer.length;
        int gap = blockSize - bufferOffset;
        // The last full block stays buffered: it is the one the subkey goes into.
        if (length > gap) {
            System.arraycopy(input, offset, buffer, bufferOffset, gap);
            cipher.processBlock(buffer, 0, mac, 0);
            bufferOffset = 0;
            length -= gap;
            offset += gap;
            while (length > blockSize) {
                cipher.processBlock(input, offset, mac, 0);
                length -= blockSize;
                offset += blockSize;
            }
        }
        System.arraycopy(input, offset, buffer, bufferOffset, length);
        bufferOffset += length;
    }

    @Override
    public final void writeByte(byte in) {
        if (bufferOffset == buffer.length) {
            cipher.processBlock(buffer, 0, mac, 0);
            bufferOffset = 0;
        }
        buffer[bufferOffset++] = in;
    }

    /** The MAC length in bytes. */
    @Override
    public final int readByte() {
        return macBytes;
    }

    /** Starts a new MAC with the same key. */
    final void reset() {
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
        bufferOffset = 0;
        cipher.reset();
    }
}
