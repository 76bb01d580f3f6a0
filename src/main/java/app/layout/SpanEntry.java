package app.layout;

/**
 * A drawing object of a sheet as the sheet-content walk places it (ShapeBuilder.addSpanRows): a
 * single-cell item at the object's top-left anchor cell, written with that cell; start and end are
 * the row and column it is sorted by.
 */
class SpanEntry extends TokenSource {

    /** The drawing object. */
    final SheetContext shape;

    /** The row and the column of the anchor cell (the sort keys of the walk). */
    final int start;
    final int end;

    SpanEntry(SheetContext shape) {
        this.shape = shape;
        this.row = shape.getStartRow();
        this.column = shape.getStartColumn();
        this.start = this.row;
        this.end = this.column;
    }
}
