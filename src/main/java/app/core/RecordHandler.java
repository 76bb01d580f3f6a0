package app.core;

/**
 * Receives the records of a metafile one by one from a {@link WmfRecordWalker}.
 */
interface RecordHandler {
    /**
     * Handles the walker's current record; the walker moves to the next record afterwards
     * whatever this read. Returns false to stop the walk.
     */
    boolean processRecord();
}
