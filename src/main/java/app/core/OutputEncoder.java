package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * An output stream that encodes (for example encrypts) what is written to it on its way to
 * another stream; closing it writes what it still holds back.
 */
public abstract class OutputEncoder extends OutputStream {
    /**
     * Writes count bytes of data from offset.
     *
     * @throws UncheckedIOException when the underlying write fails
     */
    public final void writeBlock(byte[] data, int offset, int count) {
        try {
            write(data, offset, count);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
