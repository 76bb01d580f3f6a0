package app.layout;

/**
 * The sort state of a query table (MethodInfo), from its Qsir record: the range the sort applies
 * to, whether its first row is a header, case sensitivity, the orientation (left to right sorts
 * columns) and the sort method byte.
 */
class QuerySortState {

    /** The sorted range; empty until set. */
    private CellRange range = new CellRange();

    /** Whether the first row of the range is a header row (not sorted). */
    boolean hasHeader;

    private boolean caseSensitive;

    private boolean leftToRight;

    /** The sort method (0 none, 1 pinyin, 2 stroke), as stored. */
    byte sortMethod;

    void setRange(CellRange range) {
        this.range = range;
    }

    /** The sorted range (written back as the Qsir ref). */
    CellRange getBounds() {
        return this.range;
    }

    void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    boolean isCaseSensitive() {
        return this.caseSensitive;
    }

    void setLeftToRight(boolean leftToRight) {
        this.leftToRight = leftToRight;
    }

    boolean isLeftToRight() {
        return this.leftToRight;
    }

    // The writer's names for the orientation bits (ClassEncoder.writeMethodBody, flags 0x20/0x40).

    boolean isStatic() {
        return this.caseSensitive;
    }

    boolean isFinal() {
        return this.leftToRight;
    }
}
