/*
 * Specializes BaseCursor: createNode hands its arguments to rows.getRowAt, openNode to locateNode,
 * getSentinel returns -1, and reset and setLimit do nothing.
 */
package app.layout;

class RowCursor extends app.layout.BaseCursor {

    RowCursor(CellFactory grid, RowSet mRows) {
        super(grid,mRows);
    }

    @Override
    public CellRef createNode(int nStyle, boolean bManaged) {
        return rows.getRowAt(nStyle, bManaged);
    }

    @Override
    public CellRef openNode(int i, boolean root, boolean s, boolean bCreate) {
        return locateNode(i,root,s, bCreate);
    }

    @Override
    public void reset() {

    }

    @Override
    public int getSentinel() {
        return -1;
    }

    @Override
    public void setLimit(int i) {

    }
}
