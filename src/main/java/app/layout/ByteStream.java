package app.layout;

/**
 * A stream of bytes with a position, as System.IO.Stream: reads and writes move the position,
 * and seek takes an origin of 0 (start), 1 (current position) or 2 (end).
 */
public abstract class ByteStream implements AutoCloseable {

    public abstract long getLength();

    public abstract long getPosition();

    public abstract void setPosition(long value);

    /**
     * Moves the position by offset from the origin and returns the new position.
     */
    public abstract long seek(long offset, int from);

    /**
     * Copies up to count bytes into data and returns how many were read, 0 at the end.
     */
    public abstract int read(byte[] data, int offset, int count);

    public abstract void write(byte[] data, int offset, int count);

    /**
     * The next byte as 0 to 255, or -1 at the end.
     */
    /** Moves back to the start of the stream (seek(0, 0)). */
    public void rewind() {
        seek(0, 0);
    }

    public int readByte() {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
    }

    /**
     * Moves to offset from the start.
     */
    public long seek(long offset) {
        return seek(offset, 0);
    }

    public void writeByte(byte value) {
        write(new byte[] {value}, 0, 1);
    }

    /**
     * True when the position may be moved; streams that can only go forward say false.
     */
    public boolean isSeekable() {
        return true;
    }

    public abstract void flush();

    public abstract void close();
}
