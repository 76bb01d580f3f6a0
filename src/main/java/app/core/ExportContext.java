package app.core;

/**
 * The parts of an EMF+ export of one page: the record writer, the frame (EMF header) and the
 * object table, with the page's resolution and the listener warnings go to.
 */
final class ExportContext {
    private final EmfFrameHeader frame = new EmfFrameHeader();
    private final EmfPlusRecordWriter writer;
    private final EmfPlusObjectTable objectTable;
    private final float width;
    private final float height;
    private final ErrorListener listener;

    /** width and height: the horizontal and vertical resolution (dpi); listener null: none. */
    ExportContext(ByteSink2 sink, float width, float height, ErrorListener listener) {
        this.width = width;
        this.height = height;
        this.listener = listener != null ? listener : NoOpLogger.INSTANCE;
        this.writer = new EmfPlusRecordWriter(sink, frame);
        this.objectTable = new EmfPlusObjectTable(writer, this);
        this.writer.setObjectTable(objectTable);
    }

    EmfPlusRecordWriter getWriter() {
        return writer;
    }

    EmfFrameHeader getFrame() {
        return frame;
    }

    EmfPlusObjectTable getObjectTable() {
        return objectTable;
    }

    float getWidth() {
        return width;
    }

    float getHeight() {
        return height;
    }

    void warn(String message) {
        listener.onMessage(2, 3, message);
    }
}
