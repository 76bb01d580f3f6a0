package app.core;

final class OffsetWriter {
    private ByteWriter out;

    /**
     * Constructs a new OffsetWriter.
     *
     * @param out The ByteWriter to encapsulate.
     */
    public OffsetWriter(ByteWriter out) {
        this.out = out;
    }

    /**
     * This writes the specified bytes.
     *
     * @param bytes The array of byte values to write.
     */
    public final void writeBytes(byte[] bytes) {
        this.out.writeBytes(bytes);
    }

    /**
     * Writes an offset size as a single byte. The value may range from 0 to 4.
     *
     * @param offset The offset size as a signed short.
     */
    public final void writeSmallOffset(short offset) {
        // validate range
        if (offset < 0 || offset > 4) {
            // CFF offset sizes range from 1 to 4. The check here also lets 0 through.
            throw new IllegalStateException("Invalid offset.");
        }

        this.out.writeByte((byte) offset);
    }

    /**
     * Writes a short as an unsigned 16-bit value.
     *
     * @param val The short value to write.
     */
    public final void writeUShort(short val) {
        // Masking keeps the value's 16 bits, so -1 is passed on as 65535.
        this.out.writeShort(val & 0xFFFF);
    }

    /**
     * Writes the low byte of the value.
     *
     * @param val The value to write.
     */
    public final void writeByte(short val) {
        // Only the low 8 bits are kept, so 300 is written as 44.
        this.out.writeByte((byte) val);
    }

    /**
     * This writes and array of offsets with the specified offset size.
     *
     * @param offsets    The array of offset values to write.
     * @param offsetSize The size of each offset in bytes: 1 to 4.
     */
    public final void writeOffsets(int[] offsets, short offsetSize) {
        // Each offset is cut to offsetSize bytes, so the size must fit the largest offset. For
        // example, 300 needs 2 bytes.
        for (int offset : offsets) {
            switch (offsetSize) {
                case 1:
                    this.out.writeByte((byte) offset);
                    break;
                case 2:
                    this.out.writeShort(offset);
                    break;
                case 3:
                    this.out.write24(offset);
                    break;
                case 4:
                    this.out.writeInt(offset);
                    break;
                // With an empty array the loop never runs, so an invalid size is not detected.
                default:
                    throw new IllegalStateException("Unexpected offset size.");
            }
        }
    }

}
