package app.layout;

import app.font.cff.CurveSegment;
import app.font.cff.Layer;
import app.font.cff.LineSegment2;

import java.util.ArrayList;

/**
 * The outline of a rounded rectangle, one corner at a time (SVG rect with rx/ry): each corner's
 * path is the quarter ellipse of the corner followed by the straight edge up to the next corner,
 * going clockwise from the top-left. Appending top-left, top-right, bottom-right and bottom-left
 * and closing gives the whole outline. The radii are clamped to half the width and height.
 */
class ShapePathBuilder {

    /** Control point distance of a cubic Bezier quarter ellipse, as a fraction of the radius. */
    private static final float KAPPA = 0.5522848F;

    /** From (left, top + ry) round to (left + rx, top), then along the top edge. */
    ArrayList<Layer> topLeftPath(Rect3 r, Point radius, Point endRadius) {
        float rx = radiusX(r, radius);
        float ry = radiusY(r, endRadius);
        float x = r.getX();
        float y = r.getY();
        return corner(new Point(x, y + ry), new Point(x, y + ry - KAPPA * ry),
                new Point(x + rx - KAPPA * rx, y), new Point(x + rx, y), new Point(r.getRight() - rx, y));
    }

    /** From (right - rx, top) round to (right, top + ry), then down the right edge. */
    ArrayList<Layer> topRightPath(Rect3 r, Point radius, Point endRadius) {
        float rx = radiusX(r, radius);
        float ry = radiusY(r, endRadius);
        float x = r.getRight();
        float y = r.getY();
        return corner(new Point(x - rx, y), new Point(x - rx + KAPPA * rx, y),
                new Point(x, y + ry - KAPPA * ry), new Point(x, y + ry), new Point(x, r.getBottom() - ry));
    }

    /** From (right, bottom - ry) round to (right - rx, bottom), then along the bottom edge. */
    ArrayList<Layer> bottomRightPath(Rect3 r, Point radius, Point endRadius) {
        float rx = radiusX(r, radius);
        float ry = radiusY(r, endRadius);
        float x = r.getRight();
        float y = r.getBottom();
        return corner(new Point(x, y - ry), new Point(x, y - ry + KAPPA * ry),
                new Point(x - rx + KAPPA * rx, y), new Point(x - rx, y), new Point(r.getX() + rx, y));
    }

    /** From (left + rx, bottom) round to (left, bottom - ry), then up the left edge. */
    ArrayList<Layer> bottomLeftPath(Rect3 r, Point radius, Point endRadius) {
        float rx = radiusX(r, radius);
        float ry = radiusY(r, endRadius);
        float x = r.getX();
        float y = r.getBottom();
        return corner(new Point(x + rx, y), new Point(x + rx - KAPPA * rx, y),
                new Point(x, y - ry + KAPPA * ry), new Point(x, y - ry), new Point(x, r.getY() + ry));
    }

    private static float radiusX(Rect3 r, Point radius) {
        return Math.max(0.0F, Math.min(Math.abs(radius.getX()), r.getWidth() / 2.0F));
    }

    private static float radiusY(Rect3 r, Point radius) {
        return Math.max(0.0F, Math.min(Math.abs(radius.getY()), r.getHeight() / 2.0F));
    }

    /** The arc start -> end with its two control points, then the edge from end to edgeEnd. */
    private static ArrayList<Layer> corner(Point start, Point control1, Point control2, Point end, Point edgeEnd) {
        ArrayList<Layer> path = new ArrayList<Layer>();
        path.add(new CurveSegment(start, control1, control2, end));
        path.add(new LineSegment2(new Point[] { new Point(end.getX(), end.getY()), edgeEnd }));
        return path;
    }
}
