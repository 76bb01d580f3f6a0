package app.layout;

/**
 * Widens a rectangle to take in a coordinate or a point. The rectangle is passed in a
 * one-element array and the widened one is stored back in slot 0 (PieSlice's bounding box).
 */
final class BoundsUtil {

    private BoundsUtil() {
    }

    /** Widens box[0] horizontally so that it reaches x. */
    static void includeX(Rect3[] box, float x) {
        Rect3 r = box[0];
        float left = Math.min(r.getLeft(), x);
        float right = Math.max(r.getRight(), x);
        box[0] = new Rect3(left, r.getTop(), right - left, r.getHeight());
    }

    /** Widens box[0] vertically so that it reaches y. */
    static void includeY(Rect3[] box, float y) {
        Rect3 r = box[0];
        float top = Math.min(r.getTop(), y);
        float bottom = Math.max(r.getBottom(), y);
        box[0] = new Rect3(r.getLeft(), top, r.getWidth(), bottom - top);
    }

    /** Widens box[0] so that it holds point. */
    static void includePoint(Rect3[] box, Point point) {
        includeX(box, point.getX());
        includeY(box, point.getY());
    }
}
