/*
 * State token for a cell range that also keeps its owning grid.
 */
package app.layout;

class OwnedContext extends StateToken {
    final Grid owner;

    OwnedContext(CellRange cellReference, Grid cursor) {
        super(cellReference);
        this.owner = cursor;
    }
}
