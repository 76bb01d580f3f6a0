package app.layout;

import app.core.Color2;

/**
 * An entry of a chart legend (PageView's ChartLayoutBox lists them in an OrderedItemList). It
 * keeps, in BaseAnnotation's fields, its index (the entry id), its text (label), its font
 * (geometry) and its text colour (parent); beside them the chart element it stands for (range type
 * 1: an element node such as a trend line, other range types: a series), the group it is ordered
 * in (1 series entries, 2 the others), the kind of key symbol drawn before the text (1 the node's
 * marker, 2 the owner's line), and its hidden, deleted and rich-text states.
 */
class SetValue extends BaseAnnotation {
    private final PageView chart;
    private final Object layoutEngine;
    private int group = 1;
    private int kind = 1;
    private int rangeType;
    private int iconIndex;
    private ElementNode2 node;
    private ElementNode2 owner;
    private ElementNode2 seriesNode;
    private DrawingFont fontSpec;
    private SourceList fill;
    private boolean justified;
    private Object styleTag;
    private TextDecor decor = new TextDecor();
    private boolean hidden;
    private boolean deleted;

    /**
     * The entry with id index of chart's legend; layoutEngine is the chart's layout engine the
     * entry is measured with.
     */
    SetValue(PageView chart, Object layoutEngine, int index) {
        this.chart = chart;
        this.layoutEngine = layoutEngine;
        this.index = index;
    }

    PageView getChart() {
        return this.chart;
    }

    Object getLayoutEngine() {
        return this.layoutEngine;
    }

    /**
     * The entry id (its index in the legend's entry list when created).
     */
    int getId() {
        return this.index;
    }

    /**
     * 1 for series entries, 2 for the others; entries are ordered group by group.
     */
    int getGroup() {
        return this.group;
    }

    void setGroup(int group) {
        this.group = group;
    }

    /**
     * The chart element the entry stands for.
     */
    ElementNode2 getNode() {
        return this.node;
    }

    void setNode(ElementNode2 node) {
        this.node = node;
    }

    /**
     * 1 when the entry stands for an element node (getElementNode), otherwise for a series
     * (getSeriesNode).
     */
    int getRangeType() {
        return this.rangeType;
    }

    void setRangeType(int rangeType) {
        this.rangeType = rangeType;
    }

    ElementNode2 getElementNode() {
        return this.node;
    }

    ElementNode2 getSeriesNode() {
        return this.seriesNode;
    }

    void setSeriesNode(ElementNode2 seriesNode) {
        this.seriesNode = seriesNode;
    }

    /**
     * The chart element the entry stands for: the element node for range type 1, else the series
     * (what ChartLayoutBox.hasVisibleData reads); DataPointComparator orders entries by its
     * priority.
     */
    ElementNode2 getEntry() {
        return this.rangeType == 1 ? this.node : this.seriesNode;
    }

    /**
     * The element whose line the key symbol of kind 2 draws.
     */
    ElementNode2 getOwner() {
        return this.owner;
    }

    void setOwner(ElementNode2 owner) {
        this.owner = owner;
    }

    /**
     * The key symbol: 1 the node's marker, 2 the owner's line.
     */
    int getKind() {
        return this.kind;
    }

    void setKind(int kind) {
        this.kind = kind;
    }

    int getIconIndex() {
        return this.iconIndex;
    }

    void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    String getText() {
        return this.label;
    }

    /**
     * The font of the text.
     */
    DrawingFont getFont() {
        return this.geometry;
    }

    void setFont(DrawingFont font) {
        this.geometry = font;
    }

    /**
     * The font the key symbol is sized by (the text font when none is set).
     */
    DrawingFont getFontSpec() {
        return this.fontSpec != null ? this.fontSpec : this.geometry;
    }

    void setFontSpec(DrawingFont fontSpec) {
        this.fontSpec = fontSpec;
    }

    Color2 getColor() {
        return this.parent;
    }

    void setColor(Color2 color) {
        this.parent = color;
    }

    /**
     * True when the text is rich text laid out from its runs (getFill).
     */
    boolean isRich() {
        return this.fill != null;
    }

    /**
     * The runs of rich text, or null for plain text.
     */
    SourceList getFill() {
        return this.fill;
    }

    void setFill(SourceList fill) {
        this.fill = fill;
    }

    /**
     * Whether rich text is justified.
     */
    boolean getPaint() {
        return this.justified;
    }

    void setPaint(boolean justified) {
        this.justified = justified;
    }

    /**
     * The text style the entry was made from (a TextRun when it has one).
     */
    Object getStyleTag() {
        return this.styleTag;
    }

    void setStyleTag(Object styleTag) {
        this.styleTag = styleTag;
    }

    TextDecor getDecor() {
        return this.decor;
    }

    boolean isHidden() {
        return this.hidden;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * True when the user deleted the entry from the legend.
     */
    boolean isDeleted() {
        return this.deleted;
    }

    void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Clears what a layout of the legend set: the entry is shown again.
     */
    void reset() {
        this.hidden = false;
    }
}
