/*
 * Holds row, column and flags and writes them after the type and length headers, in that order,
 * each through writeUnsignedShort.
 */
package app.layout;

/**
 * Record 0x201 carrying three unsigned 16-bit values.
 */
class SheetRecord extends BiffRecord {

    private int rowIndex;
    private int colIndex;
    private int flags;

    SheetRecord(int rowIndex, int colIndex, int flags) {
        this.setType(0x201);
        // The body length of 6 is the three 2-byte values write emits after the headers.
        this.setLength(6);
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
        this.flags = flags;
    }

    @Override
    void write(OutputSink writer) {
        writer.writeIntAsShort(this.getType());
        writer.writeIntAsShort(this.getLength());
        writer.writeUnsignedShort(this.rowIndex);
        writer.writeUnsignedShort(this.colIndex);
        writer.writeUnsignedShort(this.flags);
    }
}
