package app.layout;

/**
 * A chart element that is its own fill (the ActorHandle part) and has one line format for its
 * outline (getBorder), used for both the start and the end border (ElementState kind 10). Shapes
 * drawn with a single line (PolylineShape) build on it.
 */
class ShapeBase3 extends ActorHandle {

    /** The outline's line format. */
    private final ChartElement2 border;

    ShapeBase3(ChartModel model) {
        super(model, null);
        this.border = new ChartElement2(model, this);
    }

    ChartElement2 getBorder() {
        return this.border;
    }

    /** The outline's colour; null (the chart's automatic colour) until set. */
    private app.core.Color2 lineColor;

    app.core.Color2 getLineColor() {
        return this.lineColor;
    }

    void setLineColor(app.core.Color2 lineColor) {
        this.lineColor = lineColor;
    }

    /** Sets the outline's width in points (0: no line is drawn). */
    void setLineWidth(double width) {
        this.border.setWeight(width);
    }
}
