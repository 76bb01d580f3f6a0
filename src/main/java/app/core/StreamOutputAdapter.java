/*
 * Forwards each OutputStream call to the wrapped sink, mapping close to finish. Any failure is
 * rethrown as an IOException that carries only the original message, not its cause.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that writes to a ByteSink2.
 */
public final class StreamOutputAdapter extends OutputStream {
    ByteSink2 target;

    public StreamOutputAdapter(ByteSink2 stream) {
        this.target = stream;
    }

    @Override
    public final void close() throws IOException {
        try {
            this.target.finish();
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public final void flush() throws IOException {
        try {
            this.target.flush();
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public final void write(int value) throws IOException {
        try {
            // The cast keeps the low eight bits of value, which is the part
            // OutputStream.write(int) writes.
            this.target.writeByte((byte) value);
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public final void write(byte[] data, int offset, int length) throws IOException {
        try {
            // The range is passed through unchecked, so the sink decides what an out-of-range
            // offset or length does.
            this.target.writeBytes(data, offset, length);
        }
        catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
}
