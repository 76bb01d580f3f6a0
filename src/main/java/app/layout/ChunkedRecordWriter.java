/*
 * Writes a table of cell ranges taken from a FieldMarker as one record, spilling into continuation
 * containers whenever a buffer reaches 8224 bytes. writeTable must run before write: it sizes the
 * head buffer, fills the header, and writes each range as four little-endian shorts through
 * writeShort. Then write emits the head buffer through super and each continuation in order.
 * pendingLength tracks the bytes not yet given a buffer.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import java.util.ArrayList;

class ChunkedRecordWriter extends BiffRecord {
    /**
     * Continuation containers in creation order; stays null until the first overflow.
     */
    private ArrayList chunks = null;
    /**
     * Each continuation claims up to 8224 bytes of this count, including its 4 header bytes.
     */
    private int pendingLength;
    private int offset;
    private byte[] savedBuffer = null;

    ChunkedRecordWriter() {
        this.pendingLength = 0;
        this.offset = 0;
        this.setType(2152);
    }

    // Writes a little-endian short and starts a continuation record once the current one is full
    private void writeShort(int value) {
        if (this.offset + 2 > 8224) {
            // With offset 8223 only one byte is left, so the low byte ends the full buffer and the
            // high byte follows the new continuation's 4-byte header.
            boolean split = this.offset == 8223;
            if (split) {
                this.data[this.offset] = (byte)value;
            }
            LayoutContainer continuation = new LayoutContainer();
            if (this.chunks == null) {
                this.chunks = new ArrayList();
            }
            this.chunks.add(continuation);
            // Adds the 4 header bytes to what remains and caps the new buffer at 8224 bytes.
            int length = this.pendingLength = this.pendingLength + 4;
            if (length > 8224) {
                length = 8224;
            }
            continuation.setLength((short)length);
            this.pendingLength -= length;
            byte[] buffer = new byte[length];
            continuation.setData(buffer);
            this.data = buffer;
            this.offset = 0;
            this.data[this.offset] = 18;
            this.data[this.offset + 1] = 8;
            this.offset += 4;
            if (split) {
                this.data[this.offset] = (byte)(value >> 8);
                this.offset += 1;
            }
        } else {
            this.data[this.offset] = (byte)value;
            this.data[this.offset + 1] = (byte)(value >> 8);
            this.offset += 2;
        }
    }

    @Override
    void write(OutputSink writer) {
        super.write(writer);
        if (this.chunks != null) {
            for (LayoutContainer chunk : (Iterable<LayoutContainer>) this.chunks) {
                chunk.writeTo(writer);
            }
        }
    }

    void writeTable(FieldMarker marker) {
        byte[] buffer;
        int count = marker.entries.size();
        // Three ranges need 3*8+31 = 55 bytes; 1500 ranges need 12031, so the head takes 8224 and
        // 3807 remain pending.
        this.setLength((short)Math.min(this.pendingLength = count * 8 + 31, 8224));
        if (this.getLength() > 8224) {
            this.setLength((short)8224);
        }
        this.pendingLength -= this.getLength();
        this.data = buffer = new byte[this.getLength()];
        // Kept because writeShort swaps data for each continuation buffer.
        this.savedBuffer = buffer;
        this.data[this.offset] = 104;
        this.data[this.offset + 1] = 8;
        // Skipped header bytes stay zero, as in any new Java array.
        this.offset += 12;
        this.data[this.offset] = 3;
        this.offset += 7;
        // The range count fills two bytes, copied from the start of ByteEncoder.toBytes(count).
        System.arraycopy(ByteEncoder.toBytes(count), 0, this.data, this.offset, 2);
        this.offset += 2;
        this.data[this.offset] = 4;
        this.offset += 6;
        int index = 0;
        while (index < count) {
            CellRange range = (CellRange)marker.entries.get(index);
            this.writeShort(range.firstRow);
            this.writeShort(range.lastRow);
            this.writeShort(range.firstColumn);
            this.writeShort(range.lastColumn);
            ++index;
        }
        // The flags and 2 zero bytes follow the last range, opening a continuation if needed.
        this.writeShort(marker.flags);
        this.writeShort(0);
        // Points data back at the first buffer, which super.write emits as the head record.
        this.data = this.savedBuffer;
    }

}
