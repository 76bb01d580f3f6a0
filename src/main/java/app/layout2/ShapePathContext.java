package app.layout2;

import app.core.PathElement;
import app.core.StrokeStyle;
import app.core.Template;

/**
 * The state a DrawingML path is drawn with: the guide values its formulas read, the scale from
 * path units to the drawing, and the current point that each path segment starts from and moves.
 */
interface ShapePathContext {
    /**
     * The guide values the path's formulas are evaluated against.
     */
    DoubleLookup getFill();

    /**
     * The stroke style of the outline, or null when the outline is not drawn.
     */
    StrokeStyle getTransform();

    double getAngle();

    /**
     * Sets the size of the path's own coordinate space (-1 keeps the drawing's size) and resets
     * the current point.
     */
    void setOffset(double targetWidth, double targetHeight);

    double getScale();

    /**
     * The value of the formula, scaled along the horizontal or vertical axis.
     */
    double measure(FormulaValue value, boolean horizontal);

    /**
     * The packed drawing point of a path point.
     */
    long indexOf(PointPair point);

    /**
     * Sets the current point (packed x and y).
     */
    void setIndex(long value);

    long getIndex();

    boolean isActive();

    /**
     * The fill of a path element with the given color transform.
     */
    Template createShape(ColorTransform colorTransform, PathElement pathElement);
}
