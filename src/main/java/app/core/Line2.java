package app.core;

/**
 * A straight line through two packed points (x in the low 32 bits as float bits, y in the high
 * 32 bits, see {@link PackedPoint}). As a line it is unbounded; the segment methods
 * ({@link #containsPoint(long)}, {@link #intersectSegments(Line2, Line2, long[], boolean)}) limit it
 * to the part between the two points. Offsets go along the left normal (-dy, dx), so a positive
 * distance moves a left-to-right line down in y-down page space.
 */
public final class Line2 {
    /** Below this, a cross product of unit directions counts as zero: the lines are parallel. */
    private static final float PARALLEL_EPSILON = 1e-6f;

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public Line2(long start, long end) {
        this(Float.intBitsToFloat((int) start), PackedPoint.getY(start), Float.intBitsToFloat((int) end), PackedPoint.getY(end));
    }

    private Line2(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    private float dx() {
        return this.x2 - this.x1;
    }

    private float dy() {
        return this.y2 - this.y1;
    }

    /** The distance from the start point to the end point. */
    public final float length() {
        return (float) Math.hypot(dx(), dy());
    }

    /**
     * The point at distance along the line from the start point toward the end point (beyond the
     * end point when distance is longer); the start point when the two points coincide.
     */
    public final long pointAt(float distance) {
        float length = length();
        if (length == 0f) {
            return getStartPoint();
        }
        float t = distance / length;
        return PackedPoint.pack(this.x1 + dx() * t, this.y1 + dy() * t);
    }

    public final long getStartPoint() {
        return PackedPoint.pack(this.x1, this.y1);
    }

    public final long getEndPoint() {
        return PackedPoint.pack(this.x2, this.y2);
    }

    /** dy / dx; infinite for a vertical line. */
    public final float getSlope() {
        return dy() / dx();
    }

    public final boolean isVertical() {
        return dx() == 0f;
    }

    /** Angle of the line against the x axis in degrees, -90 to 90. */
    public final float getAngle() {
        return (float) Math.toDegrees(Math.atan(getSlope()));
    }

    /** The parallel line at distance d along the left normal. */
    public final Line2 offset(float d) {
        float len = length();
        if (len == 0f) {
            return this;
        }
        float nx = -dy() / len * d;
        float ny = dx() / len * d;
        return new Line2(this.x1 + nx, this.y1 + ny, this.x2 + nx, this.y2 + ny);
    }

    /** Same as {@link #offset(float)}. */
    public final Line2 scaled(float d) {
        return offset(d);
    }

    /** The line through point at a right angle to this one. */
    public final Line2 perpendicularThrough(long point) {
        float px = Float.intBitsToFloat((int) point);
        float py = PackedPoint.getY(point);
        return new Line2(px, py, px - dy(), py + dx());
    }

    /** Same as {@link #perpendicularThrough(long)}: the normal of this line at point. */
    public final Line2 normalAt(long point) {
        return perpendicularThrough(point);
    }

    /** Same as {@link #projectPoint(long)}: this line moved to start at point. */
    public final Line2 withOffset(long point) {
        return projectPoint(point);
    }

    /** The line through point parallel to this one. */
    public final Line2 projectPoint(long point) {
        float px = Float.intBitsToFloat((int) point);
        float py = PackedPoint.getY(point);
        return new Line2(px, py, px + dx(), py + dy());
    }

    /**
     * Writes to result[0] the point at the signed distance from start along the direction of the
     * line (from its first point towards its second).
     */
    public final void pointAtDistance(long start, float distance, long[] result) {
        float len = length();
        float px = Float.intBitsToFloat((int) start);
        float py = PackedPoint.getY(start);
        if (len == 0f) {
            result[0] = start;
            return;
        }
        result[0] = PackedPoint.pack(px + dx() / len * distance, py + dy() / len * distance);
    }

    /** Same as {@link #pointAtDistance(long, float, long[])}. */
    public final void shiftAlong(long start, float distance, long[] result) {
        pointAtDistance(start, distance, result);
    }

    /** The point at fraction t of the way from the first point to the second. */
    public final long quantize(float t) {
        return PackedPoint.pack(this.x1 + dx() * t, this.y1 + dy() * t);
    }

    /** Whether point lies on the segment between the two points (within a small tolerance). */
    public final boolean containsPoint(long point) {
        float px = Float.intBitsToFloat((int) point);
        float py = PackedPoint.getY(point);
        float len = length();
        float tolerance = 1e-3f * Math.max(1f, len);
        if (len == 0f) {
            return Math.abs(px - this.x1) <= tolerance && Math.abs(py - this.y1) <= tolerance;
        }
        // distance from the line, then the position along it
        float cross = (px - this.x1) * dy() - (py - this.y1) * dx();
        if (Math.abs(cross) / len > tolerance) {
            return false;
        }
        float t = ((px - this.x1) * dx() + (py - this.y1) * dy()) / (len * len);
        return t >= -tolerance / len && t <= 1f + tolerance / len;
    }

    /** Whether the two lines run in the same (or the opposite) direction. */
    public static boolean isParallel(Line2 a, Line2 b) {
        float la = a.length();
        float lb = b.length();
        if (la == 0f || lb == 0f) {
            return true;
        }
        float cross = (a.dx() * b.dy() - a.dy() * b.dx()) / (la * lb);
        return Math.abs(cross) < PARALLEL_EPSILON;
    }

    /**
     * Intersects the two lines as unbounded lines and, unless they are parallel, writes the
     * crossing to result[0]. When bounded is set, the result tells whether the crossing lies on
     * both segments; otherwise whether there is a crossing at all. result[0] is left unchanged for
     * parallel lines.
     */
    public static boolean intersectSegments(Line2 a, Line2 b, long[] result, boolean bounded) {
        float denominator = a.dx() * b.dy() - a.dy() * b.dx();
        if (isParallel(a, b) || denominator == 0f) {
            return false;
        }
        float ex = b.x1 - a.x1;
        float ey = b.y1 - a.y1;
        float t = (ex * b.dy() - ey * b.dx()) / denominator;
        float u = (ex * a.dy() - ey * a.dx()) / denominator;
        result[0] = PackedPoint.pack(a.x1 + a.dx() * t, a.y1 + a.dy() * t);
        return !bounded || (t >= 0f && t <= 1f && u >= 0f && u <= 1f);
    }

    /** The crossing of the two unbounded lines into result[0]; false (result unchanged) when parallel. */
    public static boolean intersect(Line2 a, Line2 b, long[] result) {
        return intersectSegments(a, b, result, false);
    }

    /** Same as {@link #intersect(Line2, Line2, long[])}. */
    public static boolean intersectInto(Line2 a, Line2 b, long[] result) {
        return intersectSegments(a, b, result, false);
    }

    /** Same as {@link #intersect(Line2, Line2, long[])}. */
    public static boolean intersectLines(Line2 a, Line2 b, long[] result) {
        return intersectSegments(a, b, result, false);
    }

    /** Same as {@link #intersectSegments(Line2, Line2, long[], boolean)}. */
    public static boolean intersectLines(Line2 a, Line2 b, long[] result, boolean bounded) {
        return intersectSegments(a, b, result, bounded);
    }

    /** Same as {@link #intersectSegments(Line2, Line2, long[], boolean)}. */
    public static boolean intersectInto(Line2 a, Line2 b, long[] result, boolean bounded) {
        return intersectSegments(a, b, result, bounded);
    }

    /** Whether the two segments cross. */
    public static boolean areOverlapping(Line2 a, Line2 b) {
        return intersectSegments(a, b, new long[1], true);
    }

    /** Same as {@link #areOverlapping(Line2, Line2)}. */
    public static boolean overlaps(Line2 a, Line2 b) {
        return areOverlapping(a, b);
    }
}
