package app.layout;

/**
 * Reads a BIFF workbook stream: record types and lengths are 16-bit little-endian values read
 * through a caller's 2-byte buffer, record data is read into arrays, and skip moves over data
 * (backwards with a negative count, to read a value again). eof turns true once a read runs past
 * the end of the stream.
 */
final class RecordStream {
    /** The stream the records are read from. */
    ByteStream source;
    /** True once a read has run past the end of the stream. */
    boolean eof;

    RecordStream(ByteStream source) {
        this.source = source;
    }

    /**
     * Reads a 16-bit little-endian value into the first two bytes of buffer and returns it; past
     * the end of the stream eof is set and 0 is returned.
     */
    short readShort(byte[] buffer) {
        if (!readInto(buffer, 2)) {
            return 0;
        }
        return (short) ((buffer[0] & 0xFF) | ((buffer[1] & 0xFF) << 8));
    }

    /**
     * Fills buffer from the stream; a stream that ends first sets eof and leaves the rest of the
     * buffer zero.
     */
    void readFully(byte[] buffer) {
        readInto(buffer, buffer.length);
    }

    /**
     * Moves count bytes forward, or back for a negative count.
     */
    void skip(int count) {
        this.source.seek(count, 1);
    }

    long position() {
        return this.source.getPosition();
    }

    private boolean readInto(byte[] buffer, int count) {
        int done = 0;
        while (done < count) {
            int read = this.source.read(buffer, done, count - done);
            if (read <= 0) {
                for (int i = done; i < count; i++) {
                    buffer[i] = 0;
                }
                this.eof = true;
                return false;
            }
            done += read;
        }
        return true;
    }
}
