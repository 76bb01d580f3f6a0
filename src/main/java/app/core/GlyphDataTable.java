package app.core;

/**
 * The glyph outlines of a TrueType font: the 'loca' offsets, read once, and access to each
 * glyph's bytes in 'glyf'. Offsets are relative to the start of 'glyf'; the short loca format
 * stores half offsets.
 */
final class GlyphDataTable {
    private DataReader2 reader;
    private TableRecord glyf;
    private int[] offsets;

    GlyphDataTable(DataReader2 reader, TableRecord loca, TableRecord glyf, boolean longOffsets) {
        this.reader = reader;
        this.glyf = glyf;
        int count = loca.length / (longOffsets ? 4 : 2);
        this.offsets = new int[count];
        reader.getInput().seek(loca.offset & 0xFFFFFFFFL);
        for (int i = 0; i < count; i++) {
            this.offsets[i] = longOffsets ? reader.readInt() : (reader.readUnsignedShort() & 0xFFFF) * 2;
        }
    }

    /**
     * The number of glyphs: one less than the number of loca entries.
     */
    final int count() {
        return Math.max(0, this.offsets.length - 1);
    }

    /**
     * 0 for an empty glyph or an index outside the table.
     */
    final int glyphLength(int index) {
        if (index < 0 || index + 1 >= this.offsets.length) {
            return 0;
        }
        return Math.max(0, this.offsets[index + 1] - this.offsets[index]);
    }

    /**
     * Moves the reader to the first byte of the glyph.
     */
    final void seekTo(int index) {
        this.reader.getInput().seek((this.glyf.offset & 0xFFFFFFFFL) + this.offsets[index]);
    }

    final byte[] getGlyphBytes(int index) {
        int length = glyphLength(index);
        if (length == 0) {
            return new byte[0];
        }
        seekTo(index);
        return this.reader.readByteArray(length);
    }

    /**
     * The bytes of 'glyf' after the end of the last glyph (padding), empty when there are none.
     */
    final byte[] getTrailer() {
        int end = this.offsets.length > 0 ? this.offsets[this.offsets.length - 1] : 0;
        int length = this.glyf.length - end;
        if (length <= 0) {
            return new byte[0];
        }
        this.reader.getInput().seek((this.glyf.offset & 0xFFFFFFFFL) + end);
        return this.reader.readByteArray(length);
    }
}
