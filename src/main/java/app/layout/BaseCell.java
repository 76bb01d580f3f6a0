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

    /**
     * The index of the element's own text style (its anchor in the chart); -1 when it has none and
     * takes the style of its series' data table or of the chart.
     */
    int getStyleIndex() {
        return this.anchorIndex;
    }

    /**
     * Whether other has the same base settings: text (and whether it was set to null), shown and
     * hidden states, font, anchor, direction, family, colour name, vertical text and rotation.
     */
    boolean sameAs(BaseCell other) {
        return StringUtil.areEqual(this.text, other.text) && this.nullText == other.nullText
                && this.visible == other.visible && this.hidden == other.hidden && this.fontIndex == other.fontIndex
                && this.anchorIndex == other.anchorIndex && this.rightToLeft == other.rightToLeft
                && StringUtil.areEqual(this.fontFamily, other.fontFamily) && StringUtil.areEqual(this.colorName, other.colorName)
                && this.vertical == other.vertical && this.useVerticalText == other.useVerticalText && this.angle == other.angle;
    }

    /** The element's border (line) format, made on first use. */
    ActorHandle theme;
    /** The element's font style, made on first use. */
    ChartElement2 pendingCount;

    /** The border format of the element; made (empty) on first use. */
    ActorHandle getBorderSet() {
        if (this.theme == null) {
            this.theme = new ActorHandle(this.model, this);
        }
        return this.theme;
    }

    /** The font style of the element; made on first use. */
    ChartElement2 getFontStyle() {
        if (this.pendingCount == null) {
            this.pendingCount = new ChartElement2(this.model, this);
        }
        return this.pendingCount;
    }

    /** The text the element shows: its own text (subclasses read linked sources and values). */
    String computeDisplayText() {
        return this.text;
    }

    /** The font the element's text is drawn with: the workbook's default font unless a subclass builds its own. */
    TextRun getValueObject() {
        return this.defaultFont;
    }

    /**
     * Takes the shared settings of other: shown and hidden states, font, anchor, direction,
     * family, colour name, vertical text, rotation, position and default font, and copies of its
     * border and font style when it has them (references in them mapped by mapper).
     */
    void copyCommonFrom(BaseCell other, ReferenceMapper mapper) {
        this.visible = other.visible;
        this.hidden = other.hidden;
        this.fontIndex = other.fontIndex;
        this.anchorIndex = other.anchorIndex;
        this.rightToLeft = other.rightToLeft;
        this.fontFamily = other.fontFamily;
        this.colorName = other.colorName;
        this.vertical = other.vertical;
        this.useVerticalText = other.useVerticalText;
        this.angle = other.angle;
        this.usesDefaultPosition = other.usesDefaultPosition;
        this.defaultFont = other.defaultFont;
        if (other.theme != null) {
            this.getBorderSet().copyFrom(other.theme, mapper);
        }
        if (other.pendingCount != null) {
            this.getFontStyle().copyFrom(other.pendingCount, mapper);
        }
    }

    /**
     * Takes everything of other: the shared settings and the element's own text and the formula
     * it is linked to (a copy on this element's chart); the text format is made again when asked for.
     */
    void copyFullFrom(BaseCell other, ReferenceMapper mapper) {
        this.copyCommonFrom(other, mapper);
        this.text = other.text;
        this.nullText = other.nullText;
        this.valueObject = null;
        if (other.valueSource == null) {
            this.valueSource = null;
        } else {
            this.valueSource = new FormulaRef(this.model);
            this.valueSource.copyFrom(other.valueSource);
        }
    }
}
