package app.layout2;

import app.core.Rectangle;

/**
 * The drawing of one shape (or group): the shape is rendered once into the canvas, which is then
 * moved so that the drawn area starts at the origin. The base matrix is that drawn area.
 */
final class ShapeDrawing extends PageDrawer {
    private final ShapeBase shape;

    ShapeDrawing(ShapeBase shape) {
        this.shape = shape;
        this.setContext(shape.getDocument());
        this.setCanvas(DmlShapeRenderer.render(new ShapeWrapper(shape)));
        this.setTransform(this.getMatrix());
    }

    final ShapeBase getShape() {
        return this.shape;
    }

    /**
     * How far the drawn area (shadows, glow, thick outlines) reaches past the shape's own box, as
     * left, top, right and bottom in points; a side that stays inside the box is 0.
     */
    final double[] getEffectExtent() {
        Rectangle drawn = this.getMatrix();
        return new double[] {
                Math.max(0.0, -drawn.getMinX()),
                Math.max(0.0, -drawn.getMinY()),
                Math.max(0.0, drawn.getMaxX() - this.shape.getWidth()),
                Math.max(0.0, drawn.getMaxY() - this.shape.getHeight())};
    }
}
