package app.layout2;

/**
 * Base of a drawing canvas (the wpc:wpc element of a Word drawing canvas): a shape element that
 * holds other shapes. Its body is the canvas outline, kept as a stroke style.
 */
abstract class CanvasBase extends ShapeElement {

    /** The outline of the canvas, or null when it has none. */
    public abstract StrokeStyle getBody();

    /** Sets the outline of the canvas. */
    public abstract void setBody(StrokeStyle stroke);
}
