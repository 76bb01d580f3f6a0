package app.layout;

import java.util.ArrayList;

/**
 * Builds the outline of a custom shape from its ODF enhanced path (PathRenderer drives it): each
 * subpath is begun with startPath at its start point, with whether it is stroked and filled (the
 * path's S and F commands), drawn with lineTo, curveTo and arcTo, and ended with closePath or by
 * the next startPath. getPaths gives the subpaths built, in order, for the renderer to fill and
 * outline.
 */
class ShapeBuilder4 {

    /** One subpath with its stroke and fill flags. */
    static final class SubPath {

        final Path2 path = new Path2();

        final boolean stroked;

        final boolean filled;

        SubPath(boolean stroked, boolean filled) {
            this.stroked = stroked;
            this.filled = filled;
        }
    }

    private final ArrayList<SubPath> paths = new ArrayList<SubPath>();

    private SubPath current;

    /** Where the pen is: the end of the last segment. */
    private Point last;

    /** The subpaths built so far, in order. */
    ArrayList<SubPath> getPaths() {
        return this.paths;
    }

    /** Begins a subpath at start, stroked and filled as given. */
    void startPath(Point start, boolean stroke, boolean fill) {
        this.current = new SubPath(stroke, fill);
        this.current.path.startFigure();
        this.paths.add(this.current);
        this.last = new Point(start.getX(), start.getY());
    }

    /** A straight line from the pen to p. */
    void lineTo(Point p) {
        Path2 path = path();
        path.addLine(this.last.getX(), this.last.getY(), p.getX(), p.getY());
        this.last = new Point(p.getX(), p.getY());
    }

    /** A cubic Bezier curve from the pen through the control points c1 and c2 to end. */
    void curveTo(Point c1, Point c2, Point end) {
        path().addBezier(this.last.getX(), this.last.getY(), c1.getX(), c1.getY(), c2.getX(), c2.getY(), end.getX(),
                end.getY());
        this.last = new Point(end.getX(), end.getY());
    }

    /**
     * An arc of the ellipse in the box with corner and size, from startAngle over sweepAngle
     * degrees (clockwise on the page), joined to the pen by a line; the pen then stands at end.
     */
    void arcTo(Point corner, Point end, Size size, float startAngle, float sweepAngle) {
        Path2 path = path();
        path.addArc(corner.getX(), corner.getY(), size.getWidth(), size.getHeight(), startAngle, sweepAngle);
        this.last = new Point(end.getX(), end.getY());
    }

    /** Closes the current subpath; the next segment needs a new startPath. */
    void closePath() {
        if (this.current != null) {
            this.current.path.closeFigure();
            this.current = null;
        }
    }

    /** The subpath being drawn; a segment without one begins a stroked and filled subpath at the pen. */
    private Path2 path() {
        if (this.current == null) {
            startPath(this.last != null ? this.last : new Point(0.0F, 0.0F), true, true);
        }
        return this.current.path;
    }

    /** The points of the list (Point items), in order, as an array. */
    static Point[] toPathArray(ArrayList points) {
        Point[] result = new Point[points.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Point) points.get(i);
        }
        return result;
    }
}
