package app.layout;

/**
 * The layout of a run of columns as the sheet renderer lays out a sheet's columns: the first
 * column, the number of columns the run covers, the cell style of the columns, their width and
 * whether they are hidden, and whether they are standard columns (default style and standard
 * width). Adjacent columns with the same layout are joined into one run (canJoin).
 */
class LayoutEntry {

    /** The first column of the run. */
    int column;

    /** The number of columns the run covers, starting at column. */
    int count = 1;

    /** The style index of the columns (15: the default style). */
    int styleIndex;

    /** The width of each column of the run; 0 for hidden columns. */
    int width;

    boolean hidden;

    /** Whether the columns have the default style and the standard width. */
    boolean standard;

    /**
     * Whether next continues this run: it starts at the column right after the run and has the
     * same style, width and visibility.
     */
    boolean canJoin(LayoutEntry next) {
        return next != null && next.column == this.column + this.count && next.styleIndex == this.styleIndex
                && next.width == this.width && next.hidden == this.hidden && next.standard == this.standard;
    }
}
