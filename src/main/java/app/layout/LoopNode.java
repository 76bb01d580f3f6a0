package app.layout;

/**
 * The revision record of a row or column insert or delete (XLSB BrtRRInsDel, record 405; BIFF8
 * RRDInsDel): the kind of change (5 row insert, 4 column insert, 3 row delete, 2 column delete,
 * from the header's revision types 0 to 3), whether the row was added at the end of the filled
 * range (fEndOfList), the rows or columns changed, and the revision records nested in it.
 */
class LoopNode extends Node4 {
    /** 5 row insert, 4 column insert, 3 row delete, 2 column delete. */
    int kind = 5;

    /** Whether a row was inserted at the bottom of the filled range (fEndOfList). */
    boolean enabled;

    /** The rows or columns inserted or deleted. */
    CellRange range = new CellRange();

    /** The revision header's fAccepted and fUndoAction flags. */
    boolean flagOne;
    boolean flagTwo;

    /** The header's reserved byte and its upper flag bits, kept to write back. */
    int owner;
    int extra;

    /** The revision records nested in this one (cell changes, formats). */
    private final RecordInput items = new RecordInput(this);

    LoopNode(RecordInput owner) {
        super(owner);
    }

    RecordInput getItems() {
        return this.items;
    }

    /** The header's revision type: 0 row insert, 1 column insert, 2 row delete, 3 column delete. */
    @Override
    public int getRecordType() {
        return 5 - this.kind;
    }
}
