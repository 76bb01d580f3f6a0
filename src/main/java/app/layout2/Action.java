package app.layout2;

import app.core.ByteSink2;
import app.core.DataReader;

/**
 * An OfficeArt (drawing) record: an 8-byte header (version, instance, type and body length)
 * followed by the body that the subclass reads and writes.
 */
abstract class Action {
    private RecordHeader header = new RecordHeader();

    /** The context the record was read with; null for a record made in code. */
    private EventHandler options;

    Action() {
    }

    /** A record of the given type and version, made in code. */
    Action(int type, int version) {
        this.header.setType(type);
        this.header.setVersion(version);
    }

    /** The record header. */
    final RecordHeader getParams() {
        return this.header;
    }

    final EventHandler getOptions() {
        return this.options;
    }

    /**
     * Reads the body that follows the already read header. The reader ends right after the body
     * whatever the subclass read, so a short or unknown body does not shift the next record.
     */
    final void read(RecordHeader header, DataReader stream, EventHandler context) {
        this.header = header;
        this.options = context;
        ByteSink2 source = stream.getSource();
        long end = source.getPosition() + header.getLength();
        this.readBody(stream);
        source.setPosition(end);
    }

    /**
     * Writes the header and the body. The header's length is set to the body's length as written,
     * by going back to the header once the body is out.
     */
    final void apply(SpanWriter writer) {
        ByteSink2 target = writer.getState();
        long headerPosition = target.getPosition();
        this.header.write(writer);
        long bodyStart = target.getPosition();
        this.writeBody(writer);
        long end = target.getPosition();
        this.header.setLength((int) (end - bodyStart));
        target.setPosition(headerPosition);
        this.header.write(writer);
        target.setPosition(end);
    }

    /** Reads the body; the header has been read. */
    protected abstract void readBody(DataReader reader);

    /** Writes the body; the header is written around it. */
    protected abstract void writeBody(SpanWriter writer);
}
