package app.layout;

/**
 * The snapshot side of a per-position argument builder (ShadowBuffer): RowSource's clear /
 * getCurrent / getFallback / getOrCreate / isReady under the names the snapshot buffers use.
 */
interface SnapshotSource {
    /** Starts a position: takes a private copy of the operands while visible (RowSource.clear). */
    void captureSnapshot();

    /** The function over the operands captured so far (RowSource.getCurrent). */
    Operand buildPage();

    /** The value with no operand captured (RowSource.getFallback). */
    Operand peekPage();

    /** Writes the snapshot back and evaluates; null when flag is set and nothing changed (RowSource.getOrCreate). */
    Operand restorePage(boolean flag);

    /** Whether the builder can be positioned directly (RowSource.isReady). */
    boolean canSeek();
}
