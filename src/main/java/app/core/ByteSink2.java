package app.core;

/**
 * A stream of bytes with a position and a length, read and written in ranges of byte arrays.
 * Subclasses implement the range operations, the position and the length; the single-byte
 * operations and the other names of the same operations are built on them here.
 * <p>
 * seek(offset, origin) takes origin 0 (from the start), 1 (from the current position) or 2
 * (from the end), and returns the new position.
 */
public abstract class ByteSink2 {

    public abstract boolean isReadable();

    public abstract boolean isWritable();

    public abstract long getLength();

    public abstract long getPosition();

    public abstract void setPosition(long position);

    /**
     * Reads up to count bytes into buffer at offset.
     *
     * @return the number of bytes read; 0 at the end of the stream
     */
    public abstract int read(byte[] buffer, int offset, int count);

    public abstract void write(byte[] buffer, int offset, int count);

    public abstract long seek(long offset, int origin);

    public abstract void setLength(long length);

    public abstract void flush();

    /** Completes what a writing stream still holds back; by default the same as flush. */
    public void finish() {
        flush();
    }

    /** Finishes the stream; it is not used afterwards. */
    public void close() {
        finish();
    }

    /** The next byte as 0 to 255, or -1 at the end of the stream. */
    public int readByte() {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 0 ? -1 : one[0] & 0xff;
    }

    /** Same as {@link #readByte()}. */
    public final int read() {
        return readByte();
    }

    public void writeByte(byte value) {
        write(new byte[] { value }, 0, 1);
    }

    /** Same as {@link #writeByte(byte)}. */
    public final void write(byte value) {
        writeByte(value);
    }

    /** Same as {@link #write(byte[], int, int)}. */
    public final void writeBytes(byte[] buffer, int offset, int count) {
        write(buffer, offset, count);
    }

    /** Writes the whole array. */
    /** Same as {@link #writeBytes(byte[], int, int)}. */
    public final void writeBytesRange(byte[] buffer, int offset, int count) {
        write(buffer, offset, count);
    }

    /** Writes the value as eight bytes, least significant first. */
    public final void writeLong(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >>> (8 * i));
        }
        write(bytes, 0, 8);
    }

    /** Same as {@link #setLength(long)}. */
    public final void setSize(int size) {
        setLength(size);
    }

    public final void writeBytes(byte[] buffer) {
        write(buffer, 0, buffer.length);
    }

    /** Same as {@link #seek(long, int)}. */
    public final long seekFrom(long offset, int origin) {
        return seek(offset, origin);
    }

    /** Same as {@link #seek(long, int)}: skips offset bytes from the origin (1: the position). */
    public final long skip(long offset, int origin) {
        return seek(offset, origin);
    }

    /** Same as {@link #setPosition(long)}. */
    public final void rewind(long position) {
        setPosition(position);
    }

    /** Same as {@link #seek(long, int)}: moves to where a placeholder is to be written over. */
    public final long patchAt(long offset, int origin) {
        return seek(offset, origin);
    }

    /** Same as {@link #getPosition()}. */
    public final long getOffset() {
        return getPosition();
    }

    /** Same as {@link #getPosition()}. */
    public final long position() {
        return getPosition();
    }

    /** Same as {@link #setPosition(long)}. */
    public final void position(long position) {
        setPosition(position);
    }

    /** Same as {@link #setPosition(long)}. */
    public final void seek(long position) {
        setPosition(position);
    }

    /** The number of bytes after the position. */
    public final long remaining() {
        return getLength() - getPosition();
    }

    /** Same as {@link #getLength()}. */
    public final long length() {
        return getLength();
    }

    /** Same as {@link #getLength()}. */
    public final long size() {
        return getLength();
    }

    /** Same as {@link #getLength()}. */
    public final long getSize() {
        return getLength();
    }

    /** Same as {@link #seek(long)}: moves to the absolute position. */
    public final void seekTo(long position) {
        seek(position);
    }

    /** Same as {@link #readFully(byte[], int, int)}. */
    public final void readInto(byte[] buffer, int offset, int count) {
        readFully(buffer, offset, count);
    }

    /**
     * Reads exactly count bytes into buffer at offset.
     *
     * @throws IllegalStateException when the stream ends first
     */
    public final void readFully(byte[] buffer, int offset, int count) {
        int done = 0;
        while (done < count) {
            int n = read(buffer, offset + done, count - done);
            if (n <= 0) {
                throw new IllegalStateException("Unexpected end of stream.");
            }
            done += n;
        }
    }

    /** Same as {@link #readFully(byte[], int, int)}. */
    public final void readFullyRange(byte[] buffer, int offset, int count) {
        readFully(buffer, offset, count);
    }

    /** Reads count bytes, fewer only when the stream ends first. */
    public final byte[] readBytes(int count) {
        byte[] buffer = new byte[count];
        int done = 0;
        while (done < count) {
            int n = read(buffer, done, count - done);
            if (n <= 0) {
                return java.util.Arrays.copyOf(buffer, done);
            }
            done += n;
        }
        return buffer;
    }
}
