package app.layout;

import app.core.Color2;

/**
 * One cell of the table WordDocumentWriter writes for a sheet range: its text and formatting,
 * where it sits (row and column, as the grid builder places it) and what it spans. A cell that
 * spans several rows is carried into the following rows as continuation cells (continued set),
 * which RunSplitter builds with the copy constructor.
 */
class TableCell {
    /** The displayed text. */
    String text;

    /** The cell style (borders) and the font of its text; null when none. */
    CellStyle2 style;
    StyleFont font;

    /** The fill colour; transparent for none. */
    Color2 background = Color2.TRANSPARENT;

    /** Alignment codes as OoxmlValues maps them to w:vAlign and w:jc. */
    int verticalAlignment;
    int horizontalAlignment;

    /** The row and column of the cell in the table grid. */
    int row;
    int column;

    /** How many grid columns and rows the cell covers (1 = no merge). */
    int columnSpan = 1;
    int rowSpan = 1;

    /** The width of the cell's own column and of all the columns it spans, in points. */
    float width;
    float spanWidth;

    /** Where the cell starts in its row and the width its content asks for, in points (SegmentList.computeWidths). */
    float position;
    float preferredWidth;

    /** The first column and the column count of the cell within its row segment (RunSplitter). */
    int start;
    int length = 1;

    /** Rows still to cover, this one included: a cell with count > 1 continues into the next row. */
    int count = 1;

    /** How many rows down from the first one this continuation cell is. */
    int offset;

    /** Whether this is the continuation of a cell that spans from a row above (w:vMerge continue). */
    boolean continued;

    TableCell() {
    }

    /** A copy of source (used for the continuation of a row-spanning cell). */
    TableCell(TableCell source) {
        this.text = source.text;
        this.style = source.style;
        this.font = source.font;
        this.background = source.background;
        this.verticalAlignment = source.verticalAlignment;
        this.horizontalAlignment = source.horizontalAlignment;
        this.row = source.row;
        this.column = source.column;
        this.columnSpan = source.columnSpan;
        this.rowSpan = source.rowSpan;
        this.width = source.width;
        this.spanWidth = source.spanWidth;
        this.position = source.position;
        this.preferredWidth = source.preferredWidth;
        this.start = source.start;
        this.length = source.length;
        this.count = source.count;
        this.offset = source.offset;
        this.continued = source.continued;
    }
}
