package app.core;

/**
 * Reads a cmap subtable of format 2 (high-byte mapping through a table, used for the Japanese,
 * Chinese and Korean double-byte encodings) into a code to glyph map. A first byte whose
 * sub-header key is 0 stands for a one-byte code; any other first byte starts a two-byte code.
 */
final class SymbolCmapReader {
    private SymbolCmapReader() {
    }

    static GlyphIndexTable read(DataReader2 reader, CmapRecord record) {
        SparseArray<Integer> glyphs = new SparseArray<>();
        long start = record.getOffset();
        ByteSink2 input = reader.getInput();
        input.seek(start);
        reader.readShort();
        reader.readShort();
        int language = reader.readShort() & 0xFFFF;
        int[] keys = new int[256];
        for (int i = 0; i < 256; i++) {
            keys[i] = (reader.readShort() & 0xFFFF) / 8;
        }
        long subHeaders = start + 6 + 512;
        for (int high = 0; high < 256; high++) {
            int key = keys[high];
            if (key == 0 && high != 0) {
                // one-byte codes all use sub-header 0, read once for high byte 0
                continue;
            }
            long header = subHeaders + key * 8L;
            input.seek(header);
            int firstCode = reader.readShort() & 0xFFFF;
            int entryCount = reader.readShort() & 0xFFFF;
            int idDelta = reader.readShort();
            int idRangeOffset = reader.readShort() & 0xFFFF;
            // the range offset counts from the idRangeOffset field itself
            long glyphStart = header + 6 + idRangeOffset;
            for (int i = 0; i < entryCount; i++) {
                int low = firstCode + i;
                if (key == 0 && (low > 255 || keys[low] != 0)) {
                    // a lead byte of a two-byte code is no character by itself
                    continue;
                }
                int code = key == 0 ? low : (high << 8) | low;
                input.seek(glyphStart + 2L * i);
                int glyph = reader.readShort() & 0xFFFF;
                if (glyph != 0) {
                    glyph = (glyph + idDelta) & 0xFFFF;
                }
                if (glyph != 0) {
                    glyphs.put(code, glyph);
                }
            }
        }
        return new GlyphIndexTable(record.getPlatformId(), record.getEncodingId(), glyphs, language);
    }
}
