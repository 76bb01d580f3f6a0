package app.core;

/**
 * One long metric record of a font's hmtx table: a glyph's advance width and left side bearing,
 * in font units, kept as the raw 16-bit values (the advance is unsigned).
 */
final class GlyphMetric {
    final short advanceWidth;
    final short leftSideBearing;

    GlyphMetric(short advanceWidth, short leftSideBearing) {
        this.advanceWidth = advanceWidth;
        this.leftSideBearing = leftSideBearing;
    }

    /**
     * Reads the record: the advance width, then the left side bearing.
     */
    GlyphMetric(DataReader2 reader) {
        this(reader.readUnsignedShort(), reader.readShort());
    }

    final void writeTo(ByteWriter writer) {
        writer.writeShort(this.advanceWidth);
        writer.writeShort(this.leftSideBearing);
    }
}
