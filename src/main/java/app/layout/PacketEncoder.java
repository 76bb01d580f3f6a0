/*
 * Builds fixed-layout binary records in byte arrays and passes each one to an OutputSink. Every
 * single-record writer sizes a new array with computeSize for a (record type, subtype, value)
 * triple, fills it with encodeRecord and writes it, so the two methods must agree on every layout
 * they share. writeRecordOf sends a (type, subtype) pair to one of those writers, taking the value
 * from a SheetModel, an AbstractPart or a PivotField, and the writeStyle, Ref and TextRecords
 * methods emit fixed sequences through it. writeRawBytes frames an arbitrary payload with the same
 * header shape.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class PacketEncoder {
    static boolean enabled = true;

    /**
     * Returns the whole record length, including the ten header bytes. These give 16: type 0 with
     * subtype -1, 2 or 25; type 3 with any subtype but 2; and type 23 with subtype 25. Type 0/0
     * gives 18 plus ByteWriter.encodedLength of the string. Type 0/30 gives 20 for null, else 20
     * plus two bytes per char, so "ab" gives 24. Type 3/2 gives 32, and every other pair gives 10.
     */
    static int computeSize(byte recordType, byte subtype, Object value) {
        int size = 10;
        if (recordType != 0) {
            if (recordType != 3) {
                if (recordType != 23 || subtype != 25) {
                    return size;
                }
            } else if (subtype == 2) {
                return 32;
            }
        } else if (subtype != -1) {
            int bodySize;
            if (subtype != 0) {
                if (subtype == 2 || subtype == 25) {
                    return 16;
                }
                if (subtype != 30) {
                    return size;
                }
                if (value == null) {
                    return 20;
                }
                bodySize = ((String) value).length() * 2 + 10;
            } else {
                bodySize = ByteWriter.encodedLength((String) value) + 8;
            }
            return 10 + bodySize;
        }
        return 16;
    }

    /**
     * Writes one record at offset and returns its length. Bytes 0–1 are 100, 8; bytes 2–3 receive
     * the length at the end; bytes 4–7 are 100, 8, 0, 0; byte 8 is recordType, byte 9 is subtype,
     * and the body starts at offset + 10. offset and offset2 take turns as write cursors. Bytes
     * the chosen layout skips are not written, so callers pass a freshly zeroed array.
     */
    static int encodeRecord(byte[] buffer, int offset, byte recordType, byte subtype, Object recordValue, double value) {
        int start = offset;
        buffer[offset] = 100;
        offset++;
        buffer[offset] = 8;
        // two bytes skipped here for the record length, written at the end
        int offset2 = offset + 1 + 2;
        offset = offset2 + 1;
        buffer[offset2] = 100;
        offset2 = offset + 1;
        buffer[offset] = 8;
        offset = offset2 + 1;
        buffer[offset2] = (byte) 0;
        offset2 = offset + 1;
        buffer[offset] = (byte) 0;
        offset = offset2 + 1;
        buffer[offset2] = recordType;
        offset2 = offset + 1;
        buffer[offset] = subtype;
        String text;
        if (recordType == (byte) 0) {
            if (subtype != (byte) 0) {
                if (subtype == (byte) 2) {
                    if (recordValue instanceof SheetModel) {
                        // Body byte 1 is 65 for an active sheet and 69 (65 plus 1 << 2) for an
                        // inactive one; the body is then padded to six bytes, 16 in all.
                        int inactive = !((SheetModel) recordValue).isActive() ? 1 : 0;
                        buffer[offset2] = (byte) 2;
                        buffer[offset2 + 1] = (byte) ((inactive << 2) + 65);
                        buffer[offset2 + 2] = (byte) 64;
                        offset2 += 6;
                    }
                } else if (subtype != (byte) 25) {
                    if (subtype != (byte) 30) {
                        offset2 += 6;
                    } else {
                        // Layout of 0/30: six zero bytes, then 50, a zero byte, a two-byte char
                        // count and the TextDecoder.unicode() bytes. For null, the count slot is
                        // left zero, which gives the 20 bytes that computeSize expects.
                        offset = offset2 + 6;
                        buffer[offset] = (byte) 50;
                        offset2 = offset + 1 + 1;
                        if (recordValue != null) {
                            text = (String) recordValue;
                            System.arraycopy(ByteEncoder.toBytes((short) text.length()), 0, buffer, offset + 2, 2);
                            offset2 += 2;
                            byte[] buff = TextDecoder.unicode().encode(text);
                            System.arraycopy(buff, 0, buffer, offset2, buff.length);
                            offset2 += buff.length;
                        } else {
                            offset2 += 2;
                        }
                    }
                } else {
                    // Body is -97, 0, 64 followed by three zero bytes, 16 bytes in all.
                    offset = offset2 + 1;
                    buffer[offset2] = (byte) -97;
                    offset2 = offset + 1;
                    buffer[offset] = (byte) 0;
                    offset = offset2 + 1;
                    buffer[offset2] = (byte) 64;
                    offset2 = offset + 3;
                }
            } else if (recordValue instanceof String) {
                // String body: the char count, a four-byte zero, the char count again, then the
                // bytes from ByteWriter.writeStringBody, whose return value moves the cursor. The
                // record fits its array only when that count equals ByteWriter.encodedLength used
                // in computeSize.
                text = (String) recordValue;
                System.arraycopy(ByteEncoder.toBytes((short) text.length()), 0, buffer, offset2, 2);
                System.arraycopy(ByteEncoder.toBytes(0), 0, buffer, offset2 + 2, 4);
                offset = offset2 + 6;
                System.arraycopy(ByteEncoder.toBytes((short) text.length()), 0, buffer, offset, 2);
                offset2 = offset + 2 + ByteWriter.writeStringBody(buffer, offset + 2, text);
            }
        } else if (recordType != (byte) 3) {
            if (recordType == (byte) 23) {
                if (subtype != (byte) 0) {
                    if (subtype == (byte) 25) {
                        if (recordValue instanceof PivotField) {
                            PivotField pivot = (PivotField) recordValue;
                            // The flag byte is 8 if the field is formatted plus 32 if it is
                            // collapsed; formatted and collapsed gives 40. A value that is not a
                            // PivotField still produces 16 zero-padded bytes.
                            int collapsed = !pivot.isExpanded() ? 1 : 0;
                            buffer[offset2] = (byte) (((pivot.isFormatted() ? 1 : 0) << 3) + (collapsed << 5));
                            offset2 += 6;
                        } else {
                            offset2 += 6;
                        }
                    }
                } else if (recordValue instanceof String) {
                    text = (String) recordValue;
                    System.arraycopy(ByteEncoder.toBytes((short) text.length()), 0, buffer, offset2, 2);
                    System.arraycopy(ByteEncoder.toBytes(0), 0, buffer, offset2 + 2, 4);
                    offset = offset2 + 6;
                    System.arraycopy(ByteEncoder.toBytes((short) text.length()), 0, buffer, offset, 2);
                    offset2 = offset + 2 + ByteWriter.writeStringBody(buffer, offset + 2, text);
                }
            }
        } else if (subtype != (byte) -1) {
            if (subtype == (byte) 0) {
                // recordValue must be an Integer here; null fails on unboxing.
                System.arraycopy(ByteEncoder.toBytes((Integer) recordValue), 0, buffer, offset2, 4);
                offset2 += 6;
            } else if (subtype == (byte) 52) {
                buffer[offset2] = (byte) 1;
                offset2 += 6;
            }
        } else {
            buffer[offset2] = (byte) 0;
            offset2 += 6;
        }
        int endPos = offset2;
        // The length field counts every byte after the first four, so a 16-byte record stores 12.
        System.arraycopy(ByteEncoder.toBytes((short) ((endPos - start) - 4)), 0, buffer, start + 2, 2);
        return endPos - start;
    }

    static void writeEmptyMarker(OutputSink bw) {
        byte[] data = new byte[computeSize((byte) 3, (byte) 52, null)];
        encodeRecord(data, 0, (byte) 3, (byte) 52, null, 0.0d);
        bw.writeBytes(data);
    }

    static void writeIntCell(OutputSink bw, int val) {
        byte[] data = new byte[computeSize((byte) 3, (byte) 0, Integer.valueOf(val))];
        encodeRecord(data, 0, (byte) 3, (byte) 0, Integer.valueOf(val), 0.0d);
        bw.writeBytes(data);
    }

    /**
     * Only the argument the chosen case reads must be non-null: sheet for 0/0 and 0/30, and owner
     * for 3/0. A null sheet for 0/2 or a null pivot for 23/25 leaves the body zero, and pairs not
     * listed write nothing.
     */
    static void writeRecordOf(OutputSink bw, int type, int subType, SheetModel sheet, AbstractPart owner, PivotField pivot) {
        switch (type) {
            case 0:
                switch (subType) {
                    case -1:
                        writeNullRecord(bw);
                        return;
                    case 0:
                        writeStringValue(bw, sheet.getName());
                        return;
                    case 2:
                        writeTypedCell(bw, sheet);
                        return;
                    case 25:
                        writeErrorMarker(bw);
                        return;
                    case 30:
                        writeFormulaString(bw, sheet.getStyleName());
                        return;
                    default:
                        return;
                }
            case 3:
                if (subType == -1) {
                    writeBooleanMarker(bw);
                    return;
                } else if (subType != 0) {
                    if (subType == 52) {
                        writeEmptyMarker(bw);
                    }
                    return;
                } else {
                    writeIntCell(bw, owner.currentIndex);
                    return;
                }
            case 23:
                if (subType == 25) {
                    writeAnnotation(bw, pivot);
                    return;
                }
                return;
            default:
                return;
        }
    }

    static void writeAnnotation(OutputSink bw, PivotField pivot) {
        byte[] data = new byte[computeSize((byte) 23, (byte) 25, null)];
        encodeRecord(data, 0, (byte) 23, (byte) 25, pivot, 0.0d);
        bw.writeBytes(data);
    }

    static void writeStyleRecords(OutputSink bw, SheetModel sheet) {
        // Emits three records in order: the sheet name as 0/0, the typed cell as 0/2 and the 0/25
        // marker.
        writeRecordOf(bw, 0, 0, sheet, null, null);
        writeRecordOf(bw, 0, 2, sheet, null, null);
        writeRecordOf(bw, 0, 25, sheet, null, null);
    }

    static void writeRefRecords(OutputSink bw, AbstractPart owner) {
        // Emits owner.currentIndex as 3/0, then the 3/52 and 3/-1 markers; only the first of these
        // reads owner.
        writeRecordOf(bw, 3, 0, null, owner, null);
        writeRecordOf(bw, 3, 52, null, owner, null);
        writeRecordOf(bw, 3, -1, null, owner, null);
    }

    static void writeStringRecord(OutputSink bw, String value) {
        // Sized as type 0 because computeSize returns 10 for 23/0, while encodeRecord lays out
        // 23/0 exactly like 0/0.
        byte[] data = new byte[computeSize((byte) 0, (byte) 0, value)];
        encodeRecord(data, 0, (byte) 23, (byte) 0, value, 0.0d);
        bw.writeBytes(data);
    }

    static void writeRawBytes(OutputSink binaryWriter, byte[] payload) {
        // Same header as encodeRecord except that bytes 6–9 stay zero and the payload starts at
        // byte 8; the length payload.length + 4 again counts every byte after the first four. Only
        // the first two bytes of ByteEncoder.toBytes(int) are copied.
        byte[] buf = new byte[(payload.length + 8)];
        buf[4] = (byte) 100;
        buf[0] = (byte) 100;
        buf[5] = (byte) 8;
        buf[1] = (byte) 8;
        System.arraycopy(ByteEncoder.toBytes(payload.length + 4), 0, buf, 2, 2);
        System.arraycopy(payload, 0, buf, 8, payload.length);
        binaryWriter.writeBytes(buf);
    }

    static void writeTypedCell(OutputSink binaryWriter, SheetModel cellData) {
        byte[] data = new byte[computeSize((byte) 0, (byte) 2, null)];
        encodeRecord(data, 0, (byte) 0, (byte) 2, cellData, 0.0d);
        binaryWriter.writeBytes(data);
    }

    static void writeTextRecords(OutputSink binaryWriter, SheetModel cellData) {
        // Emits the style name as 0/30, then a 0/-1 record.
        writeRecordOf(binaryWriter, 0, 30, cellData, null, null);
        writeRecordOf(binaryWriter, 0, -1, cellData, null, null);
    }

    static void writeStringValue(OutputSink binaryWriter, String data) {
        byte[] buf = new byte[computeSize((byte) 0, (byte) 0, data)];
        encodeRecord(buf, 0, (byte) 0, (byte) 0, data, 0.0d);
        binaryWriter.writeBytes(buf);
    }

    static void writeNullRecord(OutputSink binaryWriter) {
        byte[] data = new byte[computeSize((byte) 0, (byte) -1, null)];
        encodeRecord(data, 0, (byte) 0, (byte) -1, null, 0.0d);
        binaryWriter.writeBytes(data);
    }

    static void writeBooleanMarker(OutputSink binaryWriter) {
        byte[] data = new byte[computeSize((byte) 3, (byte) -1, null)];
        encodeRecord(data, 0, (byte) 3, (byte) -1, null, 0.0d);
        binaryWriter.writeBytes(data);
    }

    static void writeErrorMarker(OutputSink bw) {
        byte[] data = new byte[computeSize((byte) 0, (byte) 25, null)];
        encodeRecord(data, 0, (byte) 0, (byte) 25, null, 0.0d);
        bw.writeBytes(data);
    }

    static void writeFormulaString(OutputSink bw, String formula) {
        byte[] data = new byte[computeSize((byte) 0, (byte) 30, formula)];
        encodeRecord(data, 0, (byte) 0, (byte) 30, formula, 0.0d);
        bw.writeBytes(data);
    }
}
