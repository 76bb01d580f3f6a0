package app.layout;

import app.font.cff.DrawGroup;
import java.util.ArrayList;

/**
 * A text laid out as a block of lines (the base of AxisLabelLayout and its line layout
 * TextLineLayout2): the text (styleSet) with the scale it is drawn at, the lines
 * (items: TextMeasure lines, each with its width in yOffset, its height in kind, its top in
 * xOffset and its left in width), the horizontal and vertical alignment codes of the text's
 * style (type: 257 left, 1802 center, 259 right, 1821 justify, 1286 center across, 807
 * distributed; formatCode: the same codes vertically), the area the block is laid out in (in
 * device units, pointScale of them per inch) and the block's measured width (extent, the widest
 * line, in points) and height (totalSize, the lines' heights added). A subclass builds the lines
 * (createLines), measures them (measure), places them (layout) and draws them (draw).
 */
abstract class LabelBlock {

    /** Device units per inch of the area sizes: screen pixels. */
    static float pointScale = 96.0F;

    /** The text laid out. */
    final StyleSet styleSet;

    /** The scale the text's font sizes are drawn at. */
    final float scale;

    /** The measuring factors the lines are built with (TextMeasure's metrics: [0] across, [1] along the lines). */
    final double[] ratios;

    /** The lines, top to bottom (TextMeasure). */
    ArrayList items = new ArrayList();

    /** The horizontal alignment code of the text's style; 0 when it has no style. */
    int type;

    /** The vertical alignment code of the text's style; 0 when it has no style. */
    int formatCode;

    /** The style the text's indent is read from; null when the text has none. */
    CellStyle2 settings;

    /** The width and height of the area the block is laid out in, in device units. */
    float areaWidth;
    float areaHeight;

    /** The width of the widest line, in points (measure adds to it). */
    float extent;

    /** The heights of the lines added, in points (measure adds to it). */
    float totalSize;

    /** Set when right-aligned lines are placed at the left edge instead. */
    boolean inverted;

    /** The chart the block belongs to (its axis format decides whether the block fills the area); LabelChart.NONE outside a chart. */
    LabelChart chart = LabelChart.NONE;

    /** Set when the lines did not fit the area and the block was widened to it. */
    boolean overflowed;

    /** The line flags the lines are built with (TextMeasure's flags; flag 0: a break segment ended the line). */
    boolean[] context = new boolean[1];

    /** The space kept between the lines and the area's edge, in device units. */
    float gap;

    /** Whether the lines keep their leading and trailing spaces. */
    boolean hasLeading;
    boolean hasTrailing;

    /**
     * The block of style's text laid out in an area width by height device units (TextShapeFactory
     * passes its text box's width and height), its font sizes drawn at scale size.
     */
    LabelBlock(StyleSet style, float width, float height, float size, double[] bounds) {
        this.styleSet = style;
        this.areaWidth = width;
        this.areaHeight = height;
        this.scale = size;
        this.ratios = bounds;
        CellStyle2 cellStyle = style == null ? null : style.getStyle();
        if (cellStyle != null) {
            this.type = cellStyle.getHorizontalAlignment();
            this.formatCode = cellStyle.getVerticalAlignment();
            this.settings = cellStyle;
        }
    }

    /**
     * Lays the text out: drops the runs no line shows, builds the lines, measures them and places
     * them in the area (the factories run it before handing a block out).
     */
    void init() {
        this.trimRuns(this.styleSet);
        this.createLines(this.ratios);
        this.measure();
        this.layout(this.styleSet);
    }

    /** Places the lines in the area (their left in width and top in xOffset). */
    protected abstract void layout(StyleSet style);

    /** Takes the block's width and height from its lines. */
    protected abstract void measure();

    /** Builds the lines from the text's runs. */
    protected abstract void createLines(double[] bounds);

    /** Drops the runs a line does not show (trailing blanks) before the lines are built. */
    protected abstract void trimRuns(StyleSet style);

    /** Adds the drawing of the lines to group. */
    abstract void draw(DrawGroup group);
}
