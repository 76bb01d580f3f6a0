/*
 * Reads a directory header: after 60 skipped bytes an 8-byte signature sets the valid flag, then
 * after 8 more a 16-bit unsigned count is followed by that many 8-byte entries, of which only the
 * first 4 bytes, an offset, are kept. Records are located by these offsets, and a record's length
 * is the gap to the next offset.
 */
package app.layout2;

import app.core.Buffer2;

final class RecordDirectory {
    private boolean valid;
    private int[] offsets;

    RecordDirectory(RecordReader reader) {
        reader.skipBytes(60);
        long sig = reader.readLong();
        this.valid = (sig == 4778124914501567049L);
        reader.skipBytes(8);
        int count = reader.readShort() & 0xFFFF;
        this.offsets = new int[count];
        for (int i = 0; i < count; ++i) {
            int pos = reader.readInt32();
            reader.skipBytes(4);
            this.offsets[i] = pos;
        }
    }

    /**
     * The last record ends at the input's current position, so its length depends on where the
     * reader stands when this is called; a position beyond Integer.MAX_VALUE is rejected.
     */
    private int recordLength(RecordReader reader, int index) {
        int start = this.offsets[index];
        int end;
        if (isValidIndex(index + 1)) {
            end = this.offsets[index + 1];
        } else {
            if (reader.getInput().getPosition() > Integer.MAX_VALUE)
                throw new IllegalStateException("Invalid record index.");
            end = (int) reader.getInput().getPosition();
        }
        return end - start;
    }

    /**
     * Returns the first index whose record begins with the 8-byte marker, or -1; each check seeks
     * the input.
     */
    final int findRecord(RecordReader reader) {
        for (int i = 0; i < this.offsets.length; i++) {
            if (isRecordAt(reader, i))
                return i;
        }
        return -1;
    }

    final boolean isRecordAt(RecordReader reader, int index) {
        if (recordLength(reader, index) < 8)
            return false;
        reader.getInput().seek(this.offsets[index]);
        return (reader.readLong() == 4778131524304327257L);
    }

    final void seekRecord(RecordReader reader, int index) {
        reader.getInput().seek(this.offsets[index]);
    }

    final RecordReader openRecord(RecordReader reader, int index) {
        byte[] data = readRecordBytes(reader, index);
        return new RecordReader(new Buffer2(data));
    }

    final byte[] readRecordBytes(RecordReader reader, int index) {
        int len = recordLength(reader, index);
        byte[] data = new byte[len];
        reader.getInput().seek(this.offsets[index]);
        reader.readBytesInto(data, len);
        return data;
    }

    final boolean isValid() {
        return this.valid;
    }

    final boolean isValidIndex(int index) {
        return (index >= 0 && index < this.offsets.length);
    }
}
