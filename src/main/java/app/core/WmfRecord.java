package app.core;

/**
 * The header of one Windows metafile record: its function number and the number of parameter
 * bytes after the six header bytes.
 */
final class WmfRecord {
    private final int type;
    private final int size;
    private Object data;

    WmfRecord(int type, int size) {
        this.type = type;
        this.size = size;
    }

    /** The record function, for example 0x0626 (META_ESCAPE). */
    public final int getType() {
        return type;
    }

    /** Number of parameter bytes that follow the record header. */
    public final int getSize() {
        return size;
    }

    /**
     * The record's parameters as read by {@link RecordReader}: a typed record for the drawing
     * records it knows, otherwise the raw parameter bytes.
     */
    public final Object getData() {
        return data;
    }

    final void setData(Object data) {
        this.data = data;
    }
}
