package app.core;

import java.util.Arrays;

/**
 * A stream kept in memory: a byte array that grows as it is written past its end. Writing past
 * the length first fills the gap with zeros.
 */
public class Buffer2 extends ByteSink2 {
    private byte[] data;
    private int length;
    private int position;
    private final boolean expandable;

    public Buffer2() {
        this.data = new byte[256];
        this.expandable = true;
    }

    /** An empty stream with room for capacity bytes before it grows. */
    public Buffer2(int capacity) {
        this.data = new byte[Math.max(capacity, 0)];
        this.expandable = true;
    }

    /**
     * A stream over the given bytes, which it uses in place; it cannot grow beyond them.
     */
    public Buffer2(byte[] bytes) {
        this.data = bytes;
        this.length = bytes.length;
        this.expandable = false;
    }

    /** A stream over count bytes of bytes from offset, copied; it cannot grow beyond them. */
    public Buffer2(byte[] bytes, int offset, int count) {
        this.data = java.util.Arrays.copyOfRange(bytes, offset, offset + count);
        this.length = count;
        this.expandable = false;
    }

    @Override
    public boolean isReadable() {
        return true;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public long getLength() {
        return length;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void setPosition(long position) {
        if (position < 0 || position > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Position out of range.");
        }
        this.position = (int) position;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) {
        int n = Math.min(count, length - position);
        if (n <= 0) {
            return 0;
        }
        System.arraycopy(data, position, buffer, offset, n);
        position += n;
        return n;
    }

    @Override
    public int readByte() {
        return position < length ? data[position++] & 0xff : -1;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) {
        int end = position + count;
        ensureLength(end);
        System.arraycopy(buffer, offset, data, position, count);
        position = end;
    }

    @Override
    public void writeByte(byte value) {
        ensureLength(position + 1);
        data[position++] = value;
    }

    @Override
    public long seek(long offset, int origin) {
        long base = origin == 0 ? 0 : (origin == 1 ? position : length);
        setPosition(base + offset);
        return position;
    }

    @Override
    public void setLength(long newLength) {
        int n = (int) newLength;
        if (n > length) {
            ensureLength(n);
        } else {
            Arrays.fill(data, n, length, (byte) 0);
            length = n;
        }
        if (position > length) {
            position = length;
        }
    }

    /** Same as {@link #setLength(long)}. */
    public final void reset(long newLength) {
        setLength(newLength);
    }

    /** Empties the stream: length and position become zero. */
    public final void clear() {
        setLength(0);
    }

    /**
     * Resizes the array to capacity bytes, which must hold the current length; 0 on an empty
     * stream lets the array go.
     */
    public final void setCapacity(long capacity) {
        if (capacity < length) {
            throw new IllegalArgumentException("capacity was less than the current size.");
        }
        if (capacity != data.length) {
            if (!expandable) {
                throw new IllegalStateException("Memory stream is not expandable.");
            }
            data = Arrays.copyOf(data, (int) capacity);
        }
    }

    @Override
    public void flush() {
    }

    /** Same as {@link #getLength()}. */
    public final long getLimit() {
        return length;
    }

    /** Writes the whole content, from the start, into the target stream; the position stays. */
    public final void flushTo(ByteSink2 target) {
        byte[] data = toByteArray();
        target.write(data, 0, data.length);
    }

    /** A copy of the bytes from the start to the length. */
    public final byte[] toByteArray() {
        return Arrays.copyOf(data, length);
    }

    /** Same as {@link #toByteArray()}. */
    public final byte[] toArray() {
        return toByteArray();
    }

    /** Same as {@link #toByteArray()}. */
    public final byte[] toBytes() {
        return toByteArray();
    }

    /** Same as {@link #toByteArray()}. */
    public final byte[] getBytes() {
        return toByteArray();
    }

    /** The array the stream writes into; it may be longer than the stream. */
    public final byte[] getBuffer() {
        return data;
    }

    /** Same as {@link #close()}. */
    public final void release() {
        close();
    }

    /** Same as {@link #close()}. */
    public final void dispose() {
        close();
    }

    private void ensureLength(int end) {
        if (end > data.length) {
            if (!expandable) {
                throw new IllegalStateException("Memory stream is not expandable.");
            }
            data = Arrays.copyOf(data, Math.max(end, Math.max(256, data.length * 2)));
        }
        if (end > length) {
            // Bytes between the old length and position are already zero: setLength clears
            // what it cuts off, and a fresh array starts at zero.
            length = end;
        }
    }
}
