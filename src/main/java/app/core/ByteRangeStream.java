package app.core;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The contents of a definite-length encoding: exactly length bytes of the underlying stream. Reads
 * stop at the end of the range; a stream that ends before it is an error.
 */
public final class ByteRangeStream extends InputStream {
    private final InputStream in;
    private int remaining;

    public ByteRangeStream(InputStream in, int length) {
        if (length < 0) {
            throw new IllegalArgumentException("negative lengths not allowed");
        }
        this.in = in;
        this.remaining = length;
    }

    /** The bytes of the range not read yet. */
    public int getRemaining() {
        return remaining;
    }

    @Override
    public int read() throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int b = in.read();
        if (b < 0) {
            throw new EOFException("DEF length " + remaining + " object truncated");
        }
        remaining--;
        return b;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int count = in.read(buf, off, Math.min(len, remaining));
        if (count < 0) {
            throw new EOFException("DEF length " + remaining + " object truncated");
        }
        remaining -= count;
        return count;
    }

    /** The rest of the range, read whole. */
    public byte[] getBytes() throws IOException {
        byte[] bytes = new byte[remaining];
        int done = 0;
        while (done < bytes.length) {
            int count = in.read(bytes, done, bytes.length - done);
            if (count < 0) {
                throw new EOFException("DEF length " + remaining + " object truncated by " + (bytes.length - done));
            }
            done += count;
        }
        remaining = 0;
        return bytes;
    }
}
