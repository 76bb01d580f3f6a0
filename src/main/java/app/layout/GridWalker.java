package app.layout;

/**
 * Base of the ranges that walk another range (cursor) and hand out its cells in another order or
 * shape: the subclasses keep their own position and answer the walk members; the settings that
 * belong to the cells themselves come from the walked range.
 */
abstract class GridWalker extends AbstractMatrixView {

    /** The range walked. */
    protected final Grid cursor;

    GridWalker(Grid cursor) {
        this.cursor = cursor;
    }

    @Override
    public int size() {
        return this.cursor.size();
    }

    @Override
    public void setFlag(boolean locked) {
        this.cursor.setFlag(locked);
    }

    @Override
    public boolean isFlipped() {
        return this.cursor.isFlipped();
    }
}
