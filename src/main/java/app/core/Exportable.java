package app.core;

/**
 * A metafile processor that plays the records a {@link Section} scan stands on: the scan goes on
 * while processRecord returns true.
 */
interface Exportable extends BlockChecker {
    /** Plays the current record; false stops the scan. */
    boolean processRecord();

    @Override
    default boolean check() {
        return processRecord();
    }
}
