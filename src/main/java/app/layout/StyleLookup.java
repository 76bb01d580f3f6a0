package app.layout;

/**
 * The style index of a column as a render pass looks it up (SparseRowIndex: a snapshot of the
 * sheet's column settings); -1 when the column has no style of its own.
 */
interface StyleLookup {

    int lookup(int column);
}
