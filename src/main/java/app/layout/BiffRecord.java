package app.layout;

/**
 * A BIFF record that states its data length apart from its buffer: the record classes set the
 * type and the length, size data from the length and fill it. write puts the 16-bit type and
 * length before the first length bytes of data; a record class that writes more (follow-on
 * records, children) overrides it.
 */
class BiffRecord extends BaseRecord {
    /** The data length written in the header. */
    private int length;

    void setType(int type) {
        this.sid = type;
    }

    int getType() {
        return this.sid;
    }

    int getLength() {
        return this.length;
    }

    void setLength(int length) {
        this.length = length;
    }

    /**
     * Appends bytes to the record's data after its first length bytes and grows the length by
     * their count; a record class that buffers its body itself overrides it.
     */
    void writeBytes(byte[] bytes) {
        byte[] grown = new byte[this.length + bytes.length];
        if (this.data != null) {
            System.arraycopy(this.data, 0, grown, 0, Math.min(this.length, this.data.length));
        }
        System.arraycopy(bytes, 0, grown, this.length, bytes.length);
        this.data = grown;
        this.length = grown.length;
    }

    void write(OutputSink writer) {
        writer.writeShort((short) this.sid);
        writer.writeShort((short) this.length);
        if (this.length > 0) {
            writer.writeBytesLength(this.data, this.length);
        }
    }
}
