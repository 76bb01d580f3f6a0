package app.layout;

import java.util.ArrayList;

/**
 * The state shared by the sheets while one document is written as an OpenDocument spreadsheet:
 * the automatic column and row styles of all sheets (labelled co1, co2 ... in the order they are
 * listed), the value types of the cells, the text runs of the header and footer styles (the
 * default-font run first) and the number of data validations written so far.
 */
class Context4 {
    /** The document being written. */
    final Context2 book;
    /** The automatic styles (StyleNode) of all sheets; a style's label is "co" + its position + 1. */
    final ArrayList styleNodes = new ArrayList();
    /** The value types (hidden, height, kind) the cells of all sheets share. */
    final ValueType.Pool valueTypes = new ValueType.Pool();
    /** The text runs (TextRun) of the header and footer styles. */
    final ArrayList textRuns = new ArrayList();
    /** The number of data validations of the sheets written so far. */
    int valueCount;

    Context4(Context2 book) {
        this.book = book;
    }
}
