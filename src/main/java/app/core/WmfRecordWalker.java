package app.core;

/**
 * Walks the records of a Windows metafile after its header: for each record it reads the
 * header (size in 16-bit words, then the function), lets the handler read the parameters
 * through {@link #getReader()}, and then moves to the start of the next record, whatever the
 * handler read. The walk ends at the META_EOF record, at the end of the stream, or when the
 * handler returns false.
 */
final class WmfRecordWalker {
    private final Metafile metafile;
    private final RecordHandler handler;
    private final StreamReader reader;
    private WmfRecord record;

    WmfRecordWalker(Metafile metafile, RecordHandler handler) {
        this.metafile = metafile;
        this.handler = handler;
        this.reader = new StreamReader(metafile.getStream());
    }

    /** The record being handled. */
    public final WmfRecord getRecord() {
        return record;
    }

    /** Reads the current record's parameters. */
    public final StreamReader getReader() {
        return reader;
    }

    public final void parse() {
        ByteSink2 stream = metafile.getStream();
        long position = metafile.getHeaderSize();
        long length = stream.getLength();
        while (position + 6 <= length) {
            stream.seek(position);
            long words = reader.readInt() & 0xFFFFFFFFL;
            int function = reader.readShort() & 0xFFFF;
            if (function == 0 || words < 3) {
                // META_EOF, or a record too short to hold its own header
                return;
            }
            record = new WmfRecord(function, (int) Math.min(Integer.MAX_VALUE, words * 2 - 6));
            if (!handler.processRecord()) {
                return;
            }
            position += words * 2;
        }
    }
}
