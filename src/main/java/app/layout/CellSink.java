package app.layout;

/**
 * Receives the sort keys of the positions of a range in turn and keeps its cells (OffsetCell) in
 * key order (SpanFactory.computeIndexMap builds the SORT / SORTBY order with it): write gives the
 * key of count cells starting at a slot, placing each among the cells of its group already
 * written.
 */
interface CellSink {

    /**
     * Places the cells at slots slot..slot + count - 1 by key among the cells of the group that
     * starts at slot groupStart (the cells written before them since that slot). Returns whether
     * a placed key equalled a key already in its group (the order still has ties).
     */
    boolean write(Operand key, int slot, int count, int groupStart);

    /** Whether the keys are taken in descending order. */
    boolean isFlagged();
}
