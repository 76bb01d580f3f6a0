package app.layout;

import java.util.ArrayList;

/**
 * The text content of a cell or a shape as the text measures (TextMeasure and its line layouts,
 * ShapeFactory2, TextShapeFactory) lay it out: the cell it comes from (and its row and column),
 * the cell style that formats it (font, alignment, rotation, wrapping), its runs of text
 * (TextRun2 segments; the line layouts consume them from the front), and the layout switches --
 * clipping, auto-fit, vertical text, whether empty segments are laid out and whether lines break
 * at word ends only -- with the padding and the indents of the text box.
 */
class StyleSet {

    /** The row and column of the cell the text comes from; -1 when it comes from no cell. */
    private final int row;
    private final int column;

    private Cell cell;
    private CellStyle2 style;
    private ArrayList runs = new ArrayList();
    private boolean clipping = true;
    private boolean autoFit = true;
    private boolean reversed;
    private boolean wordBreakOnly;
    private float padding;
    private int leftIndent;
    private int rightIndent;
    private int topIndent;
    private int bottomIndent;

    /** Whether the text runs vertically (stacked characters). */
    boolean vertical;

    /** Whether segments with empty text are laid out too (they keep their line's height). */
    boolean includeEmptySegments;

    /** Whether trailing kind-4 segments of a line aligned with code 259 are kept (TextLineLayout2.trimRuns drops them otherwise). */
    boolean keepAll;

    /** Text that comes from no cell (a shape's text). */
    StyleSet() {
        this(-1, -1);
    }

    /** Text of the cell at row and column. */
    StyleSet(int row, int column) {
        this.row = row;
        this.column = column;
    }

    int getRow() {
        return this.row;
    }

    int getColumn() {
        return this.column;
    }

    /** The cell the text comes from; null for a shape's text. */
    Cell getCell() {
        return this.cell;
    }

    void setCell(Cell cell) {
        this.cell = cell;
    }

    /** The cell style that formats the text; null when none is set. */
    CellStyle2 getStyle() {
        return this.style;
    }

    void setStyle(CellStyle2 style) {
        this.style = style;
    }

    /** The same style (the line layouts' spelling). */
    CellStyle2 getCellStyle() {
        return this.style;
    }

    /** The same style (the vertical line layout's spelling, TextLineLayout). */
    CellStyle2 getFormat() {
        return this.style;
    }

    /** The same style (the axis label layout's spelling: its rotation turns the labels). */
    CellStyle2 getTextStyle() {
        return this.style;
    }

    /** Sets the style a shape's text starts from (TextShapeFactory then sets its alignment and wrapping). */
    void setBaseStyle(CellStyle2 style) {
        this.style = style;
    }

    /** The style the text options (wrapping) are set on: the base style. */
    CellStyle2 getTextOptions() {
        return this.style;
    }

    /** Sets the horizontal alignment code of the style (as CellStyle2 keeps it). */
    void setHorizontalAlign(int alignment) {
        if (this.style != null) {
            this.style.setHorizontalAlignment(alignment);
        }
    }

    /** Sets the vertical alignment code of the style (as CellStyle2 keeps it). */
    void setVerticalAlign(int alignment) {
        if (this.style != null) {
            this.style.setVerticalAlignment(alignment);
        }
    }

    /** The runs of text (TextRun2), in order; the line layouts remove the ones they have placed. */
    ArrayList getRuns() {
        return this.runs;
    }

    /** The same runs (the line layouts' spelling). */
    ArrayList getSegments() {
        return this.runs;
    }

    void setRuns(ArrayList runs) {
        this.runs = runs != null ? runs : new ArrayList();
    }

    /** Whether the text is clipped to its box; on unless switched off. */
    boolean isClipping() {
        return this.clipping;
    }

    void setClipping(boolean clipping) {
        this.clipping = clipping;
    }

    /** Whether the box grows to fit the text; on unless switched off. */
    boolean isAutoFit() {
        return this.autoFit;
    }

    void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    /** Whether the labels are placed from the far end of the axis. */
    boolean isReversed() {
        return this.reversed;
    }

    /** Whether lines break at word ends only (CJK characters then do not break a line by themselves). */
    boolean isWordBreakOnly() {
        return this.wordBreakOnly;
    }

    /** The space between the text and the edge it is placed against, in points. */
    float getPadding() {
        return this.padding;
    }

    int getLeftIndent() {
        return this.leftIndent;
    }

    int getRightIndent() {
        return this.rightIndent;
    }

    int getTopIndent() {
        return this.topIndent;
    }

    int getBottomIndent() {
        return this.bottomIndent;
    }
}
