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
}
