package app.core;

/**
 * A polyline node of a figure: straight lines through its packed points in order. Its start
 * ({@link #getPosition()}) is the first point and its end ({@link #getLength()}) the last.
 */
public final class LineSegment extends TreeNode6 {

    private final LongList points;

    public LineSegment() {
        this.points = new LongList();
    }

    /**
     * A polyline through the given points; when copy is false the array itself becomes the
     * storage of the point list.
     */
    public LineSegment(long[] points, boolean copy) {
        this.points = new LongList(points, copy);
    }

    /** A polyline through the given points, copied. */
    public LineSegment(long[] points) {
        this(points, true);
    }

    /** A single line from start to end. */
    public LineSegment(long start, long end) {
        this.points = new LongList();
        this.points.add(start);
        this.points.add(end);
    }

    /** A polyline through points given as x, y pairs. */
    public LineSegment(float[] coordinates) {
        this.points = new LongList(coordinates.length / 2);
        for (int i = 0; i + 1 < coordinates.length; i += 2) {
            this.points.add(PackedPoint.pack(coordinates[i], coordinates[i + 1]));
        }
    }

    /** The live list of points. */
    public final LongList getPoints() {
        return points;
    }

    /** Same as {@link #getPoints()}. */
    public final LongList getVertices() {
        return points;
    }

    /** The x of the first point. */
    public final float getX1() {
        return Float.intBitsToFloat((int) points.get(0));
    }

    /** The y of the first point. */
    public final float getY1() {
        return PackedPoint.getY(points.get(0));
    }

    /** The x of the last point. */
    public final float getX2() {
        return Float.intBitsToFloat((int) points.get(points.size() - 1));
    }

    /** The y of the last point. */
    public final float getY2() {
        return PackedPoint.getY(points.get(points.size() - 1));
    }

    /** Same as {@link #getPoints()}. */
    public final LongList getValues() {
        return points;
    }

    /** Same as {@link #getPoints()}. */
    public final LongList getBuffer() {
        return points;
    }

    @Override
    public TreeNode6 copy() {
        return new LineSegment(points.toArray(), false);
    }

    /** Reverses the order of the points. */
    @Override
    public void reset() {
        points.reverse();
    }

    /** The last point. */
    @Override
    public long getLength() {
        return points.get(points.size() - 1);
    }

    /** The first point. */
    @Override
    public long getPosition() {
        return points.get(0);
    }

    /** Same as {@link #applyTransform(FloatMatrix)}: maps every point through the matrix. */
    public final void transform(FloatMatrix matrix) {
        applyTransform(matrix);
    }

    @Override
    public void applyTransform(FloatMatrix matrix) {
        for (int i = 0; i < points.size(); i++) {
            points.set(i, matrix.mapPackedPoint(points.get(i)));
        }
    }

    @Override
    public boolean accept(ValueChecker visitor) {
        return visitor.checkSegment(this);
    }

    /** True for the same node or a polyline through the same points. */
    @Override
    public boolean isAdjacentTo(TreeNode6 segment) {
        if (segment == this) {
            return true;
        }
        if (!(segment instanceof LineSegment)) {
            return false;
        }
        LongList other = ((LineSegment) segment).points;
        if (other.size() != points.size()) {
            return false;
        }
        for (int i = 0; i < points.size(); i++) {
            if (!FixedMath.pointsEqual(points.get(i), other.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** True when one of the points equals point. */
    public final boolean containsPoint(long point) {
        for (int i = 0; i < points.size(); i++) {
            if (FixedMath.pointsEqual(points.get(i), point)) {
                return true;
            }
        }
        return false;
    }

    /** Drops every point equal to the point before it, so no edge has zero length. */
    public final void finish() {
        for (int i = points.size() - 1; i > 0; i--) {
            if (FixedMath.pointsEqual(points.get(i), points.get(i - 1))) {
                points.removeAt(i);
            }
        }
    }

    /** Same as {@link #finish()}: the piece is complete. */
    public final void close() {
        finish();
    }

    /**
     * Puts the outline in its plain form: no repeated points and no closing point equal to the
     * first one (the outline is closed implicitly).
     */
    public final void normalize() {
        finish();
        if (points.size() > 1 && FixedMath.pointsEqual(points.get(points.size() - 1), points.get(0))) {
            points.removeAt(points.size() - 1);
        }
    }
}
