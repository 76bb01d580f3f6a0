package app.core;

/**
 * Base of the EMF+ objects and values read from a record: {@link #readFrom} hands over the
 * record reader and lets the object read its fields in {@link #read()}; objects without stored
 * fields keep the empty default.
 */
abstract class ValueNode {
    private DataReader3 reader;

    /** Reads the object's fields from reader, starting at its current position. */
    final void readFrom(DataReader3 reader) {
        this.reader = reader;
        read();
    }

    protected final DataReader3 getReader() {
        return reader;
    }

    protected void read() {
    }
}
