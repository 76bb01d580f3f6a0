package app.core;

/**
 * Base of a metafile brush object read from its record: {@link #readFrom} hands over the record's
 * parameters and lets the object build the brush in {@link #initialize()}.
 */
abstract class DeviceContextBase {
    private StreamReader reader;
    private IdentifiedNode data;

    protected DeviceContextBase() {
    }

    /** Reads the object from the record parameters, starting at the reader's position. */
    final void readFrom(StreamReader reader) {
        this.reader = reader;
        initialize();
    }

    /** Builds the brush from {@link #getReader()}. */
    protected abstract void initialize();

    protected final StreamReader getReader() {
        return reader;
    }

    protected final void setData(IdentifiedNode data) {
        this.data = data;
    }

    /** The brush the record described. */
    final IdentifiedNode getData() {
        return data;
    }
}
