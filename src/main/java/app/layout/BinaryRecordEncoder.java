/*
 * Serializes a ChecksumState into a record with sid 677. The record has a 10-byte header followed
 * by the primary and spare Region2 entries. In the header, lengths sit at offsets 0 and 4 and flag
 * bits sit at offset 8. measureSize sizes each entry so the constructor can allocate the buffer
 * once. writeRecord then fills the entries in that order, and each call returns the offset where
 * the next entry starts.
 */
package app.layout;

class BinaryRecordEncoder extends BaseRecord {
    BinaryRecordEncoder(ChecksumState ids) {
        this.sid = 677;
        Region2 record;
        Region2 spare;
        record = ids.digest;
        spare = ids.spareDigest;
        // The header takes 10 bytes, and each entry adds its measured size, which is at least 12
        // even when the entry is absent.
        this.data = new byte[10 + measureSize(record) + measureSize(spare)];
        // record.length is read without a null check, so digest must be non-null here; a null
        // spare leaves offset 4 at zero.
        app.text.codec.ByteEncoder.writeInt(this.data, 0, record.length);
        if (spare != null) {
            app.text.codec.ByteEncoder.writeInt(this.data, 4, spare.length);
        }
        // Bits 1, 2 and 4 of byte 8 are set from loaded, dirty and verified, so loaded plus
        // verified gives 5.
        if (ids.loaded) {
            this.data[8] = (byte) (this.data[8] | 1);
        }

        if (ids.dirty) {
            this.data[8] = (byte) (this.data[8] | 2);
        }

        if (ids.verified) {
            this.data[8] = (byte) (this.data[8] | 4);
        }

        int nextIndex = 10;
        nextIndex = writeRecord(record, this.data, nextIndex);
        writeRecord(spare, this.data, nextIndex);
    }

    static int measureSize(Region2 record) {
        // The size is 12 fixed bytes, plus the head and tail lengths, plus two bytes per name
        // character; an empty entry counts 12.
        int size = 12;
        if (record != null && record.name != null) {
            if (record.head != null) {
                size += record.head.length;
            }

            if (record.tail != null) {
                size += record.tail.length;
            }

            if (record.name != null) {
                size += 2 * record.name.length();
            }
        }

        return size;
    }

    static int writeRecord(Region2 record, byte[] data, int nextIndex) {
        // An entry is written in full only when record, name and head are all non-null, and tail
        // is then read as well, so it must be non-null in that case.
        if (record != null && record.name != null) {
            byte[] bytes = record.head;
            if (bytes != null) {
                app.text.codec.ByteEncoder.writeInt(data, nextIndex, bytes.length);
                nextIndex += 4;
                System.arraycopy(bytes, 0, data, nextIndex, bytes.length);
                nextIndex += record.head.length;
                app.text.codec.ByteEncoder.writeInt(data, nextIndex, record.tail.length);
                nextIndex += 4;
                bytes = record.tail;
                System.arraycopy(bytes, 0, data, nextIndex, bytes.length);
                nextIndex += record.tail.length;
                nextIndex = StringDecoder.writeString(data, nextIndex, record.name);
                return nextIndex;
            }
        }

        // For any entry lacking record, name or head, the 12-byte slot is zero except for -1 in
        // its last four bytes; starting at nextIndex 10, -1 goes at 18 and 22 is returned.
        app.text.codec.ByteEncoder.writeInt(data, nextIndex + 8, -1);
        nextIndex += 12;
        return nextIndex;
    }
}
