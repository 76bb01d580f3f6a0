package app.text.codec;

import java.util.Arrays;

/**
 * Collects bytes in a growing array, then hands them out as a ByteSource.
 */
public class ByteArrayBuilder {

    private byte[] buffer;

    private int count;

    public ByteArrayBuilder(int capacity) {
        this.buffer = new byte[capacity];
    }

    public void write(byte[] data, int offset, int length) {
        if (count + length > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, count + length));
        }
        System.arraycopy(data, offset, buffer, count, length);
        count += length;
    }

    public int getLength() {
        return count;
    }

    /**
     * The bytes written so far. copy false hands over the collected array itself, copy true a copy
     * of it; reset true empties the builder afterwards (with a fresh array, so a handed-over array
     * is never written again).
     */
    public ByteSource toByteSource(boolean copy, boolean reset) {
        ByteSource result = new ByteArrayData(copy ? Arrays.copyOf(buffer, count) : buffer, count);
        if (reset) {
            buffer = new byte[buffer.length];
            count = 0;
        } else if (!copy) {
            // later writes must not show through the handed-over array
            buffer = Arrays.copyOf(buffer, buffer.length);
        }
        return result;
    }
}
