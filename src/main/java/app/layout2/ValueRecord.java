/*
 * readVarRecord builds a record from a 1-byte or 2-byte length, write emits it in either form, and
 * count gives its size in the 1-byte form. copyRecord moves a record's data into an outside stream
 * and returns a small record pointing there, and append joins two data blocks under one type.
 * Equality uses the type and the inherited data comparison.
 */
package app.layout2;

import app.core.ArrayOps;
import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.DataReader;
import app.core.MathUtil;
import app.core.ObjectUtils;
import app.core.PrimitiveWriter;
import app.core.StringUtils2;
import app.core.TextEncoding;
import java.util.Objects;

/**
 Record holding a type code and a data block, written with a short or long length prefix.
 */
class ValueRecord extends RecordPayload implements Writable {
    private int recordType;
    static boolean debugLogging;

    ValueRecord() {}

    ValueRecord(int header, byte[] body) {
        super(body);
        recordType = header;
    }

    static RecordPayload readRecord(DataReader reader, int startPos) {
        Objects.requireNonNull(reader, "reader");
        // Seeks to startPos from the stream start; the signed short length and the reader go to
        // RecordPayload, so the result is a plain payload, not a ValueRecord.
        reader.getStream().seek(startPos, 0);
        short length = reader.readShort();
        RecordPayload obj = new RecordPayload(reader, length);
        if (debugLogging) StringUtils2.format("Read PrcData: {0}", obj.toString());
        return obj;
    }

    static ValueRecord readVarRecord(DataReader reader, boolean shortLength, int sizeType) {
        int length = 0;
        if (shortLength) {
            length = reader.readByte() & 255;
            // A zero byte means the length follows in the next byte, in 2-byte units: 0 then 4
            // gives 8.
            if (length == 0) {
                length = (reader.readByte() & 255) * 2;
            } else {
                boolean comp = !FileInformationBlock.isWord95(sizeType);
                // Otherwise the byte counts 2-byte units, minus one unless isWord95 returns true:
                // byte 4 gives 7, or 8 when it returns true.
                length = length * 2 - (comp ? 1 : 0);
            }
        } else {
            length = reader.readShort();
        }
        short header = 0;
        int copyLength = 0;
        // A zero length leaves type 0 and empty data; otherwise the first 2 bytes are the type and
        // the rest is data, e.g. length 7 gives 5 data bytes.
        if (length > 0) {
            header = reader.readShort();
            copyLength = length - 2;
        }
        byte[] result = ArrayOps.EMPTY_BYTES;
        if (copyLength > 0) result = reader.readBytes(copyLength);
        return new ValueRecord(header, result);
    }

    static boolean hasLongData(ValueRecord obj) {
        byte[] data = obj.getData();
        // Only the data length counts, not the prefix or the type.
        return data.length > 485;
    }

    static ValueRecord copyRecord(ByteSink2 dest, ValueRecord src) {
        // The data lands at dest's current position, which the returned record stores as a 4-byte
        // int.
        int startPos = (int)dest.getPosition();
        PrimitiveWriter w = new PrimitiveWriter(dest, TextEncoding.utf16Le());
        // The data is copied with its 16-bit length in front.
        w.writeLittleEndianShort((short)src.getData().length);
        w.writeBytes(src.getData());
        Buffer2 newBuf = new Buffer2();
        // sprm 26182 (sprmPHugePapx) with its 4-byte operand.
        PrimitiveWriter sprm = new PrimitiveWriter(newBuf);
        sprm.writeLittleEndianShort((short)26182);
        sprm.writeLittleEndianInt(startPos);
        // The new record keeps src's type.
        return new ValueRecord(src.recordType, newBuf.toByteArray());
    }

    private boolean sameAs(ValueRecord other) {
        return super.dataEquals(other) && this.recordType == other.recordType;
    }

    @Override
    public final void write(PrimitiveWriter writer, boolean allowGroupCode) {
        if (allowGroupCode) {
            int length;
            // The 1-byte form pads to an even total: data length 5 writes length byte 4, and
            // length 6 writes a zero byte then 4. readVarRecord reads these back as 4*2-1 = 7 and
            // 0 then 4*2 = 8, type plus data.
            if (MathUtil.isOdd(getData().length)) {
                length = getData().length + 3;
            } else {
                writer.writeByte((byte)0);
                length = getData().length + 2;
            }
            writer.writeByte((byte)(length / 2));
        } else {
            // The 2-byte form's length counts the 2 type bytes plus the data.
            writer.writeLittleEndianShort((short)(getData().length + 2));
        }
        writer.writeLittleEndianShort((short)recordType);
        writer.writeBytes(getData());
    }

    @Override
    public final int count() {
        // Matches the bytes written in the 1-byte form: data length 5 gives 8, and 6 gives 9
        // rounded up to 10 for the extra zero byte.
        int len = getData().length;
        int count = len + 3;
        if (MathUtil.isOdd(count)) ++count;
        return count;
    }

    @Override
    public boolean equals(Object obj) {
        if (ObjectUtils.isSameObject(null, obj)) return false;
        if (ObjectUtils.isSameObject(this, obj)) return true;
        // Exact class match, so a subclass instance is never equal to a ValueRecord.
        if (obj.getClass() != ValueRecord.class) return false;
        return sameAs((ValueRecord)obj);
    }

    final ValueRecord append(RecordPayload other) {
        // The result is a new record of this type; both sources keep their data.
        byte[] combined = new byte[getData().length + other.getData().length];
        System.arraycopy(getData(), 0, combined, 0, getData().length);
        System.arraycopy(other.getData(), 0, combined, getData().length, other.getData().length);
        return new ValueRecord(recordType, combined);
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Folds the type into the inherited hash, matching equals, which also compares the type.
        return hash ^ recordType;
    }

    final int getRecordType() {
        return recordType;
    }
}
