/*
 * Reads and writes a property set laid out as a header with a type GUID and a count, then an index
 * of 20-byte entries, then the section bodies. Each index entry pairs a section GUID with an
 * absolute offset. The reading constructor first walks the whole index, then seeks to each offset
 * in turn to build a PropertySection. write lays out the index first and appends the encoded
 * sections after it.
 */
package app.core;

import app.layout.Guid;

import java.util.ArrayList;

public final class PropertySet2 {
    private Guid type;
    private ArrayList<PropertySection> records;

    public PropertySet2() {
        this.type = Guid.EMPTY;
        this.records = new ArrayList();
    }

    public PropertySet2(ByteSink2 stream, int count_limit) {
        this.type = Guid.EMPTY;
        this.records = new ArrayList();
        stream.seek(0);
        DataReader reader = new DataReader(stream, TextEncoding.utf16Le());
        reader.readUShort();
        int ver = reader.readUShort();
        // Only version 0 is accepted; the word before it and the int after it are read but not
        // checked.
        if (ver != 0) {
            char[] es = new char[]{'C', 'a', 'n', 'n', 'o', 't', ' ', 'r', 'e', 'a', 'd', ' ', 'p', 'r', 'o', 'p', 'e', 'r', 't', 'y', ' ', 's', 'e', 't', ' ', 'i', 'n', ' ', 't', 'h', 'i', 's', ' ', 'f', 'o', 'r', 'm', 'a', 't', '.'};
            throw new UnsupportedOperationException(String.valueOf(es));
        }
        reader.readInt();
        this.type = new Guid(reader.readBytes(16));
        int count = reader.readInt();
        // A negative count, or one above count_limit, loads no sections and raises no error,
        // leaving records empty.
        if (count >= 0 && count <= count_limit) {
            Guid[] keys = new Guid[count];
            int[] offsets = new int[count];
            for (int i = 0; i < count; ++i) {
                keys[i] = new Guid(reader.readBytes(16));
                offsets[i] = reader.readInt();
            }
            for (int i = 0; i < count; ++i) {
                reader.getStream().seek((long)offsets[i]);
                Lists.addAndGetIndex(records, new PropertySection(keys[i], reader));
            }
        }
    }

    public final void write(ByteSink2 stream) {
        PrimitiveWriter writer = new PrimitiveWriter(stream, TextEncoding.utf16Le());
        writer.writeLittleEndianShort((short) -2);
        writer.writeLittleEndianShort((short) 0);
        writer.writeLittleEndianInt(131333);
        writer.writeBytes(type.toByteArray());
        writer.writeLittleEndianInt(this.records.size());
        // With the header started at position 0, the index ends at 28 + 20n, so the section of a
        // single record lands at offset 48.
        int startOsi = (int) stream.position() + this.records.size() * 20;
        Buffer2 out = new Buffer2();
        for (int i = 0; i < this.records.size(); ++i) {
            PropertySection record = this.records.get(i);
            writer.writeBytes(record.getFormatId().toByteArray());
            writer.writeLittleEndianInt(startOsi + (int) out.size());
            byte[] d = record.encode();
            out.writeBytes(d, 0, d.length);
        }
        stream.writeBytes(out.toByteArray(), 0, (int) out.size());
    }

    public final ArrayList<PropertySection> getRecords() { return this.records; }
}
