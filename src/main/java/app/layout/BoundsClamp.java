/*
 * Grows the first rectangle in the array until it reaches a given point, one axis at a time. Only
 * bounds[0] is read or changed, and clampToBounds runs the horizontal check before the vertical
 * one.
 */
package app.layout;


final class BoundsClamp {
    public static void clampHorizontal(Rect3[] bounds, float center) {
        if (center < bounds[0].getLeft()) {
            bounds[0].setWidth(bounds[0].x() - center);
            // The width is set from the old edges before setLeft moves the edge to center.
            bounds[0].setLeft(center);
        } else if (center > bounds[0].x()) {
            bounds[0].setWidth(center - bounds[0].getLeft());
        }
    }

    public static void clampToBounds(Rect3[] bounds, Point point) {
        clampHorizontal(bounds, point.getX());
        clampVertical(bounds, point.getY());
    }

    public static void clampVertical(Rect3[] bounds, float center) {
        if (center < bounds[0].getTop()) {
            bounds[0].setHeight(bounds[0].y() - center);
            bounds[0].setTop(center);
        } else if (center > bounds[0].y()) {
            bounds[0].setHeight(center - bounds[0].getTop());
        }
    }
}
