package app.core;

/**
 * Steps through the records of a metafile stream for a BlockScanner: reset reads the header of
 * the record at the current position, start moves past that record to the next one.
 */
interface Ticker {

    /** Reads the header of the record at the current stream position. */
    void reset();

    /** Moves the stream to the start of the next record. */
    void start();

    /** The length of the current record, header included, in bytes. */
    long getPosition();

    /** Whether the current record ends the metafile, so that the scan stops. */
    boolean isActive();

    /** The size of a record header in bytes: the least a record can take. */
    int getState();
}
