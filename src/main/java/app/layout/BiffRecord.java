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

    void write(OutputSink writer) {
        writer.writeShort((short) this.sid);
        writer.writeShort((short) this.length);
        if (this.length > 0) {
            writer.writeBytesLength(this.data, this.length);
        }
    }
}
