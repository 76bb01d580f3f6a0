package app.layout;

import app.core.Color2;

/**
 * The line format of a sheet view's root view (WorkbookView.getView): its colour (the tool pane's
 * entry 40 when the view is made), mode and line properties, drawn in grey when the view is shown
 * in black and white. It has no effects of its own.
 */
class CssIdentCheck extends MotionBody {

    private final ImageChartBuilder owner;

    private final StyleSettings style = new StyleSettings();

    /** Starts in mode 1 (automatic) with no colour. */
    CssIdentCheck(ImageChartBuilder owner) {
        this.owner = owner;
        this.mode = 1;
        this.grid = Color2.TRANSPARENT;
    }

    ImageChartBuilder getOwner() {
        return this.owner;
    }

    @Override
    public XmlElementWriter getStyleProps() {
        return this.style;
    }

    /** A root view's line has no effects. */
    @Override
    public LayoutHost getGraphics() {
        return this.graphics;
    }

    @Override
    void applyMode() {
        if (this.isActive() && (this.getMode() == 1 || this.getMode() == 2)) {
            this.setColor(LayoutUtils.toGrayscale(this.getColor()));
        }
    }

    /** Whether the line is drawn: enabled and with a mode other than none. */
    boolean isVisible() {
        return this.isActive();
    }

    /** The same test under the names the line drawers use (ShapeDraw, the legend box border). */
    boolean hasLine() {
        return this.isActive();
    }

    boolean hasOutline() {
        return this.isActive();
    }

    boolean isDrawn() {
        return this.isActive();
    }

    /** The line width in points (the line properties' scale). */
    double getWidth() {
        return this.style.getScale();
    }

    /** The dash type of the line (the line properties' precision: 0 solid ...). */
    int getDashStyle() {
        return this.style.getPrecision();
    }

    /** Whether other draws the same line: mode, colour, width and dash type. */
    boolean sameAs(CssIdentCheck other) {
        return other != null && this.getMode() == other.getMode() && this.getColor().equals(other.getColor())
                && this.style.getScale() == other.style.getScale() && this.style.getPrecision() == other.style.getPrecision();
    }
}
