package app.core;

/**
 * Base of the bilevel TIFF compressors of ITU-T T.4 and T.6 (TIFF compressions 2, 3 and 4):
 * the Modified Huffman run-length codes for white and black runs, the two-dimensional mode
 * codes, and a bit writer that packs codes most significant bit first into a byte array.
 * Pixels are 1 bit each, most significant bit first, 1 meaning black.
 */
public abstract class CcittFaxEncoder extends ImageDecoder {
    /** Pass mode code 0001. */
    static final int[][] PASS_CODE = {{0x1, 4}};

    /** Horizontal mode code 001. */
    static final int[][] HORIZONTAL_CODE = {{0x1, 3}};

    /**
     * Vertical mode codes by b1 - a1 + 3: VR3, VR2, VR1, V0, VL1, VL2, VL3 (a1 three pixels
     * right of b1 first).
     */
    static final int[][] VERTICAL_CODES = {
        {0x03, 7}, {0x03, 6}, {0x3, 3}, {0x1, 1}, {0x2, 3}, {0x02, 6}, {0x02, 7}};

    /** The end-of-line code 000000000001. */
    private static final int EOL = 0x001;

    /** White terminating codes for runs 0 to 63: {code, length}. */
    static final int[][] WHITE_TERMINATING = {
        {0x35, 8}, {0x07, 6}, {0x7, 4}, {0x8, 4}, {0xB, 4}, {0xC, 4}, {0xE, 4}, {0xF, 4},
        {0x13, 5}, {0x14, 5}, {0x07, 5}, {0x08, 5}, {0x08, 6}, {0x03, 6}, {0x34, 6}, {0x35, 6},
        {0x2A, 6}, {0x2B, 6}, {0x27, 7}, {0x0C, 7}, {0x08, 7}, {0x17, 7}, {0x03, 7}, {0x04, 7},
        {0x28, 7}, {0x2B, 7}, {0x13, 7}, {0x24, 7}, {0x18, 7}, {0x02, 8}, {0x03, 8}, {0x1A, 8},
        {0x1B, 8}, {0x12, 8}, {0x13, 8}, {0x14, 8}, {0x15, 8}, {0x16, 8}, {0x17, 8}, {0x28, 8},
        {0x29, 8}, {0x2A, 8}, {0x2B, 8}, {0x2C, 8}, {0x2D, 8}, {0x04, 8}, {0x05, 8}, {0x0A, 8},
        {0x0B, 8}, {0x52, 8}, {0x53, 8}, {0x54, 8}, {0x55, 8}, {0x24, 8}, {0x25, 8}, {0x58, 8},
        {0x59, 8}, {0x5A, 8}, {0x5B, 8}, {0x4A, 8}, {0x4B, 8}, {0x32, 8}, {0x33, 8}, {0x34, 8}};

    /** White make-up codes for runs 64 to 1728 in steps of 64. */
    static final int[][] WHITE_MAKEUP = {
        {0x1B, 5}, {0x12, 5}, {0x17, 6}, {0x37, 7}, {0x36, 8}, {0x37, 8}, {0x64, 8}, {0x65, 8},
        {0x68, 8}, {0x67, 8}, {0xCC, 9}, {0xCD, 9}, {0xD2, 9}, {0xD3, 9}, {0xD4, 9}, {0xD5, 9},
        {0xD6, 9}, {0xD7, 9}, {0xD8, 9}, {0xD9, 9}, {0xDA, 9}, {0xDB, 9}, {0x98, 9}, {0x99, 9},
        {0x9A, 9}, {0x18, 6}, {0x9B, 9}};

    /** Black terminating codes for runs 0 to 63. */
    static final int[][] BLACK_TERMINATING = {
        {0x37, 10}, {0x2, 3}, {0x3, 2}, {0x2, 2}, {0x3, 3}, {0x3, 4}, {0x2, 4}, {0x3, 5},
        {0x5, 6}, {0x4, 6}, {0x4, 7}, {0x5, 7}, {0x7, 7}, {0x04, 8}, {0x07, 8}, {0x18, 9},
        {0x17, 10}, {0x18, 10}, {0x08, 10}, {0x67, 11}, {0x68, 11}, {0x6C, 11}, {0x37, 11}, {0x28, 11},
        {0x17, 11}, {0x18, 11}, {0xCA, 12}, {0xCB, 12}, {0xCC, 12}, {0xCD, 12}, {0x68, 12}, {0x69, 12},
        {0x6A, 12}, {0x6B, 12}, {0xD2, 12}, {0xD3, 12}, {0xD4, 12}, {0xD5, 12}, {0xD6, 12}, {0xD7, 12},
        {0x6C, 12}, {0x6D, 12}, {0xDA, 12}, {0xDB, 12}, {0x54, 12}, {0x55, 12}, {0x56, 12}, {0x57, 12},
        {0x64, 12}, {0x65, 12}, {0x52, 12}, {0x53, 12}, {0x24, 12}, {0x37, 12}, {0x38, 12}, {0x27, 12},
        {0x28, 12}, {0x58, 12}, {0x59, 12}, {0x2B, 12}, {0x2C, 12}, {0x5A, 12}, {0x66, 12}, {0x67, 12}};

    /** Black make-up codes for runs 64 to 1728 in steps of 64. */
    static final int[][] BLACK_MAKEUP = {
        {0x0F, 10}, {0xC8, 12}, {0xC9, 12}, {0x5B, 12}, {0x33, 12}, {0x34, 12}, {0x35, 12},
        {0x6C, 13}, {0x6D, 13}, {0x4A, 13}, {0x4B, 13}, {0x4C, 13}, {0x4D, 13}, {0x72, 13},
        {0x73, 13}, {0x74, 13}, {0x75, 13}, {0x76, 13}, {0x77, 13}, {0x52, 13}, {0x53, 13},
        {0x54, 13}, {0x55, 13}, {0x5A, 13}, {0x5B, 13}, {0x64, 13}, {0x65, 13}};

    /** Make-up codes shared by both colours for runs 1792 to 2560 in steps of 64. */
    static final int[][] EXTENDED_MAKEUP = {
        {0x08, 11}, {0x0C, 11}, {0x0D, 11}, {0x12, 12}, {0x13, 12}, {0x14, 12}, {0x15, 12},
        {0x16, 12}, {0x17, 12}, {0x1C, 12}, {0x1D, 12}, {0x1E, 12}, {0x1F, 12}};

    /** Pending bits, most significant bit first; bitCount of them are valid. */
    protected int bitBuffer;
    protected int bitCount;

    /** True for fill order 2: the bits of every output byte are reversed. */
    protected boolean reverseFillOrder;

    /** Reads the fill order of the image being written. */
    @Override
    public void onFrame(TiffDirectory directory) {
        reverseFillOrder = directory.getFillOrder() == 2;
    }

    protected final void resetBitBuffer() {
        bitBuffer = 0;
        bitCount = 0;
    }

    /** Appends the low length bits of code; returns the number of whole bytes put into out. */
    private int writeBits(byte[] out, int pos, int code, int length) {
        int written = 0;
        for (int i = length - 1; i >= 0; i--) {
            bitBuffer |= ((code >>> i) & 1) << (31 - bitCount);
            bitCount++;
            if (bitCount == 8) {
                out[pos + written] = (byte) (bitBuffer >>> 24);
                bitBuffer <<= 8;
                bitCount = 0;
                written++;
            }
        }
        return written;
    }

    /** Writes the code table[index]; returns the bytes completed. */
    protected final int writeCode(byte[] out, int pos, int[][] table, int index) {
        return writeBits(out, pos, table[index][0], table[index][1]);
    }

    /**
     * Writes a run of length pixels of colour (0 white, 1 black): make-up codes while the run is
     * 64 or longer, then the terminating code. Returns the bytes completed.
     */
    protected final int writeRunLength(byte[] out, int pos, int length, int color) {
        int start = pos;
        while (length > 2560) {
            pos += writeCode(out, pos, EXTENDED_MAKEUP, EXTENDED_MAKEUP.length - 1);
            length -= 2560;
        }
        if (length >= 64) {
            int index = length / 64 - 1;
            if (index >= 27) {
                pos += writeCode(out, pos, EXTENDED_MAKEUP, index - 27);
            } else {
                pos += writeCode(out, pos, color == 0 ? WHITE_MAKEUP : BLACK_MAKEUP, index);
            }
            length %= 64;
        }
        pos += writeCode(out, pos, color == 0 ? WHITE_TERMINATING : BLACK_TERMINATING, length);
        return pos - start;
    }

    /**
     * Writes an end-of-line code. With alignEol, zero fill bits go first so that the code ends
     * on a byte boundary; for two-dimensional coding (not oneDimensional) a tag bit follows: 1
     * when the next row is coded one-dimensionally (nextIs1D), 0 otherwise. Returns the bytes
     * completed.
     */
    protected final int writeEol(boolean oneDimensional, boolean alignEol, boolean nextIs1D, byte[] out, int pos) {
        int start = pos;
        if (alignEol) {
            pos += writeBits(out, pos, 0, (12 - bitCount) & 7);
        }
        pos += writeBits(out, pos, EOL, 12);
        if (!oneDimensional) {
            pos += writeBits(out, pos, nextIs1D ? 1 : 0, 1);
        }
        return pos - start;
    }

    /**
     * Codes one row one-dimensionally: alternate white and black runs, starting with white, from
     * bit bitOffset to width. Returns the bytes completed.
     */
    protected final int encodeRow1D(byte[] data, int rowOffset, int bitOffset, int width, byte[] out, int pos) {
        int start = pos;
        int position = bitOffset;
        int color = 0;
        while (position < width) {
            int end = pixelAt(data, rowOffset, position) == color
                    ? nextChangingElement(data, rowOffset, position, width) : position;
            pos += writeRunLength(out, pos, end - position, color);
            position = end;
            color ^= 1;
        }
        return pos - start;
    }

    /** Ends a T.6 image with EOFB (two end-of-line codes) and flushes the last partial byte. */
    protected final int finishRow(byte[] out, int pos) {
        int start = pos;
        pos += writeBits(out, pos, EOL, 12);
        pos += writeBits(out, pos, EOL, 12);
        if (bitCount > 0) {
            out[pos++] = (byte) (bitBuffer >>> 24);
            resetBitBuffer();
        }
        return pos - start;
    }

    private static int pixelAt(byte[] data, int rowOffset, int position) {
        return (data[rowOffset + (position >>> 3)] & 0xFF) >>> (7 - (position & 7)) & 1;
    }

    /**
     * The first pixel after start whose colour differs from the pixel at start, or end when
     * there is none; a missing row (null) is all white.
     */
    static int nextChangingElement(byte[] data, int rowOffset, int start, int end) {
        if (data == null || start >= end) {
            return end;
        }
        int color = pixelAt(data, rowOffset, start);
        for (int position = start + 1; position < end; position++) {
            if (pixelAt(data, rowOffset, position) != color) {
                return position;
            }
        }
        return end;
    }

    /** Reverses the bits of each byte in out[0..length) (fill order 2). */
    protected static void reverseBits(byte[] out, int length) {
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (Integer.reverse(out[i] & 0xFF) >>> 24);
        }
    }
}
