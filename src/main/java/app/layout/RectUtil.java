package app.layout;

/**
 * Rectangle helpers of the shape renderers.
 */
final class RectUtil {

    private RectUtil() {
    }

    /**
     * The same area as rect with a width and height of 0 or more: a negative width moves the left
     * edge to the right edge, a negative height the top edge to the bottom edge.
     */
    static Rect3 normalize(Rect3 rect) {
        float x = rect.getX();
        float y = rect.getY();
        float w = rect.getWidth();
        float h = rect.getHeight();
        if (w < 0) {
            x += w;
            w = -w;
        }
        if (h < 0) {
            y += h;
            h = -h;
        }
        return new Rect3(x, y, w, h);
    }
}
