package app.layout;

/**
 * How a search of a sheet range looks for cells (SheetData.findValue): byRows walks row by row
 * (else column by column), inValues looks at the cells' values (else at their formulas as well),
 * matchCase and wholeCell govern text matching when a text is searched for.
 */
class SearchOptions {
    final boolean byRows;
    final boolean inValues;
    final boolean matchCase;
    final boolean wholeCell;

    SearchOptions(boolean byRows, boolean inValues, boolean matchCase, boolean wholeCell) {
        this.byRows = byRows;
        this.inValues = inValues;
        this.matchCase = matchCase;
        this.wholeCell = wholeCell;
    }
}
