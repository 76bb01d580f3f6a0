package app.core;

/** Is told, record by record, that the player it listens to stands on a new record. */
interface Advanceable {
    /** Handles the current record; false stops the playback. */
    boolean advance();
}
