/*
 * Builds the bytes of record type 2175 for the range owning a formula cell, in three forms: an end
 * marker, a date-time with a grouping code, and an encoded string. Each write method adds its
 * payload size to the current length, allocates a fresh zeroed array of that size, and writes the
 * 12-byte header before its payload. The length is never reset, so calling a second write method
 * on the same writer starts from the length the first one left.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class TimelineRecordWriter extends BiffRecord
{
    // Writes the record header and the range; returns the offset of the payload
    private int writeHeader(final CellRange cellRange) {
        // Bytes 0 to 2 are fixed and byte 3 stays zero. Each range bound takes the first two bytes
        // of its encoded form, at offsets 4, 6, 8 and 10.
        super.data[0] = Byte.MAX_VALUE;
        super.data[1] = 8;
        super.data[2] = 1;
        System.arraycopy(ByteEncoder.toBytes(cellRange.firstRow), 0, super.data, 4, 2);
        System.arraycopy(ByteEncoder.toBytes(cellRange.lastRow), 0, super.data, 6, 2);
        System.arraycopy(ByteEncoder.toBytes(cellRange.firstColumn), 0, super.data, 8, 2);
        System.arraycopy(ByteEncoder.toBytes(cellRange.lastColumn), 0, super.data, 10, 2);
        return 12;
    }
    
    void writeEndRecord(final FormulaCell formulaCell) {
        // On a fresh writer 12 + 10 gives a 22-byte array. Payload bytes 0 and 1 get 12 and 2; the
        // rest stay zero.
        this.setLength(this.getLength() + 10);
        super.data = new byte[this.getLength()];
        final int headerAt = this.writeHeader(formulaCell.getContext().getOwner().getRange());
        super.data[headerAt] = 12;
        super.data[headerAt + 1] = 2;
    }
    
    void writeRangeRecord(final FormulaCell formulaCell, final MergeEntry contentSource) {
        // On a fresh writer 12 + 24 gives 36 bytes. The payload holds year and month as shorts,
        // day as 4 bytes, then hour, minute and second as shorts, ending at payload offset 14.
        this.setLength(this.getLength() + 24);
        super.data = new byte[this.getLength()];
        final int headerAt = this.writeHeader(formulaCell.getContext().getOwner().getRange());
        System.arraycopy(ByteEncoder.toBytes((short)contentSource.getYear()), 0, super.data, headerAt, 2);
        System.arraycopy(ByteEncoder.toBytes((short)contentSource.getMonth()), 0, super.data, headerAt + 2, 2);
        System.arraycopy(ByteEncoder.toBytes(contentSource.getDay()), 0, super.data, headerAt + 4, 4);
        System.arraycopy(ByteEncoder.toBytes((short)contentSource.getHour()), 0, super.data, headerAt + 8, 2);
        System.arraycopy(ByteEncoder.toBytes((short)contentSource.getMinute()), 0, super.data, headerAt + 10, 2);
        System.arraycopy(ByteEncoder.toBytes((short)contentSource.getSecond()), 0, super.data, headerAt + 12, 2);
        int code = 0;
        // Group types 0, 1, 2, 3 and 4 map to codes 2, 3, 4, 1 and 5. Any other type leaves
        // payload byte 20 at zero.
        switch (contentSource.getGroupType()) {
            case 0: {
                code = 2;
                break;
            }
            case 1: {
                code = 3;
                break;
            }
            case 2: {
                code = 4;
                break;
            }
            case 3: {
                code = 1;
                break;
            }
            case 4: {
                code = 5;
                break;
            }
        }
        if (code != 0) {
            super.data[headerAt + 20] = (byte)code;
        }
    }
    
    void writeStringRecord(final FormulaCell formulaCell, final Object o) {
        // The payload is 11 fixed bytes followed by the encoded text.
        final String text = BuilderResults.asString(o);
        final byte[] bytes = TextDecoder.unicode().encode(text);
        // For example, text encoding to 4 bytes adds 15, so a fresh writer allocates 27 bytes.
        this.setLength(this.getLength() + (short)(bytes.length + 11));
        super.data = new byte[this.getLength()];
        final int headerAt = this.writeHeader(formulaCell.getContext().getOwner().getRange());
        super.data[headerAt] = 6;
        super.data[headerAt + 1] = 2;
        // Stores half the encoded byte count, cast to byte, so only its low 8 bits are kept.
        super.data[headerAt + 2] = (byte)(bytes.length / 2);
        // no '?' or '*' wildcard in the text
        if (text.indexOf(63) < 0 && text.indexOf(42) < 0) {
            super.data[headerAt + 3] = 1;
        }
        // Byte 10 is always 1, and the encoded text follows from payload offset 11.
        super.data[headerAt + 10] = 1;
        System.arraycopy(bytes, 0, super.data, headerAt + 11, bytes.length);
    }
    
    TimelineRecordWriter() {
        // The writer starts at 12 bytes, the header size, which the write methods then grow.
        super.setType(2175);
        super.setLength(12);
    }
}
