/*
 * Reads a ByteSource through a cursor. read copies from the source at the current position and
 * moves the cursor past the bytes copied; seek and setPosition move it directly. The length is
 * always asked of the source, and write throws.
 */
package app.text.codec;

import app.layout.ByteStream;

/**
 * A read-only, seekable stream over a ByteSource. Writing is not supported.
 */
public class ByteDataStream extends ByteStream {

    private final ByteSource source;

    private long position;

    public ByteDataStream(ByteSource source) {
        this.source = source;
    }

    @Override
    public long getLength() {
        return source.getLength();
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public void setPosition(long value) {
        // Positions past the end are accepted; reads there copy 0 bytes.
        if (value < 0) {
            throw new IllegalArgumentException("position");
        }
        position = value;
    }

    @Override
    public long seek(long offset, int from) {
        long base;
        // Origin 0 is the start, 1 the current position, 2 the end: seek(-4, 2) on 10 bytes gives
        // 6. A total below 0 throws in setPosition and leaves the position as it was.
        switch (from) {
            case 0:
                base = 0;
                break;
            case 1:
                base = position;
                break;
            case 2:
                base = source.getLength();
                break;
            default:
                throw new IllegalArgumentException("origin");
        }
        setPosition(base + offset);
        return position;
    }

    @Override
    public int read(byte[] data, int offset, int count) {
        int n = source.read(position, data, offset, count);
        // Moves only by the bytes actually copied, so at the end the position stays put.
        position += n;
        return n;
    }

    @Override
    public void write(byte[] data, int offset, int count) {
        throw new UnsupportedOperationException("The stream is read-only.");
    }

    /**
     * All the bytes of the source, whatever the position.
     */
    public byte[] toByteArray() {
        return source.toByteArray();
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
