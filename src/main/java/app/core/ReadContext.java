package app.core;

/**
 * Base of the small fixed-layout records read from a big-endian stream: {@link #readFrom}
 * hands the reader over and lets the record read its fields in {@link #read()}.
 */
abstract class ReadContext {
    private BinaryReader reader;

    /** Reads the record's fields from reader, starting at its current position. */
    final void readFrom(BinaryReader reader) {
        this.reader = reader;
        read();
    }

    protected final BinaryReader getReader() {
        return reader;
    }

    /** Same as {@link #getReader()}. */
    protected final BinaryReader getInput() {
        return reader;
    }

    protected abstract void read();
}
