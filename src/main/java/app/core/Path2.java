package app.core;

import java.util.ArrayList;

/**
 * A figure of an outline: its nodes (polylines, {@link LineSegment}, and cubic Bezier curves,
 * {@link PackedColor}) in drawing order, each starting where the one before ends, and whether
 * the figure is closed back to its start. A {@link PathSegments} holds the figures of a shape.
 */
public final class Path2 {

    private final ArrayList<TreeNode6> nodes;

    private boolean closed;

    /** The version of the coordinate mapping the figure was recorded under (metafile paths). */
    private long timestamp;

    public Path2() {
        this.nodes = new ArrayList<>();
    }

    public Path2(int capacity) {
        this.nodes = new ArrayList<>(capacity);
    }

    // ---- factories

    /** A closed polyline around the rectangle, clockwise from its top-left corner. */
    public static Path2 fromRect(Rectangle rect) {
        Path2 path = new Path2(1);
        path.nodes.add(new LineSegment(new long[] {
            PackedPoint.pack(rect.getLeft(), rect.getTop()), PackedPoint.pack(rect.getRight(), rect.getTop()),
            PackedPoint.pack(rect.getRight(), rect.getBottom()), PackedPoint.pack(rect.getLeft(), rect.getBottom()),
        }, false));
        path.closed = true;
        return path;
    }

    /** Same as {@link #fromRect(Rectangle)}. */
    public static Path2 fromRectangle(Rectangle rect) {
        return fromRect(rect);
    }

    /** An open figure of one line from start to end. */
    public static Path2 fromPoint(long start, long end) {
        Path2 path = new Path2(1);
        path.nodes.add(new LineSegment(start, end));
        return path;
    }

    /** Appends a node of one line from start to end (what {@link #fromPoint} builds in a new path). */
    public final void addPoint(long start, long end) {
        nodes.add(new LineSegment(start, end));
    }

    /** Same as {@link #fromPoint(long, long)}. */
    public static Path2 fromLine(long start, long end) {
        return fromPoint(start, end);
    }

    /** Same as {@link #fromPoint(long, long)}. */
    public static Path2 line(long start, long end) {
        return fromPoint(start, end);
    }

    /** Same as {@link #fromPoint(long, long)}: the line from start to end. */
    public static Path2 between(long start, long end) {
        return fromPoint(start, end);
    }

    /** Same as {@link #fromPoint(long, long)}. */
    public static Path2 ofSegment(long start, long end) {
        return fromPoint(start, end);
    }

    /**
     * A figure through the points: with curves, a chain of cubic Beziers (the start point, then
     * two control points and an end point a curve; a short tail is dropped), otherwise one
     * polyline.
     */
    public static Path2 fromPoints(long[] points, boolean curves, boolean closed) {
        Path2 path = new Path2();
        if (curves) {
            for (int i = 0; i + 3 < points.length; i += 3) {
                path.nodes.add(new PackedColor(points[i], points[i + 1], points[i + 2], points[i + 3]));
            }
        } else {
            path.nodes.add(new LineSegment(points, true));
        }
        path.closed = closed;
        return path;
    }

    /** Same as {@link #fromPoints(long[], boolean, boolean)}. */
    public static Path2 fromPoints(LongList points, boolean curves, boolean closed) {
        return fromPoints(points.toArray(), curves, closed);
    }

    /** Same as {@link #fromPoints(long[], boolean, boolean)}. */
    public static Path2 create(LongList points, boolean curves, boolean closed) {
        return fromPoints(points.toArray(), curves, closed);
    }

    /** Same as {@link #fromPoints(long[], boolean, boolean)}. */
    public static Path2 fromPath(LongList points, boolean curves, boolean closed) {
        return fromPoints(points.toArray(), curves, closed);
    }

    /** Same as {@link #fromPoints(long[], boolean, boolean)}. */
    public static Path2 fromLongs(long[] points, boolean curves, boolean closed) {
        return fromPoints(points, curves, closed);
    }

    /** An open polyline through the points. */
    public static Path2 fromLongs(long[] points) {
        return fromPoints(points, false, false);
    }

    // ---- nodes

    /** The live list of nodes. */
    public final ArrayList<TreeNode6> getNodes() {
        return nodes;
    }

    /** Same as {@link #getNodes()}. */
    public final ArrayList<TreeNode6> getSegments() {
        return nodes;
    }

    /** Same as {@link #getNodes()}. */
    public final ArrayList<TreeNode6> getLines() {
        return nodes;
    }

    /** Same as {@link #getNodes()}. */
    public final ArrayList<TreeNode6> getElements() {
        return nodes;
    }

    /** Same as {@link #getNodes()}. */
    public final ArrayList<TreeNode6> getSubpaths() {
        return nodes;
    }

    /** Same as {@link #getNodes()}. */
    public final ArrayList<TreeNode6> getItems() {
        return nodes;
    }

    /** Same as {@link #getNodes()}. */
    public final ArrayList<TreeNode6> getCurves() {
        return nodes;
    }

    /** Same as {@link #getNodes()}. */
    public final ArrayList<TreeNode6> getPoints() {
        return nodes;
    }

    /** Same as {@link #getNodes()}. */
    public final ArrayList<TreeNode6> points() {
        return nodes;
    }

    /** The number of nodes. */
    public final int size() {
        return nodes.size();
    }

    /** Same as {@link #size()}. */
    public final int nodeCount() {
        return nodes.size();
    }

    /** Same as {@link #size()}. */
    public final int getSegmentCount() {
        return nodes.size();
    }

    /** The end of the last node. */
    public final long getEndPoint() {
        return nodes.get(nodes.size() - 1).getLength();
    }

    /** Same as {@link #getEndPoint()}. */
    public final long getLastPoint() {
        return getEndPoint();
    }

    /** Same as {@link #fromRect(Rectangle)}: a closed path around the rectangle. */
    public static Path2 rectangle(Rectangle rect) {
        return fromRect(rect);
    }

    /** Same as {@link #addLine(long, long)}. */
    public final void add(long start, long end) {
        addLine(start, end);
    }

    /** Same as {@link #addLine(long, long)}. */
    public final void lineTo(long start, long end) {
        addLine(start, end);
    }

    /** Same as {@link #setClosed(boolean)}. */
    public final void close(boolean closed) {
        setClosed(closed);
    }

    /** Appends the arc as cubic Bezier curves. */
    public final void add(ArcPath arc) {
        QuadTable curves = arc.toPath();
        for (int i = 0; i < curves.length(); i++) {
            nodes.add(new PackedColor(curves, i));
        }
    }

    /** Appends the arc as cubic Bezier curves; same as {@link #add(ArcPath)}. */
    public final void setArc(ArcPath arc) {
        add(arc);
    }

    /** Same as {@link #add(ArcPath)}. */
    public final void addArc(ArcPath arc) {
        add(arc);
    }

    /** Same as {@link #add(ArcPath)}. */
    public final void addSegment(ArcPath arc) {
        add(arc);
    }

    /**
     * Appends a line from start to end; when the last node is a polyline ending at start, end is
     * added to it instead.
     */
    public final void addLine(long start, long end) {
        if (!nodes.isEmpty() && nodes.get(nodes.size() - 1) instanceof LineSegment) {
            LineSegment last = (LineSegment) nodes.get(nodes.size() - 1);
            if (last.getPoints().size() > 0 && FixedMath.pointsEqual(last.getLength(), start)) {
                last.getPoints().add(end);
                return;
            }
        }
        nodes.add(new LineSegment(start, end));
    }

    /** Appends a polyline through the points (see {@link LineSegment#LineSegment(long[], boolean)}). */
    public final void addSegment(long[] points, boolean copy) {
        nodes.add(new LineSegment(points, copy));
    }

    /** Same as {@link #addSegment(long[], boolean)}. */
    public final void addPoints(long[] points, boolean copy) {
        addSegment(points, copy);
    }

    /** Appends a cubic Bezier curve given as start, two control points and end. */
    public final void addCurve(long[] points) {
        nodes.add(new PackedColor(points));
    }

    /** Appends copies of the nodes of other. */
    public final void append(Path2 other) {
        for (TreeNode6 node : other.nodes) {
            nodes.add(node.copy());
        }
    }

    /** Same as {@link #append(Path2)}. */
    public final void appendAll(Path2 other) {
        append(other);
    }

    // ---- state

    public final boolean isClosed() {
        return closed;
    }

    /** Same as {@link #isClosed()}. */
    public final boolean isClose() {
        return closed;
    }

    /** The opposite of {@link #isClosed()}. */
    public final boolean isOpen() {
        return !closed;
    }

    /**
     * What the figure is made of: 0 when it has no nodes, 1 for a single open segment (a plain
     * line or curve, which callers may take as that one node), 2 for an open run of several
     * segments, 3 for a closed figure.
     */
    public final int getKind() {
        if (nodes.isEmpty()) {
            return 0;
        }
        if (closed) {
            return 3;
        }
        return nodes.size() == 1 ? 1 : 2;
    }

    public final void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * The version of the coordinate mapping ({@link MapViewport#getTimestamp()}) the figure was
     * recorded under; figures of different versions are kept apart.
     */
    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** A deep copy: every node is copied. */
    public final Path2 copy() {
        Path2 path = new Path2(nodes.size());
        for (TreeNode6 node : nodes) {
            path.nodes.add(node.copy());
        }
        path.closed = closed;
        path.timestamp = timestamp;
        return path;
    }

    /** Same as {@link #copy()}: a figure of its own, to add to another outline. */
    public final Path2 toPath() {
        return copy();
    }

    /** Same as {@link #transform(FloatMatrix)}. */
    public final void transformBy(FloatMatrix matrix) {
        transform(matrix);
    }

    /** Maps every node through the matrix. */
    public final void transform(FloatMatrix matrix) {
        for (TreeNode6 node : nodes) {
            node.applyTransform(matrix);
        }
    }

    /**
     * Walks the figure: checker.checkPath first, which may refuse the nodes by returning false,
     * then each node until one returns false, then checker.verifyPath, whose answer is returned.
     */
    public final boolean applyTo(ValueChecker checker) {
        if (checker.checkPath(this)) {
            for (TreeNode6 node : nodes) {
                if (!node.accept(checker)) {
                    break;
                }
            }
        }
        return checker.verifyPath(this);
    }
}
