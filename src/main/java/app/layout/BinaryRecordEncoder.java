package app.layout;

/**
 * Layout: bytes 0-3 hold the primary id and bytes 4-7 the spare id. Byte 8 holds flags (1 loaded,
 * 2 dirty, 4 verified), byte 9 is unused, and entries start at byte 10.
 */
class BinaryRecordEncoder extends BaseRecord {
    BinaryRecordEncoder(ChecksumState ids) {
        this.sid = 677;
        Region2 record;
        Region2 spare;
        record = ids.digest;
        spare = ids.spareDigest;
        this.data = new byte[10 + measureSize(record) + measureSize(spare)];
        // record must be non-null here. A null spare leaves bytes 4-7 at zero.
        app.text.codec.IntWriter.writeInt(this.data, 0, record.id);
        if (spare != null) {
            app.text.codec.IntWriter.writeInt(this.data, 4, spare.id);
        }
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

    /**
     * Every entry takes at least 12 bytes. Content adds both block lengths and 2 bytes per text
     * char, so blocks of 3 and 5 bytes with text "ab" give 12 + 3 + 5 + 4 = 24.
     */
    static int measureSize(Region2 record) {
        int size = 12;
        if (record != null && record.text != null) {
            if (record.firstBlock != null) {
                size += record.firstBlock.length;
            }

            if (record.secondBlock != null) {
                size += record.secondBlock.length;
            }

            if (record.text != null) {
                size += 2 * record.text.length();
            }
        }

        return size;
    }

    static int writeRecord(Region2 record, byte[] data, int nextIndex) {
        if (record != null && record.text != null) {
            byte[] bytes = record.firstBlock;
            if (bytes != null) {
                app.text.codec.IntWriter.writeInt(data, nextIndex, bytes.length);
                nextIndex += 4;
                System.arraycopy(bytes, 0, data, nextIndex, bytes.length);
                nextIndex += record.firstBlock.length;
                // When firstBlock is set, secondBlock must be set too, because its length is read
                // without a check.
                app.text.codec.IntWriter.writeInt(data, nextIndex, record.secondBlock.length);
                nextIndex += 4;
                bytes = record.secondBlock;
                System.arraycopy(bytes, 0, data, nextIndex, bytes.length);
                nextIndex += record.secondBlock.length;
                nextIndex = ByteWriter.appendString(data, nextIndex, record.text);
                return nextIndex;
            }
        }

        // An absent entry takes 12 bytes: eight left at zero, then -1 at offsets 8 to 11.
        app.text.codec.IntWriter.writeInt(data, nextIndex + 8, -1);
        nextIndex += 12;
        return nextIndex;
    }
}
