package app.layout;

/**
 * Geometry helpers of the shape renderers.
 */
final class ShapeFactory {

    private ShapeFactory() {
    }

    /**
     * rect turned about the centre of bounds by angle degrees (clockwise on screen, y growing
     * downwards): the rectangle keeps its size and its centre moves; a rectangle centred in bounds
     * stays where it is.
     */
    static Rect3 rotate(Rect3 bounds, float angle, Rect3 rect) {
        float cx = bounds.getX() + bounds.getWidth() / 2.0F;
        float cy = bounds.getY() + bounds.getHeight() / 2.0F;
        float dx = rect.getX() + rect.getWidth() / 2.0F - cx;
        float dy = rect.getY() + rect.getHeight() / 2.0F - cy;
        double a = Math.toRadians(angle);
        float nx = (float) (cx + dx * Math.cos(a) - dy * Math.sin(a));
        float ny = (float) (cy + dx * Math.sin(a) + dy * Math.cos(a));
        return new Rect3(nx - rect.getWidth() / 2.0F, ny - rect.getHeight() / 2.0F, rect.getWidth(), rect.getHeight());
    }
}
