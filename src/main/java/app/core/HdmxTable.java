package app.core;

/**
 * The 'hdmx' table of a TrueType font: its version, then one device record per pixel size, each
 * with the advance width in pixels of every glyph at that size.
 */
final class HdmxTable {
    /**
     * The table's version field (the first 16 bits).
     */
    short numGlyphsField;
    int recordSize;
    HdmxDeviceRecord[] grid;

    /**
     * Reads the header (version, record count, record size) and the device records, numGlyphs
     * widths each.
     */
    static HdmxTable read(DataReader2 reader, int numGlyphs) {
        HdmxTable table = new HdmxTable();
        table.numGlyphsField = reader.readShort();
        int count = reader.readShort() & 0xFFFF;
        table.recordSize = reader.readInt();
        table.grid = new HdmxDeviceRecord[count];
        for (int i = 0; i < count; i++) {
            table.grid[i] = HdmxDeviceRecord.read(reader, numGlyphs, table.recordSize);
        }
        return table;
    }

    /**
     * Writes the header: version, record count and record size.
     */
    void write(ByteWriter writer) {
        writer.writeShort(this.numGlyphsField & 0xFFFF);
        writer.writeShort(this.grid.length);
        writer.writeInt(this.recordSize);
    }
}
