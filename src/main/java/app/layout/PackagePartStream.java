package app.layout;

/**
 * The bytes of one part of a zip package being written (ClipSpan): a forward-only stream that
 * writes into the part ClipSpan.putEntry opened. Its position and length are the bytes written
 * so far; it cannot be read or moved. Closing it ends nothing: the part is complete when the next
 * part is opened or the package is finished.
 */
class PackagePartStream extends ByteStream {

    private final ClipSpan zip;

    private long written;

    PackagePartStream(ClipSpan zip) {
        this.zip = zip;
    }

    @Override
    public long getLength() {
        return this.written;
    }

    @Override
    public long getPosition() {
        return this.written;
    }

    @Override
    public void setPosition(long value) {
        throw new UnsupportedOperationException("A package part is written forward only.");
    }

    @Override
    public long seek(long offset, int from) {
        throw new UnsupportedOperationException("A package part is written forward only.");
    }

    @Override
    public int read(byte[] data, int offset, int count) {
        throw new IllegalStateException("A package part being written cannot be read.");
    }

    @Override
    public void write(byte[] data, int offset, int count) {
        this.zip.write(data, offset, count);
        this.written += count;
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public void flush() {
        this.zip.flush();
    }

    /** Flushes what was written; the part itself stays open in the package. */
    @Override
    public void close() {
        this.zip.flush();
    }
}
