package app.layout;

/**
 * One sparkline of a sparkline group (BrtSparkline): the cell it is drawn in (row, column) and the
 * formula of the data range it plots (formula, the parsed bytes as read; null when none).
 */
class Sparkline {

    /** The group's list of sparklines this one belongs to. */
    final SparklineList owner;

    /** The data range formula as read (FRTHeader formula bytes); null when none. */
    byte[] formula;

    private int row;

    private int column;

    Sparkline(SparklineList owner) {
        this.owner = owner;
    }

    int getRow() {
        return this.row;
    }

    void setRow(int row) {
        this.row = row;
    }

    int getColumn() {
        return this.column;
    }

    void setColumn(int column) {
        this.column = column;
    }
}
