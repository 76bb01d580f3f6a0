package app.layout;

/**
 * A sorted set of int codes addressed by position, as ListCursorBase hands it to the range
 * cursors: codeAt gives the code at a position, IndexSource the searches.
 */
interface CodeSet extends IndexSource {

    /** The code at position. */
    int codeAt(int position);
}
