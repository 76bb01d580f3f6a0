package app.layout;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * A DEFLATE stream over another stream: in compress mode (0) the bytes written are compressed
 * into the underlying stream, in decompress mode (1) reads return the inflated bytes of the
 * underlying stream. The format is 1950 (zlib header and checksum) or 1951 (raw DEFLATE, RFC
 * 1951). The stream is not seekable; position is the number of uncompressed bytes passed.
 */
public class DeflaterStream extends ByteStream implements AutoCloseable {

    /** Mode: compress what is written. */
    static final int COMPRESS = 0;

    /** Mode: decompress what is read. */
    static final int DECOMPRESS = 1;

    /** Format: zlib wrapped DEFLATE (RFC 1950). */
    static final int ZLIB = 1950;

    private final ByteStream stream;

    private final int mode;

    private final boolean leaveOpen;

    private final Deflater deflater;

    private final Inflater inflater;

    private final byte[] buffer = new byte[4096];

    private long position;

    private boolean closed;

    public DeflaterStream(ByteStream stream, int mode, int level, int format, boolean leaveOpen) {
        this.stream = stream;
        this.mode = mode;
        this.leaveOpen = leaveOpen;
        boolean raw = format != ZLIB;
        if (mode == COMPRESS) {
            this.deflater = new Deflater(level, raw);
            this.inflater = null;
        } else {
            this.deflater = null;
            this.inflater = new Inflater(raw);
        }
    }

    /**
     * Reads up to count inflated bytes; returns 0 at the end of the compressed data (or of the
     * underlying stream).
     */
    @Override
    public int read(byte[] data, int offset, int count) {
        if (this.mode != DECOMPRESS) {
            throw new IllegalStateException("The stream compresses; it cannot be read.");
        }
        if (count == 0) {
            return 0;
        }
        try {
            while (true) {
                int n = this.inflater.inflate(data, offset, count);
                if (n > 0) {
                    this.position += n;
                    return n;
                }
                if (this.inflater.finished() || this.inflater.needsDictionary()) {
                    return 0;
                }
                if (this.inflater.needsInput()) {
                    int read = this.stream.read(this.buffer, 0, this.buffer.length);
                    if (read <= 0) {
                        return 0;
                    }
                    this.inflater.setInput(this.buffer, 0, read);
                }
            }
        } catch (DataFormatException e) {
            throw new IllegalStateException("Invalid compressed data.", e);
        }
    }

    @Override
    public void write(byte[] data, int offset, int count) {
        if (this.mode != COMPRESS) {
            throw new IllegalStateException("The stream decompresses; it cannot be written.");
        }
        this.deflater.setInput(data, offset, count);
        while (!this.deflater.needsInput()) {
            drain(Deflater.NO_FLUSH);
        }
        this.position += count;
    }

    /** Writes what the deflater produced so far with the given flush mode. */
    private int drain(int flushMode) {
        int n = this.deflater.deflate(this.buffer, 0, this.buffer.length, flushMode);
        if (n > 0) {
            this.stream.write(this.buffer, 0, n);
        }
        return n;
    }

    /**
     * Pushes the data compressed so far to the underlying stream, ending on a byte boundary so a
     * reader can decode all of it.
     */
    @Override
    public void flush() {
        if (this.mode == COMPRESS && !this.closed) {
            while (drain(Deflater.SYNC_FLUSH) == this.buffer.length) {
                // the buffer was full: more output is waiting
            }
        }
        this.stream.flush();
    }

    /**
     * Finishes the compressed data (compress mode) and closes the underlying stream unless it is
     * to be left open.
     */
    @Override
    public void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        try {
            if (this.mode == COMPRESS) {
                try {
                    this.deflater.finish();
                    while (!this.deflater.finished()) {
                        drain(Deflater.NO_FLUSH);
                    }
                    this.stream.flush();
                } finally {
                    this.deflater.end();
                }
            } else {
                this.inflater.end();
            }
        } finally {
            if (!this.leaveOpen) {
                this.stream.close();
            }
        }
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public long getLength() {
        throw new UnsupportedOperationException("A deflate stream has no length.");
    }

    @Override
    public long getPosition() {
        return this.position;
    }

    @Override
    public void setPosition(long value) {
        throw new UnsupportedOperationException("A deflate stream cannot seek.");
    }

    @Override
    public long seek(long offset, int from) {
        throw new UnsupportedOperationException("A deflate stream cannot seek.");
    }
}
