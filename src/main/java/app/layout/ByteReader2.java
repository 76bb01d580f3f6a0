package app.layout;

/**
 * Reads the records of a binary workbook part (XLSB, MS-XLSB 2.1.4): each record is its type, one
 * or two bytes of seven bits each (the high bit of a byte says another follows), its size, one to
 * four such bytes, and then size bytes of data. The reader works over the whole part in memory,
 * so it can go back to an offset it handed out (seek).
 */
class ByteReader2 {
    private final byte[] data;
    private int position;

    ByteReader2(byte[] data) {
        this.data = data;
    }

    /** The type of the record that starts here; the reader then stands on the record's size. */
    int readTag() {
        int type = this.readByte();
        if ((type & 0x80) != 0) {
            type = (type & 0x7F) | ((this.readByte() & 0x7F) << 7);
        }
        return type;
    }

    /** Same as readTag (the section readers' name). */
    int readOpcode() {
        return this.readTag();
    }

    /** The size of the current record's data; the reader then stands on the data. */
    int readLength() {
        int size = 0;
        for (int i = 0; i < 4; i++) {
            int b = this.readByte();
            size |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                break;
            }
        }
        return size;
    }

    /** The data of the current record (its size is read first); the reader then stands on the next record. */
    byte[] readBlock() {
        int size = this.readLength();
        this.require(size);
        byte[] block = new byte[size];
        System.arraycopy(this.data, this.position, block, 0, size);
        this.position += size;
        return block;
    }

    /** Same as readBlock (the section readers' name). */
    byte[] readRecordData() {
        return this.readBlock();
    }

    /** Skips count bytes. */
    void skip(int count) {
        this.require(count);
        this.position += count;
    }

    /** Skips the current record: its size and its data. */
    void skipRecord() {
        this.skip(this.readLength());
    }

    /**
     * The offset of the record that follows the current one: the current record's size is read,
     * and the offset just past its data is returned (seek goes there).
     */
    int nextRecordOffset() {
        int size = this.readLength();
        return this.position + size;
    }

    /** Same as readTag (the list-object, pivot and workbook-part readers' names). */
    int readType() {
        return this.readTag();
    }

    /** Same as readTag. */
    int readRecordType() {
        return this.readTag();
    }

    /** Same as readLength. */
    int readRecordLength() {
        return this.readLength();
    }

    /** Same as readBlock. */
    byte[] readPayload() {
        return this.readBlock();
    }

    /** Same as readBlock. */
    byte[] readData() {
        return this.readBlock();
    }

    /** Same as readTag (the sheet reader's name). */
    int nextRecord() {
        return this.readTag();
    }

    /** Same as readLength (the sheet reader's name). */
    int recordLength() {
        return this.readLength();
    }

    /** Same as readBlock (the sheet reader's name). */
    byte[] readRecord() {
        return this.readBlock();
    }

    /** A 32-bit little-endian integer of the current record's data. */
    int readInt() {
        this.require(4);
        int value = (this.data[this.position] & 0xFF) | (this.data[this.position + 1] & 0xFF) << 8
                | (this.data[this.position + 2] & 0xFF) << 16 | (this.data[this.position + 3] & 0xFF) << 24;
        this.position += 4;
        return value;
    }

    /** The next count bytes of the current record's data. */
    byte[] readBytes(int count) {
        this.require(count);
        byte[] bytes = new byte[count];
        System.arraycopy(this.data, this.position, bytes, 0, count);
        this.position += count;
        return bytes;
    }

    /** Goes to offset in the part. */
    void seek(int offset) {
        if (offset < 0 || offset > this.data.length) {
            throw new IllegalStateException("record offset " + offset + " outside the part (" + this.data.length + " bytes)");
        }
        this.position = offset;
    }

    /** The offset the reader stands on. */
    int getPosition() {
        return this.position;
    }

    private int readByte() {
        this.require(1);
        return this.data[this.position++] & 0xFF;
    }

    /** A record cut short means a damaged part: the readers' record loops would never end, so stop here. */
    private void require(int count) {
        if (count < 0 || this.position + count > this.data.length) {
            throw new IllegalStateException("binary workbook part ends inside a record at offset " + this.position);
        }
    }
}
