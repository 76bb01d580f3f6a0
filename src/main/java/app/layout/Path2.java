package app.layout;

import java.util.Arrays;

/**
 * An outline made of figures, kept as a list of points with one type byte each: 0 starts a
 * figure, 1 ends a line, 3 is one of the three points of a cubic Bezier segment, and the 0x80 bit
 * marks the last point of a closed figure. Lines, arcs and curves added while a figure is open are
 * joined to the previous point by a straight line.
 */
public class Path2 {

    static final byte TYPE_START = 0;

    static final byte TYPE_LINE = 1;

    static final byte TYPE_BEZIER = 3;

    static final byte FLAG_CLOSE = (byte) 0x80;

    private float[] xs = new float[16];

    private float[] ys = new float[16];

    private byte[] types = new byte[16];

    private int count;

    /**
     * True when the next point added begins a new figure.
     */
    private boolean newFigure = true;

    public Path2() {
    }

    /**
     * A path holding the given points and their type bytes; both arrays have the same length.
     */
    public Path2(Point[] points, byte[] pointTypes) {
        for (int i = 0; i < points.length; i++) {
            append(points[i].getX(), points[i].getY(), pointTypes[i]);
        }
        // A path that ends on a closed point takes the next point as a new figure.
        newFigure = count == 0 || (types[count - 1] & FLAG_CLOSE) != 0;
    }

    private void append(float x, float y, byte type) {
        if (count == xs.length) {
            xs = Arrays.copyOf(xs, count * 2);
            ys = Arrays.copyOf(ys, count * 2);
            types = Arrays.copyOf(types, count * 2);
        }
        xs[count] = x;
        ys[count] = y;
        types[count] = type;
        count++;
    }

    /**
     * Moves to (x, y) for a segment that starts there: a new figure starts at the point, while
     * an open figure gets a line to it unless it already ends there.
     */
    private void connectTo(float x, float y) {
        if (newFigure) {
            append(x, y, TYPE_START);
            newFigure = false;
        } else if (xs[count - 1] != x || ys[count - 1] != y) {
            append(x, y, TYPE_LINE);
        }
    }

    public void addLine(float x1, float y1, float x2, float y2) {
        connectTo(x1, y1);
        append(x2, y2, TYPE_LINE);
    }

    public void addLine(Point start, Point end) {
        addLine(start.getX(), start.getY(), end.getX(), end.getY());
    }

    /**
     * Adds a run of joined lines through the points.
     */
    public void addLines(Point[] points) {
        if (points.length == 0) {
            return;
        }
        connectTo(points[0].getX(), points[0].getY());
        for (int i = 1; i < points.length; i++) {
            append(points[i].getX(), points[i].getY(), TYPE_LINE);
        }
    }

    /**
     * Adds a closed figure through the points.
     */
    public void addPolygon(Point[] points) {
        if (points.length == 0) {
            return;
        }
        startFigure();
        addLines(points);
        closeFigure();
    }

    /**
     * Adds a closed figure running clockwise from the top left corner.
     */
    public void addRectangle(Rect3 r) {
        startFigure();
        append(r.getX(), r.getY(), TYPE_START);
        append(r.getX() + r.getWidth(), r.getY(), TYPE_LINE);
        append(r.getX() + r.getWidth(), r.getY() + r.getHeight(), TYPE_LINE);
        append(r.getX(), r.getY() + r.getHeight(), TYPE_LINE);
        newFigure = false;
        closeFigure();
    }

    public void addBezier(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        connectTo(x1, y1);
        append(x2, y2, TYPE_BEZIER);
        append(x3, y3, TYPE_BEZIER);
        append(x4, y4, TYPE_BEZIER);
    }

    public void addBezier(Point p1, Point p2, Point p3, Point p4) {
        addBezier(p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY(), p4.getX(), p4.getY());
    }

    /**
     * Adds part of the outline of the ellipse inside the given box. Angles are in degrees,
     * clockwise from the positive x axis (y grows downwards), and measured as true angles on the
     * ellipse. The arc is drawn as Bezier segments of at most 90 degrees each.
     */
    public void addArc(float x, float y, float width, float height, float startAngle, float sweepAngle) {
        float rx = width / 2f;
        float ry = height / 2f;
        float cx = x + rx;
        float cy = y + ry;
        // More than a full turn draws the full ellipse once.
        double sweep = Math.max(-360.0, Math.min(360.0, sweepAngle));
        int parts = Math.max(1, (int) Math.ceil(Math.abs(sweep) / 90.0 - 1e-9));
        double step = sweep / parts;
        double a0 = Math.toRadians(startAngle);
        double t0 = ellipseParameter(a0, rx, ry);
        connectTo((float) (cx + rx * Math.cos(t0)), (float) (cy + ry * Math.sin(t0)));
        for (int i = 1; i <= parts; i++) {
            double a1 = Math.toRadians(startAngle + step * i);
            double t1 = ellipseParameter(a1, rx, ry);
            // Keep the parameter moving the same way as the sweep.
            while (step > 0 && t1 < t0) {
                t1 += 2 * Math.PI;
            }
            while (step < 0 && t1 > t0) {
                t1 -= 2 * Math.PI;
            }
            double k = 4.0 / 3.0 * Math.tan((t1 - t0) / 4.0);
            double c0 = Math.cos(t0), s0 = Math.sin(t0), c1 = Math.cos(t1), s1 = Math.sin(t1);
            append((float) (cx + rx * (c0 - k * s0)), (float) (cy + ry * (s0 + k * c0)), TYPE_BEZIER);
            append((float) (cx + rx * (c1 + k * s1)), (float) (cy + ry * (s1 - k * c1)), TYPE_BEZIER);
            append((float) (cx + rx * c1), (float) (cy + ry * s1), TYPE_BEZIER);
            t0 = t1;
        }
    }

    public void addArc(Rect3 box, float startAngle, float sweepAngle) {
        addArc(box.getX(), box.getY(), box.getWidth(), box.getHeight(), startAngle, sweepAngle);
    }

    /**
     * The ellipse parameter for a true angle: the point (rx cos t, ry sin t) lies on the ray at
     * that angle.
     */
    private static double ellipseParameter(double angle, float rx, float ry) {
        if (rx == 0f || ry == 0f) {
            return angle;
        }
        double t = Math.atan2(rx * Math.sin(angle), ry * Math.cos(angle));
        // atan2 loses whole turns; put them back so that 360 stays apart from 0.
        return t + 2 * Math.PI * Math.rint((angle - t) / (2 * Math.PI));
    }

    /**
     * Adds the ellipse inside the given box as a closed figure starting at its right end.
     */
    public void addEllipse(float x, float y, float width, float height) {
        startFigure();
        addArc(x, y, width, height, 0f, 360f);
        closeFigure();
    }

    /**
     * Adds a closed pie slice of the ellipse inside the given box: a line from the centre to the
     * start of the arc, the arc, and a line back to the centre. Angles are as for addArc.
     */
    public void addPie(float x, float y, float width, float height, float startAngle, float sweepAngle) {
        startFigure();
        append(x + width / 2f, y + height / 2f, TYPE_START);
        newFigure = false;
        addArc(x, y, width, height, startAngle, sweepAngle);
        closeFigure();
    }

    /**
     * Ends the current figure without closing it; the next point starts a new one.
     */
    public void startFigure() {
        newFigure = true;
    }

    /**
     * Closes the current figure with a line back to its first point; the next point starts a new
     * figure. Nothing happens when no figure is open.
     */
    public void closeFigure() {
        if (!newFigure && count > 0) {
            types[count - 1] |= FLAG_CLOSE;
        }
        newFigure = true;
    }

    /**
     * Closes every figure of the path.
     */
    public void closeAllFigures() {
        for (int i = 1; i <= count; i++) {
            if (i == count || types[i] == TYPE_START) {
                types[i - 1] |= FLAG_CLOSE;
            }
        }
        newFigure = true;
    }

    public int getPointCount() {
        return count;
    }

    /**
     * A copy of the points; changing them leaves the path as it is.
     */
    public Point[] getPoints() {
        Point[] points = new Point[count];
        for (int i = 0; i < count; i++) {
            points[i] = new Point(xs[i], ys[i]);
        }
        return points;
    }

    /**
     * Maps every point of the path through the transform, in place.
     */
    public void transform(Transform m) {
        Point[] points = getPoints();
        m.transformPoints(points);
        for (int i = 0; i < count; i++) {
            xs[i] = points[i].getX();
            ys[i] = points[i].getY();
        }
    }

    /**
     * The axis-aligned box around the path's points after the transform maps them (the points of
     * the path itself are not changed); an empty box at the origin for a path without points.
     */
    public Rect3 getTransformedBounds(Transform m) {
        if (count == 0) {
            return new Rect3(0f, 0f, 0f, 0f);
        }
        Point[] points = getPoints();
        m.transformPoints(points);
        float minX = points[0].getX();
        float minY = points[0].getY();
        float maxX = minX;
        float maxY = minY;
        for (int i = 1; i < points.length; i++) {
            minX = Math.min(minX, points[i].getX());
            minY = Math.min(minY, points[i].getY());
            maxX = Math.max(maxX, points[i].getX());
            maxY = Math.max(maxY, points[i].getY());
        }
        return new Rect3(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * A copy of the type bytes, one for each point.
     */
    public byte[] getTypes() {
        return Arrays.copyOf(types, count);
    }

    /**
     * The path's segments for PathConverter: each figure starts with a move to its first point,
     * a line point gives a line, three Bezier points give one cubic curve, and a point marked as
     * closing its figure is followed by a close. With a transform the points are mapped through it
     * (the path itself is not changed).
     */
    public PathSegmentIterator getSegmentIterator(Transform transform) {
        final Point[] points = getPoints();
        if (transform != null) {
            transform.transformPoints(points);
        }
        final byte[] kinds = getTypes();
        return new PathSegmentIterator() {
            private int index;

            /** Set when the point before index closed its figure and the close is still to come. */
            private boolean closePending;

            public boolean isDone() {
                return !this.closePending && this.index >= points.length;
            }

            public int currentSegment(double[] coords) {
                if (this.closePending) {
                    return SEG_CLOSE;
                }
                int type = kinds[this.index] & 0x07;
                if (type == TYPE_BEZIER && this.index + 2 < points.length) {
                    for (int i = 0; i < 3; i++) {
                        coords[i * 2] = points[this.index + i].getX();
                        coords[i * 2 + 1] = points[this.index + i].getY();
                    }
                    return SEG_CUBICTO;
                }
                coords[0] = points[this.index].getX();
                coords[1] = points[this.index].getY();
                return type == TYPE_START ? SEG_MOVETO : SEG_LINETO;
            }

            public void next() {
                if (this.closePending) {
                    this.closePending = false;
                    return;
                }
                int step = (kinds[this.index] & 0x07) == TYPE_BEZIER && this.index + 2 < points.length ? 3 : 1;
                this.index += step;
                this.closePending = (kinds[this.index - 1] & FLAG_CLOSE) != 0;
            }
        };
    }

    public Path2 copyPath() {
        Path2 copy = new Path2();
        copy.xs = Arrays.copyOf(xs, xs.length);
        copy.ys = Arrays.copyOf(ys, ys.length);
        copy.types = Arrays.copyOf(types, types.length);
        copy.count = count;
        copy.newFigure = newFigure;
        return copy;
    }

    /**
     * Drops every point.
     */
    public void release() {
        count = 0;
        newFigure = true;
    }
}
