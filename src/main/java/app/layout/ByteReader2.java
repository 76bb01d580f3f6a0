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
