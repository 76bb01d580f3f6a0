package app.layout;

/**
 * The vertical page breaks of a sheet (column breaks: BrtBeginColBrk / VERTICALPAGEBREAKS), the
 * column sibling of PageBreaks (row breaks): each PageBreak's index is the column the break is
 * before, start and end the rows it spans.
 */
class EntryList2 extends PageBreaks {

    /** The last row a break without a row span covers (the XLSX/XLSB row limit). */
    private static final int LAST_ROW = 1048575;

    EntryList2() {
    }

    /**
     * Adds a break before column that spans every row, kept sorted by column (and merged with a
     * break already there); returns its position.
     */
    int add(int column) {
        return this.addOrMergeBreak(column, 0, LAST_ROW);
    }

    /** Appends a break before column spanning rows start to end, as read (no sorting or merging). */
    void add(int start, int end, int column) {
        this.addBreak(column, start, end);
    }
}
