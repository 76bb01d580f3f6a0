package app.font.cff;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * Walks the chunks of a PNG stream. Each chunk starts with an 8-byte header: the data length, high
 * byte first, then the four-letter type. readRecord handles one chunk and says whether to go on.
 */
public abstract class RecordReader {
    private static final byte[] SIGNATURE = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' };

    protected final byte[] header = new byte[8];
    protected Input input;

    /**
     * Reads the chunks of input until readRecord returns false or the stream ends. Gives false
     * when the stream does not start with the PNG signature.
     */
    public boolean read(InputStream input) {
        this.input = new Input(input);
        byte[] signature = new byte[8];
        if (!this.readFully(signature) || !java.util.Arrays.equals(signature, SIGNATURE)) {
            return false;
        }
        while (this.readFully(this.header)) {
            if (!this.readRecord()) {
                break;
            }
        }
        return true;
    }

    /**
     * Handles the chunk whose header was just read, leaving the stream at the next header when it
     * goes on. Returns false to stop.
     */
    protected abstract boolean readRecord();

    /**
     * Length of the chunk's data, without the header and the CRC.
     */
    protected int getRecordSize() {
        return ((this.header[0] & 0xFF) << 24) | ((this.header[1] & 0xFF) << 16)
                | ((this.header[2] & 0xFF) << 8) | (this.header[3] & 0xFF);
    }

    /**
     * Skips the data and the 4-byte CRC of the current chunk.
     */
    protected void skipRecord() {
        this.skip(this.getRecordSize() + 4L);
    }

    protected void skip(long count) {
        byte[] scratch = new byte[(int) Math.min(count, 8192)];
        while (count > 0) {
            int read = this.input.read(scratch, 0, (int) Math.min(count, scratch.length));
            if (read <= 0) {
                return;
            }
            count -= read;
        }
    }

    private boolean readFully(byte[] buffer) {
        int done = 0;
        while (done < buffer.length) {
            int read = this.input.read(buffer, done, buffer.length - done);
            if (read <= 0) {
                return false;
            }
            done += read;
        }
        return true;
    }

    /**
     * The source stream, with read errors turned into unchecked exceptions.
     */
    protected static class Input {
        private final InputStream stream;

        Input(InputStream stream) {
            this.stream = stream;
        }

        /**
         * Gives the number of bytes read, or -1 at the end of the stream.
         */
        public int read(byte[] buffer, int offset, int count) {
            try {
                return this.stream.read(buffer, offset, count);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
