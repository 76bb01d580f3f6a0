/*
 * Reads and writes a format 4 cmap subtable that maps 16-bit character codes to glyph ids. read
 * seeks to the record's offset and parses the header, the four per-segment arrays and the trailing
 * glyph id array. It expands every segment code by code into a SparseArray and hands that to the
 * constructor, which keeps entries only up to the first supplementary key. writeTo goes the other
 * way: each stored entry becomes a one-code segment, and a 0xFFFF segment is appended when it is
 * absent.
 */
package app.core;

final class GlyphIndexTable extends SerialRecord {
    public GlyphIndexTable(int platformId, int encodingId, SparseArray<Integer> glyphs, int language) {
        super(platformId, encodingId, language, copyUntilSentinel(glyphs));
    }

    // Reads a segment mapping subtable (format 4) into a code to glyph map
    public static GlyphIndexTable read(DataReader2 reader, CmapRecord record) {
        SparseArray<Integer> glyphs = new SparseArray<>();
        reader.getInput().seek(record.getOffset());
        // The header is read in fixed order: format (ignored), length, language and segCountX2,
        // then three binary-search fields that are skipped because the segments are walked
        // linearly.
        reader.readShort();
        int length = reader.readShort() & 0xFFFF;
        int language = reader.readShort() & 0xFFFF;
        int segCountX2 = reader.readShort() & 0xFFFF;
        reader.readShort();
        reader.readShort();
        reader.readShort();
        int segCount = segCountX2 / 2;
        int[] endCodes = readShortArray(reader, segCount);
        // Skips the reserved pad that sits between the end code array and the start code array.
        reader.readShort();
        int[] startCodes = readShortArray(reader, segCount);
        int[] idDeltas = readIntArray(reader, segCount);
        int[] idRangeOffsets = readShortArray(reader, segCount);
        int tableEnd = (int) record.getOffset() + length;
        int padding;
        // Two glyph id entries beyond the declared table end are read only when at least four more
        // bytes exist in the input.
        if (tableEnd + 4 <= reader.getInput().length()) {
            padding = 2;
        } else {
            padding = 0;
        }
        // Counts the 16-bit entries between the current position, right after the range offsets,
        // and the table end; for example, 20 bytes left gives 10 entries, or 12 with padding.
        int glyphIdCount = (tableEnd - (int) reader.getInput().position()) / 2 + padding;
        int[] glyphIds = readShortArray(reader, glyphIdCount);
        for (int segment = 0; segment < segCount; segment++) {
            for (int code = startCodes[segment]; code <= endCodes[segment]; code++) {
                int glyph;
                if (code == 65535) {
                    glyph = 0;
                } else if (idRangeOffsets[segment] == 0) {
                    // The + binds before the &, so the sum wraps modulo 65536: delta 65533 with
                    // code 65 gives 65598 & 0xFFFF = 62.
                    glyph = idDeltas[segment] + code & 0xFFFF;
                    if (glyph == 65535) {
                        glyph = 0;
                    }
                } else if (idRangeOffsets[segment] == 65535) {
                    glyph = 0;
                } else {
                    // With segCount 4, segment 1 and range offset 8, the segment's first code
                    // reads glyphIds[8/2 + 0 - 4 + 1] = glyphIds[1], because that slot lies
                    // segCount - segment entries before the glyph array.
                    int offset = code - startCodes[segment];
                    // The range offset is relative to its own slot in the idRangeOffset array
                    glyph = glyphIds[idRangeOffsets[segment] / 2 + offset - segCount + segment];
                    // A zero from the array stays zero; any other value gets the segment delta
                    // added and wraps to 16 bits.
                    if (glyph != 0) {
                        glyph = glyph + idDeltas[segment] & 0xFFFF;
                    }
                }
                glyphs.put(code, glyph);
            }
        }
        return new GlyphIndexTable(record.getPlatformId(), record.getEncodingId(), glyphs, language);
    }

    private static int[] readIntArray(DataReader2 reader, int count) {
        int[] values = new int[count];
        for (int i = 0; ; i++) {
            if (i >= values.length) {
                return values;
            }
            values[i] = reader.readUnsignedShort();
        }
    }

    /**
     * Stops at the first key for which CodePoints.isSupplementary is true, dropping that key and
     * every key after it whatever its value.
     */
    private static SparseArray<Integer> copyUntilSentinel(SparseArray<Integer> source) {
        SparseArray result = new SparseArray<>();
        for (int i = 0; ; i++) {
            if (i >= source.size()) {
                return result;
            }
            int key = source.keyAt(i);
            if (CodePoints.isSupplementary(key)) {
                break;
            }
            result.add(key, source.valueAt(i));
        }
        return result;
    }

    private static int[] readShortArray(DataReader2 reader, int count) {
        int[] values = new int[count];
        for (int i = 0; ; i++) {
            if (i >= values.length) {
                return values;
            }
            values[i] = reader.readShort() & 0xFFFF;
        }
    }

    private static void writeShorts(int[] values, ByteWriter writer) {
        int i = values.length;
        for (int index = 0; ; index++) {
            if (index >= i) {
                return;
            }
            writer.writeShortLe(values[index]);
        }
    }

    @Override
	public final void writeTo(ByteWriter writer) {
        writer.getStream().position();
        writer.writeShortLe(4);
        // The segment list has to end with a 0xFFFF segment
        int sentinel = !getRanges().containsKey(65535) ? 1 : 0;
        int segCount = getRanges().size() + sentinel;
        int segCountX2 = segCount * 2;
        // Takes the largest power of two not above segCount and doubles it: segCount 5 gives 2 <<
        // 2 = 8, entrySelector log2(4) = 2 and rangeShift 10 - 8 = 2.
        int searchRange = 2 << (int) Math.floor(Math.log(segCount) / Math.log(2.0D));
        int entrySelector = (int) (Math.log(searchRange / 2.0D) / Math.log(2.0D));
        int rangeShift = segCountX2 - searchRange;
        int[] endCodes = new int[segCount];
        int[] startCodes = new int[segCount];
        int[] idDeltas = new int[segCount];
        int[] idRangeOffsets = new int[segCount];
        // Each stored code becomes its own segment with equal start and end, mapped through its
        // delta; the range offsets all stay zero.
        for (int k = 0; k < getRanges().size(); k++) {
            int code = getRanges().keyAt(k);
            int glyph = (Integer) getRanges().valueAt(k);
            endCodes[k] = code;
            startCodes[k] = code;
            idDeltas[k] = glyph - code;
        }
        if (sentinel != 0) {
            // Puts the sentinel in the last slot, index getRanges().size(); its delta of -65535
            // maps code 65535 to glyph 0.
            segCount--;
            endCodes[segCount] = 65535;
            startCodes[segCount] = 65535;
            idDeltas[segCount] = -65535;
        }
        // The length is 16 header bytes plus four arrays of segCountX2 bytes each.
        writer.writeShortLe(segCountX2 * 4 + 16);
        writer.writeShortLe(getCount());
        writer.writeShortLe(segCountX2);
        writer.writeShortLe(searchRange);
        writer.writeShortLe(entrySelector);
        writer.writeShortLe(rangeShift);
        writeShorts(endCodes, writer);
        writer.writeShortLe(0);
        writeShorts(startCodes, writer);
        writeShorts(idDeltas, writer);
        writeShorts(idRangeOffsets, writer);
        writer.getStream().position();
    }
}
