package app.core;

/**
 * The side of a metafile record scan that handles each record: {@link #advance()} takes the
 * record the scanner is on and tells whether to go on. As a {@link BlockChecker} it is what a
 * {@link Section} calls per record.
 */
interface FrameHost extends BlockChecker {

    /** Handles the current record; false stops the scan. */
    boolean advance();

    @Override
    default boolean check() {
        return advance();
    }
}
