/*
 * Copies one table out of a CFF stream as an opaque block of bytes. read first works out the
 * table's total length from its leading format byte and count, then rewinds and keeps that many
 * bytes. encode writes the block back unchanged, size is its byte count, and decode maps each
 * index to itself.
 */
package app.core;

final class CffIndex extends IndexCodec {
    private byte[] data;

    private CffIndex() {
    }

    /**
     * Used only for the supplement block: the next value times 3, plus 1.
     */
    private static int readOffsetSize3(CffReader reader) {
        return (reader.readSecondByte() * 3) + 1;
    }

    private static int readOffsetSize2(CffReader reader) {
        return (reader.readSecondByte() * 2) + 2;
    }

    private static int readOffsetSize1(CffReader reader) {
        return reader.readSecondByte() + 2;
    }

    /**
     * Format 0 gives the next value plus 2 and format 1 gives twice the next value plus 2; any
     * other format throws.
     */
    private static int readOffset(CffReader reader, int format) {
        if (format == 0) {
            return readOffsetSize1(reader);
        }
        if (format == 1) {
            return readOffsetSize2(reader);
        }
        throw new IllegalStateException("Unknown CFF encoding format.");
    }

    /**
     * Bit 128 of the format byte flags a trailing supplement, and the low 7 bits select the
     * format. For example, 0x81 with a next value of 4 gives 4 * 2 + 2 = 10; the stream then seeks
     * to start + 10, and a value of 2 there adds 2 * 3 + 1 = 7, for 17.
     */
    private static int readIndexLength(CffReader reader) {
        long start = reader.getStream().getPosition();
        short formatByte = reader.readSecondByte();
        boolean hasSupplements = (formatByte & 128) != 0;
        int offset = readOffset(reader, formatByte & 127);
        if (hasSupplements) {
            reader.getStream().seek(offset + start);
            offset += readOffsetSize3(reader);
        }
        return offset;
    }

    // Measures the whole table first, then rereads it from the start as raw bytes.
    public static CffIndex read(CffReader reader) {
        CffIndex index = new CffIndex();
        long start = reader.getStream().getPosition();
        int readIndexLength = readIndexLength(reader);
        // readIndexLength leaves the stream partway through or past the table, so it must go back
        // to the start before the bytes are copied.
        reader.getStream().seek(start);
        index.data = reader.readBytes(readIndexLength);
        return index;
    }

    @Override
    public final int size() {
        return this.data.length;
    }

    @Override
    public final void encode(OffsetWriter writer) {
        writer.writeBytes(this.data);
    }

    /**
     * The table is kept whole and never reordered, so every index maps to itself.
     */
    @Override
    public final int decode(int i) {
        return i;
    }
}
