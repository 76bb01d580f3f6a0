package app.layout2;

import app.core.ByteWriter;

/**
 * One offset of an IDXT block of a MOBI index record: the position of an index entry (or of an
 * index record's entry block), written as an unsigned big-endian 16-bit value.
 */
final class OpcodeEmitter {
    private int offset;

    /**
     * Sets the offset to base + position: base is where the entries start in the record,
     * position the entry's place after that.
     */
    final void emitOffset(int base, int position) {
        this.offset = base + position;
    }

    final int getOffset() {
        return this.offset;
    }

    final void writeBlock(ByteWriter writer) {
        writer.writeShort(this.offset & 0xffff);
    }
}
