package app.layout;

/**
 * Geometry helpers of the shape renderers.
 */
final class ShapeFactory {

    /** The font of a drawing object's label until one is set (BorderStyle2.getStrokeStyle): the default chart font. */
    static final DrawingFont DEFAULT_STROKE_STYLE = GroupUtil.create(null);

    private ShapeFactory() {
    }

    /**
     * The smallest upright rectangle around rect turned by degrees (clockwise) about its centre:
     * rect itself (a copy) for 0 and 180, the rectangle with width and height swapped about the
     * same centre for 90 and 270.
     */
    static Rect3 rotateBounds(Rect3 rect, int degrees) {
        double a = Math.toRadians(degrees);
        double cos = Math.abs(Math.cos(a));
        double sin = Math.abs(Math.sin(a));
        float w = (float) (rect.getWidth() * cos + rect.getHeight() * sin);
        float h = (float) (rect.getWidth() * sin + rect.getHeight() * cos);
        float cx = rect.getX() + rect.getWidth() / 2.0F;
        float cy = rect.getY() + rect.getHeight() / 2.0F;
        return new Rect3(cx - w / 2.0F, cy - h / 2.0F, w, h);
    }

    /**
     * The bounds of a turned shape that a fill renderer draws: rect turned by degrees about its
     * centre (rotateBounds), grown on every side by the outline the renderer strokes around filled
     * shapes at the given zoom (its stroke width times zoom, halved; nothing without a renderer).
     */
    static Rect3 rotateRenderedBounds(Rect3 rect, Renderer renderer, int zoom, int degrees) {
        Rect3 bounds = rotateBounds(rect, degrees);
        if (renderer != null && renderer.getStrokeWidth() > 0) {
            float grow = renderer.getStrokeWidth() * Math.max(1, zoom) / 2.0F;
            bounds = new Rect3(bounds.getX() - grow, bounds.getY() - grow, bounds.getWidth() + 2 * grow,
                    bounds.getHeight() + 2 * grow);
        }
        return bounds;
    }

    /**
     * The smallest upright rectangle around rect turned by angle degrees (clockwise) about its
     * centre, as rotateBounds for an angle that need not be whole.
     */
    static Rect3 rotate(Rect3 rect, float angle) {
        double a = Math.toRadians(angle);
        double cos = Math.abs(Math.cos(a));
        double sin = Math.abs(Math.sin(a));
        float w = (float) (rect.getWidth() * cos + rect.getHeight() * sin);
        float h = (float) (rect.getWidth() * sin + rect.getHeight() * cos);
        float cx = rect.getX() + rect.getWidth() / 2.0F;
        float cy = rect.getY() + rect.getHeight() / 2.0F;
        return new Rect3(cx - w / 2.0F, cy - h / 2.0F, w, h);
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
