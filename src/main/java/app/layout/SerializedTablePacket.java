/*
 * Serializes a sheet's FormulaCache entries into the byte array of a record of type 2173.
 * computeSize and writeEntries walk the same entries with the same per-kind sizes, so the buffer
 * that buildPacket allocates from computeSize is exactly filled by writeEntries. Kinds not listed
 * in either switch take no space and are not written. Each written entry holds its kind in its
 * first byte and its length in its third, and kind 6 is handed to writeTable as a variable-length
 * series block.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class SerializedTablePacket extends BiffRecord {
    SerializedTablePacket() {
        setType(2173);
    }

    /**
     * Counts 20 bytes for each color kind, 5 for kind 14, 6 for kind 15, and 52 plus 22 per point
     * for kind 6. For example, a series with 3 points takes 52 + 66 = 118 bytes. Any change here
     * must match writeEntries and writeTable.
     */
    static int computeSize(FormulaCache cache) {
        int size = 0;
        for (int i = 0; i<cache.getCount(); i++) {
            switch(cache.getEntry(i).kind) {
                case 4:
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 13:
                    size+=20;
                    break;
                case 14:
                    size+=5;
                    break;
                case 15:
                    size+=6;
                    break;
                case 6:
                    size+=(short)(52+22*((ChartSeries)cache.getEntry(i).payload).getPoints().getCount());
                    break;
            }
        }

        return size;
    }

    /**
     * Writes each entry starting at offset and returns the offset just past the last one. Bytes
     * not assigned here keep whatever out already held, which is zeros for the fresh buffer from
     * buildPacket.
     */
    static int writeEntries(FormulaCache cache, byte[] out, int offset) {
        for (int i = 0; i<cache.getCount(); i++) {
            CellValue value = cache.getEntry(i);
            switch(cache.getEntry(i).kind) {
                case 4:
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 13:
                    out[offset] = (byte)value.kind;
                    out[offset+2] = 20;
                    ColorSpec colorSpec = (ColorSpec) value.payload;

                    // The color type picks the mode byte at offset+4. Types 0 and 1 write 0 and no
                    // color. Type 2 writes the three low color bytes from high to low, then 0xff.
                    // Type 3 writes the whole ref. Type 4 also stores the amount scaled by 0x7fff,
                    // so 0.5 gives 16383. Any other type leaves the mode byte and color as they
                    // were.
                    switch(colorSpec.getType()) {
                        case 0:
                        case 1:
                            out[offset+4] = 0;
                            break;
                        case 2:
                            out[offset+4] = 2;

                            int colorRef = colorSpec.getColorRef();
                            out[offset+8] = (byte) ((colorRef >> 16) & 0xff);
                            out[offset+9] = (byte) ((colorRef >> 8) & 0xff);
                            out[offset+10] = (byte) (colorRef & 0xff);
                            out[offset+11] = (byte) 0xff;
                            break;
                        case 3:
                            out[offset+4] = 1;
                            System.arraycopy(ByteEncoder.toBytes(colorSpec.getColorRef()), 0, out, offset+8, 4);
                            break;
                        case 4:
                            out[offset+4] = 3;
                            System.arraycopy(ByteEncoder.toBytes((short) (colorSpec.getAmount() * 0x7fff)), 0, out, offset+6, 2);
                            System.arraycopy(ByteEncoder.toBytes(colorSpec.getColorRef()), 0, out, offset+8, 4);
                            break;
                    }
                    offset+=20;
                    break;
                case 14:
                    out[offset] = (byte)value.kind;
                    out[offset+2] = 5;
                    out[offset+4] = (Byte) value.payload;
                    offset+=5;
                    break;
                case 15:
                    out[offset] = (byte)value.kind;
                    out[offset+2] = 6;
                    System.arraycopy(ByteEncoder.toBytes((Short) value.payload), 0, out, offset+4, 2);
                    offset+=6;
                    break;
                // Kind 6 needs no break because it is the last case; writeTable returns the
                // advanced offset.
                case 6:
                    offset = SerializedTablePacket.writeTable(out, offset, (ChartSeries) value.payload);
            }
        }
        return offset;
    }

    /**
     * Writes a 52-byte header plus 22 bytes per point. The header holds the kind and total length
     * in its first 4 bytes, then a mode byte, 8 bytes of base value, four range doubles and a
     * 4-byte point count. Returns the offset after the last point.
     */
    private static int writeTable(byte[] out, int offset, ChartSeries chartSeries) {
        int rangeOffset;
        out[offset] = (byte) 6;
        System.arraycopy(ByteEncoder.toBytes((chartSeries.getPoints().getCount() * 22) + 52), 0, out, offset + 2, 2);
        offset += 4;
        // Any mode other than 2 writes mode byte 0 and the base value, and takes its range from
        // getAutoRange; when that is null, the 32 range bytes stay unwritten. Mode 2 writes mode
        // byte 1, always reads getRange and writes no base value.
        if (chartSeries.getMode() != 2) {
            out[offset] = (byte) 0;
            System.arraycopy(ByteEncoder.toBytes(chartSeries.getBaseValue()), 0, out, offset + 4, 8);
            rangeOffset = offset + 12;
            if (chartSeries.getAutoRange() != null) {
                // Range coordinates are divided by 100000 and stored as doubles, so a left of
                // 250000 is written as 2.5.
                System.arraycopy(ByteEncoder.toBytes(((double) chartSeries.getAutoRange().left) / 100000.0d), 0, out, rangeOffset + 0, 8);
                System.arraycopy(ByteEncoder.toBytes(((double) chartSeries.getAutoRange().top) / 100000.0d), 0, out, rangeOffset + 8, 8);
                System.arraycopy(ByteEncoder.toBytes(((double) chartSeries.getAutoRange().right) / 100000.0d), 0, out, rangeOffset + 16, 8);
                System.arraycopy(ByteEncoder.toBytes(((double) chartSeries.getAutoRange().bottom) / 100000.0d), 0, out, rangeOffset + 24, 8);
            }
        } else {
            out[offset] = (byte) 1;
            rangeOffset = offset + 12;
            System.arraycopy(ByteEncoder.toBytes(((double) chartSeries.getRange().left) / 100000.0d), 0, out, rangeOffset + 0, 8);
            System.arraycopy(ByteEncoder.toBytes(((double) chartSeries.getRange().top) / 100000.0d), 0, out, rangeOffset + 8, 8);
            System.arraycopy(ByteEncoder.toBytes(((double) chartSeries.getRange().right) / 100000.0d), 0, out, rangeOffset + 16, 8);
            System.arraycopy(ByteEncoder.toBytes(((double) chartSeries.getRange().bottom) / 100000.0d), 0, out, rangeOffset + 24, 8);
        }
        offset = rangeOffset + 32;
        System.arraycopy(ByteEncoder.toBytes(chartSeries.getPoints().getCount()), 0, out, offset, 4);
        offset += 4;
        // Each point uses 22 bytes: the color mode byte, one unwritten byte, the 4-byte color, the
        // seconds divided by 100 as a double, and 8 bytes for the state's amount. State types not
        // listed leave the mode byte untouched.
        for (int pointIndex = 0; pointIndex < chartSeries.getPoints().getCount(); pointIndex++) {
            TimeValue timeValue = chartSeries.getPoints().get(pointIndex);
            int colorRef = timeValue.state.getColorRef();
            switch(timeValue.state.getType()) {
                case 0:
                case 1:
                    out[offset] = (byte) 0;
                    break;
                case 2:
                    // swap the outer two color bytes
                    colorRef = ((colorRef & 0xff0000) >> 16) + (((colorRef & 255) << 16) + ((colorRef & 65280) >> 8 << 8));
                    out[offset] = (byte) 2;
                    break;
                case 3:
                    out[offset] = (byte) 1;
                    break;
                case 4:
                    out[offset] = (byte) 3;
                    break;
            }
            System.arraycopy(ByteEncoder.toBytes(colorRef), 0, out, offset + 2, 4);
            System.arraycopy(ByteEncoder.toBytes(timeValue.getSeconds() / 100.0d), 0, out, offset + 6, 8);
            System.arraycopy(ByteEncoder.toBytes(timeValue.state.getAmount()), 0, out, offset + 14, 8);
            offset += 22;
        }
        return offset;
    }

    /**
     * The length is first set to the 20-byte header so that getLength() supplies it when the entry
     * size is added. Bytes 0 and 1 hold 0x087d, the record type 2173, low byte first. The sheet
     * index goes at 14 and the entry count at 18, the other header bytes stay zero, and the
     * entries follow from byte 20.
     */
    void buildPacket(int sheetIndex, FormulaCache sharedFormulaCache) {
        setLength(4 * 5);
        int dataSize = this.getLength() + (short) SerializedTablePacket.computeSize(sharedFormulaCache);
        setLength(dataSize);

        data = new byte[getLength()];
        data[0] = 0x7d;
        data[1] = 0x08;
        System.arraycopy(ByteEncoder.toBytes(sheetIndex), 0, data, 14, 2);
        System.arraycopy(ByteEncoder.toBytes(sharedFormulaCache.getCount()), 0, data, 18, 2);

        writeEntries(sharedFormulaCache, data, 20);
    }
}
