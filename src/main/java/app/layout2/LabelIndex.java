/*
 * Keeps an ordered list of ints and writes each one as a fixed record: an empty text, the short
 * 256, the value, and -1. Reading back appends each record's value to the same list, so values
 * read by onEntry follow any added earlier. getCount reports the list size.
 */
package app.layout2;

import app.core.DataReader;
import app.core.IntList;
import app.core.PrimitiveWriter;

final class LabelIndex extends RecordCodec {
    private IntList entries = new IntList();

    @Override
    protected final void writeContent(PrimitiveWriter z) {
        // Each entry produces one record, in list order, matching the count that getCount reports.
        for (int i = 0; i < this.entries.size(); i++) {
            RecordCodec.appendText("", z);
            z.writeLittleEndianShort((short) 256);
            z.writeLittleEndianInt(this.entries.get(i));
            z.writeLittleEndianInt(-1);
        }
    }

    @Override
    protected final int getHeaderSize() {
        return 10;
    }

    @Override
    protected final int getCount() {
        return this.entries.size();
    }

    @Override
    protected final void onEntry(String key, DataReader reader) {
        // The short that writeContent writes as 256 (bmc) comes first.
        reader.skip(2);
        // The value is appended to the list, and the trailing int, written as -1, is read and
        // dropped so the reader ends past the record.
        int value = reader.readInt();
        this.entries.add(value);
        reader.readInt();
    }

    final void addEntry(int value) {
        this.entries.add(value);
    }

    final int getEntry(int index) {
        return this.entries.get(index);
    }
}
