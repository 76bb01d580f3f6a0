/*
 * Re-encodes a font's tables into a compact form. transformFont reads the directory, then head,
 * maxp, hhea and hmtx for glyph count, units per em and a metrics block, and routes each table by
 * tag: hdmx through transformGlyf, VDMX through transformHdmx, "cvt " through transformCvt, loca
 * written empty, glyf rebuilt by GlyfTransformer, and the rest copied. A KeyedBlobWriter gathers
 * them, and its bytes become the first slot of the returned ByteTriple. The hdmx and VDMX encoders
 * fall back to the input with a short in front when their output grows too large.
 */
package app.core;

final class FontTableTransform {
    /**
     * A tag's position here is its case number in transformFont's switch, so reordering the tags
     * sends tables to other transforms.
     */
    private static final StringIndexMap2 transformTags = new StringIndexMap2("hdmx", "VDMX", "cvt ", "loca", "glyf");

    /**
     * Reads an HdmxTable, writes its header and each grid record header, then writes the
     * difference between every stored width and Bytes.computeSlotCount for the matching metrics
     * record.
     */
    private static byte[] transformGlyf(byte[] glyfData, short numGlyphs, short unitsPerEm, RecordBlock metricsBlock) {
        Buffer2 sourceStream = new Buffer2(glyfData);
        try {
            HdmxTable table = HdmxTable.read(new DataReader2(sourceStream), numGlyphs & 65535);
            Buffer2 temp = new Buffer2();
            try {
                ByteWriter tempWriter = new ByteWriter(temp);
                table.write(tempWriter);
                for (int i = 0; i < table.grid.length; i++) {
                    table.grid[i].writeHeader(tempWriter);
                }
                MagnitudeWriter bitWriter = new MagnitudeWriter(temp);
                int encodedSize = 0;
                int glyphIndex = 0;
                while (true) {
                    if (glyphIndex >= table.grid.length) {
                        break;
                    }
                    boolean shouldFallback = false;
                    HdmxDeviceRecord glyph = table.grid[glyphIndex];
                    int recordIndex = 0;
                    while (true) {
                        if (recordIndex >= glyph.widths.length) {
                            break;
                        }
                        // Widths are unsigned bytes, and the metrics record is picked by the
                        // width's position rather than by the grid index.
                        int diff = (glyph.widths[recordIndex] & 255) - Bytes.computeSlotCount(table.grid[glyphIndex], metricsBlock.getRecord(recordIndex), unitsPerEm);
                        // The size estimate adds the diff magnitude, the running total and 9 bits;
                        // with 20 input bytes, encodedSize 90 and diff 5, (104 / 8) + 8 = 21
                        // exceeds 20 and forces the fallback.
                        int diffBits = Math.abs(diff) + encodedSize + 2 + 7;
                        // Give up on the encoding once it would grow beyond the original table
                        if (((diffBits / 8) + 8) - glyfData.length > 0) {
                            shouldFallback = true;
                            break;
                        }
                        encodedSize += bitWriter.writeShort((short) diff);
                        recordIndex++;
                    }
                    if (!shouldFallback) {
                        glyphIndex++;
                    } else {
                        // The fallback discards temp and puts 65535 minus the glyph count field in
                        // front of the input, so a field of 3 gives 65532.
                        return Bytes.prefixWithShort(glyfData, (short) ((65535 - table.numGlyphsField) & 65535));
                    }
                }
                // Reached only when every width was encoded; finish runs before temp is copied
                // out.
                bitWriter.finish();
                return temp.toByteArray();
            } finally {
                temp.close();
            }
        } finally {
            sourceStream.close();
        }
    }

    /**
     * Scales the record's offsets by point.scale / 2048, rounded to nearest, with Y negated, and
     * writes three deltas. For scale 1000 and offsetX 100, (100000 + 1024) / 2048 = 49, so an x of
     * 60 is written as 11.
     */
    private static void writeGlyphMetrics(MagnitudeWriter writer, GlyphPoint point, PathTable hdmxRecord, int index) {
        int sizeDelta;
        int xDelta;
        int yDelta;
        int offsetX = (((point.scale & 65535) * hdmxRecord.getOffsetX()) + 1024) / 2048;
        int offsetY = -((((point.scale & 65535) * hdmxRecord.getOffsetY()) + 1024) / 2048);
        sizeDelta = (65535 & point.scale) - index;
        xDelta = point.x - offsetX;
        yDelta = point.y - offsetY;

        writer.writeShort((short) sizeDelta);
        writer.writeShort((short) xDelta);
        writer.writeShort((short) yDelta);
    }

    /**
     * Writes the entry count and both offsets, then bit-encodes each entry into the writer's own
     * stream, which must be a Buffer2 or the cast fails.
     */
    private static void writeHdmxRecord(ByteWriter writer, PathTable table) {
        writer.writeShort(table.entries.length);
        writer.writeShortLe(table.getOffsetX());
        writer.writeShortLe(table.getOffsetY());

        Buffer2 stream = (Buffer2) writer.getStream();

        MagnitudeWriter bitWriter = new MagnitudeWriter(stream);
        // The index starts at 8 and rises by one per entry, so the first entry's size delta is its
        // scale minus 8.
        short index = 8;
        GlyphPoint[] entries = table.entries;
        for (GlyphPoint entry : entries) {
            writeGlyphMetrics(bitWriter, entry, table, 65535 & index);
            index = (short) ((index + 1));
        }
        bitWriter.finish();
    }

    /**
     * Copies the three header shorts, es * 4 raw bytes and es record sizes, using the third header
     * short as the record count. Each record is read after skipping its stored size and is then
     * rewritten with writeHdmxRecord.
     */
    private static byte[] transformHdmx(byte[] hdmxData) {
        Buffer2 stream = new Buffer2(hdmxData);
        try {
            DataReader2 byteReader = new DataReader2(stream);
            Buffer2 temp = new Buffer2();
            try {
                ByteWriter tempWriter = new ByteWriter(temp);
                short version = byteReader.readShort();
                short deviceRecordCount = byteReader.readShort();
                short entrySize = byteReader.readShort();
                int v = 65535 & version;
                tempWriter.writeShort(v);
                tempWriter.writeShort(65535 & deviceRecordCount);
                int es = 65535 & entrySize;
                tempWriter.writeShort(es);
                tempWriter.writeBytes(byteReader.readByteArray(es * 4));
                short[] recordSizes = new short[es];
                for (int i = 0; i < es; i++) {
                    recordSizes[i] = byteReader.readShort();
                    tempWriter.writeShort(65535 & recordSizes[i]);
                }
                PathTable[] records = new PathTable[es];
                for (int i = 0; i < es; i++) {
                    byteReader.getInput().skip(65535 & recordSizes[i], 1);
                    records[i] = PathTable.readFrom(byteReader);
                }
                for (PathTable table : records) {
                    writeHdmxRecord(tempWriter, table);
                    // Keep the original table when the transformed one is larger
                    if (temp.size() > hdmxData.length) {
                        // The prefix is 65535 minus the version, so version 0 gives 65535.
                        return Bytes.prefixWithShort(hdmxData, (short) ((65535 - v) & 65535));
                    }
                }
                return temp.toByteArray();
            } finally {
                temp.close();
            }
        } finally {
            stream.close();
        }
    }

    /**
     * Writes the value count little-endian, then each value as a delta from the one before it; an
     * odd trailing byte is not counted.
     */
    private static byte[] transformCvt(byte[] cvtData) {
        Buffer2 stream = new Buffer2(cvtData);
        try {
            DataReader2 byteReader = new DataReader2(stream);
            Buffer2 temp = new Buffer2();
            try {
                ByteWriter tempWriter = new ByteWriter(temp);
                int count = cvtData.length / 2;
                tempWriter.writeShortLe(count);
                short prev = 0;
                // Delta-encode each value against the previous one, using one or two bytes where possible
                for (int i = 0; i < count; i++) {
                    short val = byteReader.readUnsignedShort();
                    int diff = (val - prev);
                    boolean negative = diff < 0;
                    int abs = negative ? 0 - diff : diff;
                    // div counts whole steps of 238 in the magnitude; up to 8 steps fit the
                    // compact forms, so magnitudes up to 2141 avoid the three-byte form.
                    int div = abs / 238;
                    if (div > 8 || diff == -32768) {
                        // Large deltas and -32768 take a byte of 238 followed by the delta as a
                        // little-endian short.
                        tempWriter.writeByte((byte) -18);
                        tempWriter.writeShortLe(diff);
                    } else {
                        if (!negative) {
                            if (div > 0) {
                                // Positive deltas of 238 or more write a byte from 248 to 255
                                // holding div, then the remainder: 500 gives bytes 249 and 24,
                                // while 100 is the single byte 100.
                                tempWriter.writeByte((byte) (((div + 248) - 1) & 255));
                                abs -= div * 238;
                            }
                            tempWriter.writeByte((byte) (abs & 255));
                        } else {
                            // Negative deltas always take two bytes, 239 plus div and then the
                            // remainder, so -5 gives 239 and 5.
                            tempWriter.writeByte((byte) ((div + 239) & 255));
                            tempWriter.writeByte((byte) ((abs - (div * 238)) & 255));
                        }
                    }
                    prev = val;
                }
                return temp.toByteArray();
            } finally {
                temp.close();
            }
        } finally {
            stream.close();
        }
    }

    /**
     * Returns null when the table directory cannot be read; the finally block closes the input
     * stream on every path.
     */
    static ByteTriple transformFont(byte[] data) {
        Buffer2 stream = new Buffer2(data);
        try {
            FontFile fontFile = new FontFile(stream);
            if (!fontFile.readDirectory()) {
                return null;
            }
            // Each seekTable positions the shared stream for the parse that follows, so every seek
            // must come directly before its read.
            fontFile.seekTable("head");
            HeadTable head = HeadTable.read(fontFile.getStreamFile());
            fontFile.seekTable("maxp");
            MaxpTable maxp = new MaxpTable(fontFile.getStreamFile());
            fontFile.seekTable("hhea");
            FontHeaderTable fontHeaderTable = new FontHeaderTable(fontFile.getStreamFile());
            fontFile.seekTable("hmtx");
            // The metrics block is sized by hhea's indexToLocFormat field and maxp's unsigned
            // glyph count.
            RecordBlock metricsBlock = RecordBlock.read(fontFile.getStreamFile(), fontHeaderTable.indexToLocFormat & 65535, maxp.numGlyphs & 65535);
            KeyedBlobWriter tablesWriter = new KeyedBlobWriter(fontFile.getHead().getVersion());
            ByteTriple result = new ByteTriple();
            for (TableRecord record : fontFile.getTables().values()) {
                String tag = record.tag;
                switch (transformTags.indexOf(tag)) {
                    case 0:
                        tablesWriter.setEntry(tag, transformGlyf(fontFile.readTable(tag), maxp.numGlyphs, head.unitsPerEm, metricsBlock));
                        continue;
                    case 1:
                        tablesWriter.setEntry(tag, transformHdmx(fontFile.readTable(tag)));
                        continue;
                    case 2:
                        tablesWriter.setEntry(tag, transformCvt(fontFile.readTable(tag)));
                        continue;
                    case 3:
                        tablesWriter.setEntry(tag, new byte[0]);
                        continue;
                    case 4:
                        // result is replaced only when a "glyf" tag is present. Otherwise an empty
                        // FontResult carries the data.
                        result = GlyfTransformer.buildGlyfTable(fontFile, head.getLocaFormat());
                        tablesWriter.setEntry(tag, result.getFirst());
                        continue;
                    default:
                        tablesWriter.setEntry(tag, fontFile.readTable(tag));
                        continue;
                }
            }
            // The combined table bytes overwrite the first slot, replacing whatever buildGlyfTable
            // put there.
            result.setFirst(tablesWriter.getBytes());
            return result;
        } finally {
            stream.close();
        }
    }
}
