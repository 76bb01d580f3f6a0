package app.layout;

/**
 * A cell-range token that also keeps the cursor given at construction.
 */
class OwnedContext extends StateToken {
    final Cursor2 owner;

    OwnedContext(CellRange cellReference, Cursor2 cursor) {
        super(cellReference);
        this.owner = cursor;
    }
}
