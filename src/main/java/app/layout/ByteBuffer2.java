package app.layout;

import java.util.Arrays;

/**
 * A growable in-memory byte stream with a position, as MemoryStream: writing past the end makes
 * the stream longer, and the gap left by seeking past the end reads as zero once something is
 * written after it. seek takes an origin of 0 (start), 1 (current position) or 2 (end).
 */
public class ByteBuffer2 extends ByteStream {

    private byte[] buffer;

    /**
     * Index of the first byte of the stream inside buffer.
     */
    private final int origin;

    /**
     * Index just past the last byte a fixed-size stream may use inside buffer.
     */
    private final int limit;

    private int length;

    private int position;

    private final boolean writable;

    private final boolean expandable;

    private boolean closed;


    public ByteBuffer2() {
        this(0);
    }

    public ByteBuffer2(int capacity) {
        this.buffer = new byte[capacity];
        this.origin = 0;
        this.limit = capacity;
        this.writable = true;
        this.expandable = true;
    }

    /**
     * A fixed-size, writable stream over the whole array.
     */
    public ByteBuffer2(byte[] data) {
        this(data, 0, data.length, true, false);
    }

    /**
     * A fixed-size stream over count bytes of data from index. publiclyVisible is accepted for
     * the callers that pass it; getBuffer always gives the array.
     */
    public ByteBuffer2(byte[] data, int index, int count, boolean writable, boolean publiclyVisible) {
        this.buffer = data;
        this.origin = index;
        this.limit = index + count;
        this.length = count;
        this.writable = writable;
        this.expandable = false;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("stream closed");
        }
    }

    @Override
    public long getLength() {
        checkOpen();
        return length;
    }

    @Override
    public long getPosition() {
        checkOpen();
        return position;
    }

    @Override
    public void setPosition(long value) {
        checkOpen();
        if (value < 0 || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("position " + value);
        }
        position = (int) value;
    }

    /**
     * Moves the position by offset from the start (origin 0), the current position (1) or the
     * end (2), and returns the new position.
     */
    @Override
    public long seek(long offset, int from) {
        checkOpen();
        long base;
        switch (from) {
            case 0:
                base = 0;
                break;
            case 1:
                base = position;
                break;
            case 2:
                base = length;
                break;
            default:
                throw new IllegalArgumentException("seek origin " + from);
        }
        setPosition(base + offset);
        return position;
    }

    public int getCapacity() {
        return (expandable ? buffer.length : limit) - origin;
    }

    private void ensureCapacity(int needed) {
        if (needed <= getCapacity()) {
            return;
        }
        if (!expandable) {
            throw new IllegalStateException("stream cannot grow past " + getCapacity() + " bytes");
        }
        buffer = Arrays.copyOf(buffer, Math.max(needed, Math.max(256, buffer.length * 2)));
    }

    /**
     * Sets the length; a longer stream is filled with zeros, and the position is kept inside it.
     */
    public void setLength(long value) {
        checkOpen();
        if (!writable) {
            throw new IllegalStateException("stream is read-only");
        }
        int n = (int) value;
        ensureCapacity(n);
        if (n > length) {
            Arrays.fill(buffer, origin + length, origin + n, (byte) 0);
        }
        length = n;
        if (position > n) {
            position = n;
        }
    }

    @Override
    public void write(byte[] data, int offset, int count) {
        checkOpen();
        if (!writable) {
            throw new IllegalStateException("stream is read-only");
        }
        int end = position + count;
        ensureCapacity(end);
        if (position > length) {
            Arrays.fill(buffer, origin + length, origin + position, (byte) 0);
        }
        System.arraycopy(data, offset, buffer, origin + position, count);
        position = end;
        if (end > length) {
            length = end;
        }
    }

    @Override
    public void writeByte(byte value) {
        write(new byte[] {value}, 0, 1);
    }

    /**
     * Copies up to count bytes from the position into data and returns how many were copied.
     */
    @Override
    public int read(byte[] data, int offset, int count) {
        checkOpen();
        int n = Math.max(0, Math.min(count, length - position));
        System.arraycopy(buffer, origin + position, data, offset, n);
        position += n;
        return n;
    }

    /**
     * The array behind the stream, which may be longer than the stream; the stream starts at
     * index 0 of it unless it was made over part of an array.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * A copy of the stream's bytes; this works after close as well.
     */
    public byte[] toByteArray() {
        return Arrays.copyOfRange(buffer, origin, origin + length);
    }

    /**
     * Writes the whole stream, whatever the position, to another stream.
     */
    public void writeTo(ByteStream target) {
        checkOpen();
        target.write(buffer, origin, length);
    }

    /**
     * Nothing is held back, so there is nothing to write out.
     */
    @Override
    public void flush() {
        checkOpen();
    }

    @Override
    public void close() {
        closed = true;
    }
}
