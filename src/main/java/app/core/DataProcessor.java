package app.core;

/**
 * Plays the records of a Windows metafile one by one to an {@link Advanceable}: each record is
 * read (with its typed data) and handed over as {@link #current()} before the target's advance
 * is called; the playback ends at the end of the records or when advance returns false.
 */
final class DataProcessor implements RecordHandler {
    private final RecordReader reader;
    private final Advanceable target;
    private PlayedRecord current;
    private int number;

    DataProcessor(Metafile metafile, Advanceable target) {
        this.reader = new RecordReader(metafile, this);
        this.target = target;
    }

    /** Plays the records. */
    final void start() {
        reader.readAll();
    }

    /** The record being played. */
    final PlayedRecord current() {
        return current;
    }

    @Override
    public final boolean processRecord() {
        number++;
        current = new PlayedRecord(reader.current(), number);
        return target.advance();
    }
}
