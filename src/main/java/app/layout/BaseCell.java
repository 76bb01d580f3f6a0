package app.layout;

/**
 * Base of the formatted text elements of a chart (data label formats, shape options, unit
 * actions): the chart they belong to, the element's own text and whether it is shown, its font
 * index and text direction, as the chart text styles (TextStyle2) apply them.
 */
abstract class BaseCell {
    /** The chart the element belongs to; null for an element not attached to a chart yet. */
    private final ChartModel model;
    /** The element's own text; null when the text comes from the value or a linked source. */
    String text;
    /** Whether the own text was set to null (as opposed to the empty text). */
    boolean nullText;
    /** Whether the element is shown. */
    boolean visible;
    /** The format object made for the element's text; null until asked for. */
    Object valueObject;
    /** The index of the element's font in the chart's font list. */
    int fontIndex;
    /** The index of the element's anchor (and its text style) in the chart; -1 for none. */
    int anchorIndex = -1;
    /** Whether the text reads right to left. */
    boolean rightToLeft;
    /** The font family name a text style set; null for the chart's default. */
    String fontFamily;
    /** The colour name a text style set (a scheme or preset colour name); null for none. */
    String colorName;
    /** Whether a text style asked for vertical text. */
    boolean vertical;
    /** Whether the text is stacked vertically (the -60000000 rotation of DrawingML). */
    boolean useVerticalText;
    /** The text rotation in degrees. */
    int angle;

    /** The formula the text is read from (a linked cell range); null when the text is not linked. */
    FormulaRef valueSource;
    /** Whether the element is hidden. */
    boolean hidden;
    /** Whether the element stays at its chart type's default position (false once placed). */
    boolean usesDefaultPosition = true;
    /** The workbook's default font, the font the element starts from. */
    TextRun defaultFont;

    BaseCell(ChartModel model) {
        this.model = model;
    }

    ChartModel getModel() {
        return this.model;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getFontIndex() {
        return this.fontIndex;
    }

    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    /** Sets the element's own text as given, null included. */
    void setRawText(String text) {
        this.text = text;
        this.nullText = text == null;
    }

    /** Sets the text rotation in degrees. */
    void setAngle(int angle) {
        this.angle = angle;
    }
}
