/*
 * Packs variable-width codes into bytes and writes them to output in chunks of at most 255 bytes.
 * With blockHeader set, codes go in low bit first and each chunk is preceded by its length byte.
 * Without it, codes go in high bit first and chunks are written bare.
 */
package app.core;

public final class LzwBlockWriter {
    ByteSink2 output;
    byte buffer[];
    int byteCount;
    /**
     * Number of free bits in buffer[byteCount]; 8 means that byte is still empty.
     */
    int bitCount;
    boolean blockHeaderEnabled = false; 

    public LzwBlockWriter(ByteSink2 output, boolean blockHeader) {
        this.output = output;
        blockHeaderEnabled = blockHeader;
        buffer = new byte[256];
        byteCount = 0;
        bitCount = 8;
    }

    public final void flush() {
        // A partly filled byte counts as written, and no zero terminator follows.
        int count = byteCount + (bitCount == 8 ? 0 : 1);
        if (count > 0) {
            if (blockHeaderEnabled) {
                output.writeByte((byte)count);
            }
            output.writeBytes(buffer, 0, count);
            buffer[0] = 0;
            byteCount = 0;
            bitCount = 8;
        }
    }

    public final void writeBits(int value, int bits) {
        do {
            // A chunk is full at 255 bytes, meaning byte 254 has no free bits left; (byte)-1 is
            // the length byte 255.
            if (byteCount == 254 && bitCount == 0 || byteCount > 254) {
                if (blockHeaderEnabled) {
                    output.writeByte((byte)-1);
                }
                output.writeBytes(buffer, 0, 255);
                buffer[0] = 0;
                byteCount = 0;
                bitCount = 8;
            }
            if (bits <= bitCount) {
                if (blockHeaderEnabled) {
                    buffer[byteCount] |= (value & ((1 << bits) - 1)) << (8 - bitCount);
                } else {
                    buffer[byteCount] |= (value & ((1 << bits) - 1)) << (bitCount - bits);
                }
                bitCount -= bits;
                bits = 0;
            } else {
                // A 9-bit code written into an empty byte puts its low 8 bits there, moves to the
                // next byte, and stores the last bit at position 0, which leaves 7 bits free.
                if (blockHeaderEnabled) {
                    buffer[byteCount] |= (value &  ((1 << bitCount) - 1)) << (8 - bitCount);
                    value >>= bitCount;
                    bits -= bitCount;
                    buffer[++byteCount] = 0;
                } else {
                    buffer[byteCount] |= (value >>> (bits - bitCount)) & ((1 << bitCount) - 1);
                    bits -= bitCount;
                    buffer[++byteCount] = 0;
                }
                bitCount = 8;
            }
        } while (bits != 0);
    }
}
