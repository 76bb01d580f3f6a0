package app.layout;

/**
 * A single-cell source of the row search: the cell (row, column) its value comes from. The
 * search queues it as pending when its window reaches the cell.
 */
class TokenSource {

    int row;

    int column;
}
