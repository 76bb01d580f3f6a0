package app.layout2;

/**
 * A shape seen by the converters that rebuild it as DrawingML: the shape itself and how it is to
 * be converted.
 */
interface ShapeView {

    /**
     * The shape being converted.
     */
    ShapeBase getShape();

    /**
     * Whether the shape is converted the legacy way (it stays a VML shape).
     */
    boolean isLegacy();

    /**
     * Whether an existing DrawingML brush of the shape must be rewritten.
     */
    boolean needsUpdate();

    /**
     * Whether the shape is a top-level shape.
     */
    default boolean isRoot() {
        return this.getShape().isTopLevel();
    }

    /**
     * Whether the shape stands in a group.
     */
    default boolean isChild() {
        return !this.isRoot();
    }

    /**
     * Whether the shape holds a chart (property 700).
     */
    default boolean isChartShape() {
        Object value = this.getShape().getPropertyValue(700);
        return value instanceof Boolean && (Boolean) value;
    }
}
