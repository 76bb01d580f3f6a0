package app.layout;

/**
 * A ContinueFrt record (0x0812): the part of a future record (a FEAT record with its ranges) that
 * did not fit in the 8224 bytes of the record before it. Its data starts with the 4-byte
 * FrtHeaderOld (record type and flags) the writer fills in, the continued bytes follow.
 */
class LayoutContainer extends BiffRecord {

    LayoutContainer() {
        this.setType(0x0812);
    }

    void setData(byte[] data) {
        this.data = data;
    }

    /** Writes the record (header and the first getLength bytes of the data). */
    void writeTo(OutputSink writer) {
        this.write(writer);
    }
}
