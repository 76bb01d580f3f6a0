package app.core;

/**
 * Builds the 'glyf' and 'loca' tables of a subset: each glyph is appended to the glyf buffer and
 * its start offset recorded; the end offset follows the last glyph, and close writes the offsets
 * into the loca buffer in the loca format of the source font (short: offset / 2).
 */
final class GlyphWriter {
    private final boolean longOffsets;
    private Buffer2 tableBuffer;
    private Buffer2 streamBuffer;
    private ByteWriter tableWriter;
    private IntList offsets;

    GlyphWriter(boolean longOffsets) {
        this.longOffsets = longOffsets;
        reset();
    }

    /**
     * Starts over with empty tables.
     */
    final void reset() {
        this.tableBuffer = new Buffer2();
        this.streamBuffer = new Buffer2();
        this.tableWriter = new ByteWriter(this.tableBuffer);
        this.offsets = new IntList();
    }

    /**
     * The writer of the glyf table.
     */
    final ByteWriter getTableWriter() {
        return this.tableWriter;
    }

    final Buffer2 getTableBuffer() {
        return this.tableBuffer;
    }

    /**
     * The loca table, filled by {@link #close()}.
     */
    final Buffer2 getStreamBuffer() {
        return this.streamBuffer;
    }

    /**
     * Records the start of the next glyph at the current end of glyf.
     */
    final void beginGlyph() {
        this.offsets.add((int) this.tableBuffer.getLength());
    }

    /**
     * Appends a whole glyph, padded with zeros to an even length so that short loca offsets stay
     * exact.
     */
    final void writeGlyph(byte[] glyph) {
        beginGlyph();
        this.tableWriter.writeBytes(glyph);
        if ((glyph.length & 1) != 0) {
            this.tableWriter.writeByte((byte) 0);
        }
    }

    /**
     * Records the end offset after the last glyph.
     */
    final void endGlyph() {
        this.offsets.add((int) this.tableBuffer.getLength());
    }

    /**
     * The offsets recorded so far: the glyph count plus one once {@link #endGlyph()} has run.
     */
    final int getOffsetCount() {
        return this.offsets.size();
    }

    /**
     * Writes the recorded offsets into the loca buffer.
     */
    final void close() {
        ByteWriter writer = new ByteWriter(this.streamBuffer);
        for (int i = 0; i < this.offsets.size(); i++) {
            int offset = this.offsets.get(i);
            if (this.longOffsets) {
                writer.writeInt(offset);
            } else {
                writer.writeShort(offset >>> 1);
            }
        }
    }
}
