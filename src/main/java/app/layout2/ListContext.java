package app.layout2;

import app.core.PathElement;
import app.core.Rectangle;

/**
 * The state a DrawingML shape is drawn with: the shape, the element context it is drawn in, its
 * style references, its bounds and path, the colour transform applied to resolved colours, the
 * scale and the statistics (average, minimum, maximum) of the data it shows.
 * Fills, lines and geometries read it while they build their output; callers that change a
 * value for one call restore it afterwards.
 */
final class ListContext {
    private final Object shape;
    private final ElementContext4 owner;
    private final StyleSet styleSource;
    private Rectangle bounds;
    private PathElement pathElement;
    private ColorTransform colorTransform;
    private Rectangle resolvedGeometry;
    private long anchor;
    private boolean insideCanvas;
    private double scaleX = 1.0;
    private double scaleY = 1.0;
    private double average;
    private double minimum;
    private double maximum;

    ListContext(Object shape, ElementContext4 owner, StyleSet styleSource) {
        this.shape = shape;
        this.owner = owner;
        this.styleSource = styleSource;
    }

    /**
     * The shape being drawn.
     */
    final Object getShape() {
        return this.shape;
    }

    /**
     * The fill a group fill (a:grpFill) stands for: the fill the drawn shape's provider gives,
     * which for a shape with a group fill is the fill of its group; null without one.
     */
    final LayoutBox3 getGroupFill() {
        return this.shape instanceof FormatterProvider ? ((FormatterProvider) this.shape).getFormatter() : null;
    }

    final ElementContext4 getOwner() {
        return this.owner;
    }

    /**
     * The style references (fill, line, effect) of the shape.
     */
    final StyleSet getStyleSource() {
        return this.styleSource;
    }

    /**
     * The theme colours and format scheme of the element context; null without an owner.
     */
    final ColumnSource getTheme() {
        return this.owner == null ? null : this.owner.getColumnSource();
    }

    /**
     * Applied to every colour resolved in this context; may be null.
     */
    final ColorTransform getColorTransform() {
        return this.colorTransform;
    }

    final void setColorTransform(ColorTransform value) {
        this.colorTransform = value;
    }

    final Rectangle getBounds() {
        return this.bounds;
    }

    final void setBounds(Rectangle value) {
        this.bounds = value;
    }

    final PathElement getPathElement() {
        return this.pathElement;
    }

    final void setPathElement(PathElement value) {
        this.pathElement = value;
    }

    /**
     * Bounds of the custom geometry once resolved against the context.
     */
    final Rectangle getResolvedGeometry() {
        return this.resolvedGeometry;
    }

    final void setResolvedGeometry(Rectangle value) {
        this.resolvedGeometry = value;
    }

    /**
     * The packed point (PackedPoint) the shape is scaled and rotated around.
     */
    final long getAnchor() {
        return this.anchor;
    }

    final void setAnchor(long value) {
        this.anchor = value;
    }

    final boolean isInsideCanvas() {
        return this.insideCanvas;
    }

    final void setInsideCanvas(boolean value) {
        this.insideCanvas = value;
    }

    final double getScaleX() {
        return this.scaleX;
    }

    final void setScaleX(double value) {
        this.scaleX = value;
    }

    final double getScaleY() {
        return this.scaleY;
    }

    final void setScaleY(double value) {
        this.scaleY = value;
    }

    final double getAverage() {
        return this.average;
    }

    final void setAverage(double value) {
        this.average = value;
    }

    final double getMinimum() {
        return this.minimum;
    }

    final void setMinimum(double value) {
        this.minimum = value;
    }

    final double getMaximum() {
        return this.maximum;
    }

    final void setMaximum(double value) {
        this.maximum = value;
    }

    /** Same as {@link #getResolvedGeometry()}: the box the drawing is built in. */
    final Rectangle getTransform() {
        return this.resolvedGeometry;
    }

    /** Same as {@link #setResolvedGeometry(Rectangle)}. */
    final void setTransform(Rectangle value) {
        this.resolvedGeometry = value;
    }

    /** The rotation of the shape in degrees; shapes that are not document shapes have none. */
    final double getRotation() {
        return this.shape instanceof ShapeBase ? ((ShapeBase) this.shape).getRotation() : 0.0;
    }
}
