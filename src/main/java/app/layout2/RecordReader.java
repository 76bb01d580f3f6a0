/*
 * Extends DataReader2 with relative seeking, a forward variable-length integer, and 32-bit reads
 * that reject values outside the non-negative int range.
 */
package app.layout2;

import app.core.ByteSink2;
import app.core.DataReader2;

final class RecordReader extends DataReader2 {
    RecordReader(ByteSink2 input) {
        super(input);
    }

    final void skipBytes(int count) {
        getInput().seek(getInput().getOffset() + count);
    }

    /**
     * Five 7-bit groups can reach 35 bits, so values above Integer.MAX_VALUE throw; e.g. bytes
     * 0x01, 0x85 decode to 133.
     */
    final int readForwardInt32() {
        long value = readForwardValue();
        if (value > 2147483647L)
            throw new IllegalStateException("Invalid forward encoded Int32 value.");
        return (int) value;
    }

    /**
     * A forward-encoded variable-width integer: 7 bits per byte, most significant group first;
     * the byte with the high bit set is the last. At most five bytes are read (35 bits).
     */
    private long readForwardValue() {
        long value = 0;
        for (int i = 0; i < 5; i++) {
            int b = readByte() & 0xFF;
            value = (value << 7) | (b & 0x7F);
            if ((b & 0x80) != 0) {
                break;
            }
        }
        return value;
    }

    /**
     * -1 passes through as a sentinel; any other negative int, read as unsigned, exceeds
     * Integer.MAX_VALUE and throws.
     */
    final int readRecordIndex() {
        int idx = readInt();
        if (idx == -1)
            return -1;
        long index = idx & 0xFFFFFFFFL;
        if (index > 2147483647L)
            throw new IllegalStateException("Invalid record index.");
        return (int) index;
    }

    final int readInt32() {
        long value = readInt() & 0xFFFFFFFFL;
        if (value > 2147483647L)
            throw new IllegalStateException("Value is too large for Int32.");
        return (int) value;
    }

    /**
     * Reads one int and throws unless it equals the expected id.
     */
    final void expectRecordId(int expected) {
        int id = readInt();
        if (id != expected)
            throw new IllegalStateException("Unexpected record ID.");
    }
}
