package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A CFF INDEX: a count, an offset size, count + 1 offsets (counted from 1) and the entries' bytes.
 * The CFF tables of names, dicts, strings, charstrings and subroutines are each one of these.
 */
final class SubrTable {
    private final ArrayList<byte[]> entries;

    SubrTable(List<byte[]> entries) {
        this.entries = new ArrayList<byte[]>(entries);
    }

    /** Reads an INDEX at the reader's position; the reader ends just past its data. */
    static SubrTable read(CffReader reader) {
        int count = reader.readFirstShort() & 0xFFFF;
        ArrayList<byte[]> entries = new ArrayList<byte[]>(count);
        if (count == 0) {
            return new SubrTable(entries);
        }
        short offSize = reader.readFirstByte();
        int[] offsets = reader.readOffsets(offSize, count + 1);
        byte[] data = reader.readBytes(offsets[count] - 1);
        for (int i = 0; i < count; i++) {
            int start = offsets[i] - 1;
            int end = offsets[i + 1] - 1;
            if (start < 0 || end < start || end > data.length) {
                throw new IllegalStateException("Invalid CFF index offsets.");
            }
            byte[] entry = new byte[end - start];
            System.arraycopy(data, start, entry, 0, entry.length);
            entries.add(entry);
        }
        return new SubrTable(entries);
    }

    /** The bytes an offset takes so that offsets up to dataLength + 1 fit: 1 to 4. */
    private static int offsetWidth(int dataLength) {
        int last = dataLength + 1;
        if (last <= 0xFF)
            return 1;
        if (last <= 0xFFFF)
            return 2;
        if (last <= 0xFFFFFF)
            return 3;
        return 4;
    }

    /** The written size of an INDEX of count entries holding dataLength bytes in all. */
    static int offsetSize(int count, int dataLength) {
        if (count == 0)
            return 2;
        return 3 + (count + 1) * offsetWidth(dataLength) + dataLength;
    }

    /** Same as {@link #offsetSize(int, int)}. */
    static int offSize(int count, int dataLength) {
        return offsetSize(count, dataLength);
    }

    private int dataLength() {
        int length = 0;
        for (byte[] entry : entries)
            length += entry.length;
        return length;
    }

    final int getCount() {
        return entries.size();
    }

    final int count() {
        return getCount();
    }

    final byte[] get(int index) {
        return entries.get(index);
    }

    final byte[] getSubr(int index) {
        return get(index);
    }

    final byte[] getCharString(int index) {
        return get(index);
    }

    /** The written size of this INDEX in bytes. */
    final int size() {
        return offsetSize(entries.size(), dataLength());
    }

    final void writeTo(OffsetWriter writer) {
        int count = entries.size();
        writer.writeUShort((short) count);
        if (count == 0)
            return;
        int dataLength = dataLength();
        short width = (short) offsetWidth(dataLength);
        int[] offsets = new int[count + 1];
        offsets[0] = 1;
        for (int i = 0; i < count; i++)
            offsets[i + 1] = offsets[i] + entries.get(i).length;
        writer.writeSmallOffset(width);
        writer.writeOffsets(offsets, width);
        for (byte[] entry : entries)
            writer.writeBytes(entry);
    }

    final void write(OffsetWriter writer) {
        writeTo(writer);
    }
}
