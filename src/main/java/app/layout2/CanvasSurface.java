/*
 * A canvas shape holding a ChartProperties style, a StrokeStyle body, a LayoutBox3 settings object
 * and an integer type, each read and written through plain getter and setter pairs. Copies come
 * from clone through cloneShape, and cloneDeep ignores both of its arguments.
 */
package app.layout2;

final class CanvasSurface extends CanvasBase implements CanvasStateHolder, Cloneable {
    private ChartProperties brush;
    private StrokeStyle stroke;
    /** The background fill of the canvas. */
    private LayoutBox3 fill;
    private int canvasType;

    @Override
    protected final Object cloneShape() {
        // Wraps the checked CloneNotSupportedException in an unchecked IllegalStateException so
        // callers need not declare it.
        try {
            return this.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public final StrokeStyle getBody() {
        return stroke;
    }

    @Override
    final ShapeElement cloneDeep(boolean flag, PairVisitor options) {
        return (ShapeElement) cloneShape();
    }

    @Override
    public final ChartProperties getStyle() {
        return brush;
    }

    @Override
    public final void setBody(StrokeStyle stroke) {
        this.stroke = stroke;
    }

    @Override
    public final LayoutBox3 getSettings() {
        return fill;
    }

    @Override
    public final void setSettings(LayoutBox3 fill) {
        this.fill = fill;
    }

    @Override
    final int getObjectType() {
        return canvasType;
    }

    @Override
    public final void setStyle(ChartProperties brush) {
        this.brush = brush;
    }

    CanvasSurface(int canvasType) {
        // Only types 5 and 10 are accepted, and the field is set nowhere else, so getObjectType
        // returns one of these two; new CanvasSurface(7) throws IllegalArgumentException.
        if (canvasType == 5 || canvasType == 10) {
            this.canvasType = canvasType;
        } else {
            throw new IllegalArgumentException("Unexpected canvas type");
        }
    }
}
