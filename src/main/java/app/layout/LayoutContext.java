package app.layout;

/**
 * What a column-span layout pass (SpanColumnGroup.layoutRows) works with: the sheet whose column
 * widths bound the text, and the measurer that gives text widths and cuts text to a width.
 */
class LayoutContext {

    /** The sheet being laid out. */
    Sheet document;

    /** Measures and splits the text of the cells. */
    TextMeasurer fontMetrics;

    LayoutContext(Sheet document, TextMeasurer fontMetrics) {
        this.document = document;
        this.fontMetrics = fontMetrics;
    }
}
