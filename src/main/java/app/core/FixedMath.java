package app.core;

/**
 * Geometry on packed points and sizes (x or width as float bits in the low 32 bits, y or height
 * in the high 32 bits, as {@link FloatPacker#pack(float, float)} lays them out) and on
 * rectangles. Angles are in degrees.
 */
public final class FixedMath {

    /** Largest difference at which two coordinates count as equal in the approximate tests. */
    private static final float EPSILON = 1e-4f;

    private FixedMath() {
    }

    private static float x(long point) {
        return Float.intBitsToFloat((int) point);
    }

    private static float y(long point) {
        return FloatPacker.highFloat(point);
    }

    /** The distance between two packed points. */
    public static float distance(long a, long b) {
        double dx = x(b) - x(a);
        double dy = y(b) - y(a);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** Same as {@link #distance(long, long)}. */
    public static float distanceBetween(long a, long b) {
        return distance(a, b);
    }

    /** Same as {@link #distance(long, long)}. */
    public static float fixedRatio(long a, long b) {
        return distance(a, b);
    }

    /** True when both coordinates are exactly equal. */
    public static boolean pointsEqual(long a, long b) {
        return x(a) == x(b) && y(a) == y(b);
    }

    /** Same as {@link #pointsEqual(long, long)}. */
    public static boolean samePoint(long a, long b) {
        return pointsEqual(a, b);
    }

    /** Same as {@link #pointsEqual(long, long)}. */
    public static boolean sameValue(long a, long b) {
        return pointsEqual(a, b);
    }

    /** Same as {@link #pointsEqual(long, long)}. */
    public static boolean equalPoints(long a, long b) {
        return pointsEqual(a, b);
    }

    /** Same as {@link #pointsEqual(long, long)}. */
    public static boolean isEqual(long a, long b) {
        return pointsEqual(a, b);
    }

    /** True when the two values differ by less than 1e-4. */
    public static boolean approxEqual(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }

    /**
     * True when the packed sizes a and b (width in the low, height in the high 32 bits) agree
     * within tolerance in both dimensions; with rotated, b is compared turned by 90 degrees (its
     * height against a's width).
     */
    public static boolean matchesSize(long a, long b, boolean rotated, double tolerance) {
        float bw = rotated ? y(b) : x(b);
        float bh = rotated ? x(b) : y(b);
        return Math.abs(x(a) - bw) <= tolerance && Math.abs(y(a) - bh) <= tolerance;
    }

    /** Same as {@link #matchesSize(long, long, boolean, double)}. */
    public static boolean withinTolerance(long a, long b, boolean rotated, int tolerance) {
        return matchesSize(a, b, rotated, tolerance);
    }

    /** True when the two points are no further apart than tolerance. */
    public static boolean isNear(long a, long b, float tolerance) {
        return distance(a, b) <= tolerance;
    }

    /** Same as {@link #isNear(long, long, float)}. */
    public static boolean pointsNear(long a, long b, float tolerance) {
        return isNear(a, b, tolerance);
    }

    /** True when the two points coincide within the class tolerance (1e-4). */
    public static boolean pointsNear(long a, long b) {
        return isNear(a, b, EPSILON);
    }

    /** The centre of a rectangle as a packed point. */
    public static long centerOf(Rectangle rect) {
        return FloatPacker.pack(rect.getX() + rect.getWidth() / 2f, rect.getY() + rect.getHeight() / 2f);
    }

    /** Same as {@link #centerOf(Rectangle)}. */
    public static long getCenter(Rectangle rect) {
        return centerOf(rect);
    }

    /** Same as {@link #centerOf(Rectangle)}. */
    public static long center(Rectangle rect) {
        return centerOf(rect);
    }

    /** The sum of two packed points, coordinate by coordinate. */
    public static long add(long a, long b) {
        return FloatPacker.pack(Float.intBitsToFloat((int) a) + Float.intBitsToFloat((int) b),
                FloatPacker.highFloat(a) + FloatPacker.highFloat(b));
    }

    /** Same as {@link #centerOf(Rectangle)}. */
    public static long toPackedCenter(Rectangle rect) {
        return centerOf(rect);
    }

    /** Same as {@link #centerOf(Rectangle)}: the rectangle reduced to its packed centre. */
    public static long packRectangle(Rectangle rect) {
        return centerOf(rect);
    }

    /** True when the rectangle has no area: its width or height is zero or less. */
    public static boolean isDegenerate(Rectangle rect) {
        return rect.getWidth() <= 0f || rect.getHeight() <= 0f;
    }

    /** The point rotated by angle degrees about pivot (clockwise with y pointing down). */
    public static long rotatePoint(long point, long pivot, float angle) {
        double rad = Math.toRadians(angle);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double dx = x(point) - x(pivot);
        double dy = y(point) - y(pivot);
        return FloatPacker.pack((float) (x(pivot) + dx * cos - dy * sin), (float) (y(pivot) + dx * sin + dy * cos));
    }

    /** The bounding box of the rectangle turned by angle degrees about its centre. */
    public static Rectangle rotatedBounds(Rectangle rect, float angle) {
        long pivot = centerOf(rect);
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        long[] corners = {
            FloatPacker.pack(rect.getLeft(), rect.getTop()), FloatPacker.pack(rect.getRight(), rect.getTop()),
            FloatPacker.pack(rect.getRight(), rect.getBottom()), FloatPacker.pack(rect.getLeft(), rect.getBottom()),
        };
        for (long corner : corners) {
            long p = rotatePoint(corner, pivot, angle);
            minX = Math.min(minX, x(p));
            minY = Math.min(minY, y(p));
            maxX = Math.max(maxX, x(p));
            maxY = Math.max(maxY, y(p));
        }
        return new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }

    /** Same as {@link #rotatedBounds(Rectangle, float)}. */
    public static Rectangle rotateBounds(Rectangle rect, float angle) {
        return rotatedBounds(rect, angle);
    }

    /** Same as {@link #rotatedBounds(Rectangle, float)}. */
    public static Rectangle rotate(Rectangle rect, float angle) {
        return rotatedBounds(rect, angle);
    }

    /** The size of the bounding box of a box of the given packed size turned by angle degrees. */
    public static long rotate(long size, float angle) {
        Rectangle r = rotatedBounds(new Rectangle(0f, 0f, x(size), y(size)), angle);
        return FloatPacker.pack(r.getWidth(), r.getHeight());
    }

    /** The length of the control polygon of a cubic Bezier curve, an upper bound of its length. */
    public static double cubicScalar(long p0, long p1, long p2, long p3) {
        return (double) distance(p0, p1) + distance(p1, p2) + distance(p2, p3);
    }

    /** The point at parameter t of the cubic Bezier curve p0 p1 p2 p3. */
    public static long interpolateCubicPacked(long p0, long p1, long p2, long p3, float t) {
        double u = 1.0 - t;
        double a = u * u * u;
        double b = 3 * u * u * t;
        double c = 3 * u * t * t;
        double d = (double) t * t * t;
        return FloatPacker.pack((float) (a * x(p0) + b * x(p1) + c * x(p2) + d * x(p3)),
                (float) (a * y(p0) + b * y(p1) + c * y(p2) + d * y(p3)));
    }

    /**
     * The curvature of the cubic Bezier curve p0 p1 p2 p3 at parameter t: how fast its direction
     * turns per unit of length; 0 where it runs straight.
     */
    public static double interpolateCubic(long p0, long p1, long p2, long p3, float t) {
        double u = 1.0 - t;
        double dx = 3 * (u * u * (x(p1) - x(p0)) + 2 * u * t * (x(p2) - x(p1)) + t * t * (x(p3) - x(p2)));
        double dy = 3 * (u * u * (y(p1) - y(p0)) + 2 * u * t * (y(p2) - y(p1)) + t * t * (y(p3) - y(p2)));
        double ddx = 6 * (u * (x(p2) - 2 * x(p1) + x(p0)) + t * (x(p3) - 2 * x(p2) + x(p1)));
        double ddy = 6 * (u * (y(p2) - 2 * y(p1) + y(p0)) + t * (y(p3) - 2 * y(p2) + y(p1)));
        double speed = Math.sqrt(dx * dx + dy * dy);
        if (speed == 0.0) {
            return 0.0;
        }
        return Math.abs(dx * ddy - dy * ddx) / (speed * speed * speed);
    }

    /** Same as {@link #centerOf(Rectangle)}: the pivot rectangles are turned about. */
    public static long pivotOf(Rectangle rect) {
        return centerOf(rect);
    }

    /** The corners of a rectangle: top-left, top-right, bottom-right, bottom-left. */
    public static long[] corners(Rectangle rect) {
        return new long[] {
            FloatPacker.pack(rect.getLeft(), rect.getTop()), FloatPacker.pack(rect.getRight(), rect.getTop()),
            FloatPacker.pack(rect.getRight(), rect.getBottom()), FloatPacker.pack(rect.getLeft(), rect.getBottom()),
        };
    }

    /** Same as {@link #corners(Rectangle)}. */
    public static long[] getCorners(Rectangle rect) {
        return corners(rect);
    }

    /** The smallest rectangle holding every point; empty for no points. */
    public static Rectangle boundingBox(long[] points) {
        if (points.length == 0) {
            return Rectangle.EMPTY;
        }
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (long p : points) {
            minX = Math.min(minX, x(p));
            minY = Math.min(minY, y(p));
            maxX = Math.max(maxX, x(p));
            maxY = Math.max(maxY, y(p));
        }
        return new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Whether the polygon through the points runs counter-clockwise in the x-y plane (positive
     * shoelace area, y up); false for clockwise or degenerate polygons. z is not used.
     */
    public static boolean checkOrder(Point3[] points) {
        double area = 0.0;
        for (int i = 0; i < points.length; i++) {
            Point3 a = points[i];
            Point3 b = points[(i + 1) % points.length];
            area += a.getX() * b.getY() - b.getX() * a.getY();
        }
        return area > 0.0;
    }

    /**
     * Whether the packed points run one way: their x coordinates never both rise and fall, and
     * neither do their y coordinates (each is non-decreasing or non-increasing along the array).
     */
    public static boolean isMonotonic(long[] points) {
        int xDirection = 0;
        int yDirection = 0;
        for (int i = 1; i < points.length; i++) {
            int dx = Float.compare(x(points[i]), x(points[i - 1]));
            int dy = Float.compare(y(points[i]), y(points[i - 1]));
            if (dx != 0) {
                if (xDirection != 0 && dx != xDirection) {
                    return false;
                }
                xDirection = dx;
            }
            if (dy != 0) {
                if (yDirection != 0 && dy != yDirection) {
                    return false;
                }
                yDirection = dy;
            }
        }
        return true;
    }

    /** The point moved right by the width of a packed size (its low half): a run's end from its start. */
    public static long offsetX(long point, long size) {
        return FloatPacker.pack(x(point) + x(size), y(point));
    }

    /** The point distance along the line from a toward b (beyond b when distance is longer). */
    public static long interpolate(long a, long b, float distance) {
        float length = distance(a, b);
        if (length == 0f) {
            return a;
        }
        float t = distance / length;
        return FloatPacker.pack(x(a) + (x(b) - x(a)) * t, y(a) + (y(b) - y(a)) * t);
    }

    /**
     * point, or when it lies farther than radius from center, the point on the circle around
     * center in its direction.
     */
    public static long clampToCircle(long center, float radius, long point) {
        float d = distance(center, point);
        if (d <= radius || d == 0f) {
            return point;
        }
        float t = radius / d;
        return FloatPacker.pack(x(center) + (x(point) - x(center)) * t, y(center) + (y(point) - y(center)) * t);
    }

    /** True when the packed point lies inside or on the edge of the rectangle. */
    public static boolean contains(Rectangle rect, long point) {
        return rect.containsPoint(point);
    }

    /**
     * True when the polygon runs clockwise on screen (y pointing down): its signed area by the
     * shoelace formula is positive. Fewer than three points are never clockwise.
     */
    public static boolean isClockwise(long[] points) {
        if (points.length < 3) {
            return false;
        }
        double area = 0;
        for (int i = 0; i < points.length; i++) {
            long a = points[i];
            long b = points[(i + 1) % points.length];
            area += (double) x(a) * y(b) - (double) x(b) * y(a);
        }
        return area > 0;
    }

    /** True when the dash pattern has at least one entry, that is, the line is not solid. */
    public static boolean hasDashes(float[] dashes) {
        return dashes != null && dashes.length > 0;
    }

    /** True for a solid line: no dash pattern. */
    public static boolean isSolid(float[] dashes) {
        return !hasDashes(dashes);
    }

    /** The rectangle grown by amount on every side. */
    public static Rectangle expandRect(Rectangle rect, float amount) {
        return new Rectangle(rect.getX() - amount, rect.getY() - amount, rect.getWidth() + 2 * amount, rect.getHeight() + 2 * amount);
    }

    /** True when b lies within maxDistance of a. */
    public static boolean isBetween(long a, long b, float maxDistance) {
        return distance(a, b) <= maxDistance;
    }

    /** Same as {@link #corners(Rectangle)}: the rectangle as a closed polygon of four corners. */
    public static long[] fromRectangle(Rectangle rect) {
        return corners(rect);
    }

    /** Same as {@link MathUtil#toBounds(Rectangle)}. */
    public static Rectangle toBounds(Rectangle rect) {
        return MathUtil.toBounds(rect);
    }

    /** Same as {@link #rotatedBounds(Rectangle, float)}: the box of the rectangle turned by angle degrees. */
    public static Rectangle scale(Rectangle rect, float angle) {
        return rotatedBounds(rect, angle);
    }

    /** Same as {@link #rotatedBounds(Rectangle, float)}, turning by the angle difference delta. */
    public static Rectangle offsetRect(Rectangle rect, float delta) {
        return rotatedBounds(rect, delta);
    }

    /**
     * The corners of the rectangle turned by angle degrees about its centre: top-left, top-right,
     * bottom-right, bottom-left before the turn.
     */
    public static long[] rectCorners(Rectangle rect, float angle) {
        long pivot = centerOf(rect);
        long[] result = corners(rect);
        for (int i = 0; i < result.length; i++) {
            result[i] = rotatePoint(result[i], pivot, angle);
        }
        return result;
    }

    /** Whether the point lies inside the closed polygon (even-odd rule). */
    public static boolean isPointInside(Point3 point, java.util.List<Point3> polygon) {
        double px = point.getX();
        double py = point.getY();
        boolean inside = false;
        int n = polygon.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            Point3 a = polygon.get(i);
            Point3 b = polygon.get(j);
            if ((a.getY() > py) != (b.getY() > py)
                    && px < (b.getX() - a.getX()) * (py - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Whether the value is a finite number (not NaN, not infinite). */
    public static boolean isValid(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    /**
     * The point at the fractions fx of the width and fy of the height inside the rectangle,
     * measured from its top-left corner; (0.5, 0.5) is the centre.
     */
    public static long offsetFromRect(float fx, float fy, Rectangle rect) {
        return FloatPacker.pack(rect.getLeft() + fx * rect.getWidth(), rect.getTop() + fy * rect.getHeight());
    }

    /**
     * Where the segment from a to b crosses the ray that starts at origin and passes through
     * through; 0 (the packed origin) when it does not.
     */
    public static long intersectLine(long a, long b, long origin, long through) {
        double ox = Float.intBitsToFloat((int) origin);
        double oy = PackedPoint.getY(origin);
        double dx = Float.intBitsToFloat((int) through) - ox;
        double dy = PackedPoint.getY(through) - oy;
        double ax = Float.intBitsToFloat((int) a);
        double ay = PackedPoint.getY(a);
        double ex = Float.intBitsToFloat((int) b) - ax;
        double ey = PackedPoint.getY(b) - ay;
        double denominator = dx * ey - dy * ex;
        if (denominator == 0) {
            return 0L;
        }
        // origin + s * d = a + u * e, solved for s (along the ray) and u (along the segment).
        double s = ((ax - ox) * ey - (ay - oy) * ex) / denominator;
        double u = ((ax - ox) * dy - (ay - oy) * dx) / denominator;
        if (s < 0 || u < 0 || u > 1) {
            return 0L;
        }
        return PackedPoint.pack((float) (ox + s * dx), (float) (oy + s * dy));
    }

    /**
     * The points where the cubic Bezier p0..p3 crosses the ray from origin through through: the
     * curve's signed distance to the line is sampled and each sign change refined by bisection.
     */
    public static LongList intersectCurve(long p0, long p1, long p2, long p3, long origin, long through) {
        LongList hits = new LongList(3);
        double ox = Float.intBitsToFloat((int) origin);
        double oy = PackedPoint.getY(origin);
        double dx = Float.intBitsToFloat((int) through) - ox;
        double dy = PackedPoint.getY(through) - oy;
        if (dx == 0 && dy == 0) {
            return hits;
        }
        final int steps = 64;
        double previousT = 0;
        double previous = sideOf(p0, p1, p2, p3, 0, ox, oy, dx, dy);
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            double value = sideOf(p0, p1, p2, p3, t, ox, oy, dx, dy);
            if (previous == 0 || previous * value < 0) {
                double lo = previousT;
                double hi = t;
                double loValue = previous;
                for (int k = 0; k < 40 && previous != 0; k++) {
                    double mid = (lo + hi) / 2;
                    double midValue = sideOf(p0, p1, p2, p3, mid, ox, oy, dx, dy);
                    if (loValue * midValue <= 0) {
                        hi = mid;
                    } else {
                        lo = mid;
                        loValue = midValue;
                    }
                }
                double root = previous == 0 ? previousT : (lo + hi) / 2;
                long hit = interpolateCubicPacked(p0, p1, p2, p3, (float) root);
                double along = (Float.intBitsToFloat((int) hit) - ox) * dx + (PackedPoint.getY(hit) - oy) * dy;
                if (along >= 0) {
                    hits.add(hit);
                }
            }
            previousT = t;
            previous = value;
        }
        return hits;
    }

    /** Cross product of the ray direction with the curve point at t minus the origin. */
    private static double sideOf(long p0, long p1, long p2, long p3, double t, double ox, double oy, double dx, double dy) {
        long point = interpolateCubicPacked(p0, p1, p2, p3, (float) t);
        return dx * (PackedPoint.getY(point) - oy) - dy * (Float.intBitsToFloat((int) point) - ox);
    }

    /** The point moved away from (factor above 1) or towards the pivot, scaled by factor. */
    public static long scaleAboutPivot(long point, long pivot, float factor) {
        float px = Float.intBitsToFloat((int) pivot);
        float py = PackedPoint.getY(pivot);
        return PackedPoint.pack(px + (Float.intBitsToFloat((int) point) - px) * factor,
                py + (PackedPoint.getY(point) - py) * factor);
    }

    /**
     * Where the corner at corner (between the edges from prev and to next) lands when both edges
     * are moved sideways by radius (towards the left of their direction; a negative radius moves
     * them right): [0] is the mitre point where the two moved edges meet, [1] and [2] are the
     * corner moved along the normal of the incoming and of the outgoing edge. A corner that turns
     * back on itself has no mitre point; [0] is then [1].
     */
    public static long[] cornerOffset(long prev, long corner, long next, float radius) {
        float cx = x(corner);
        float cy = y(corner);
        float[] n1 = leftNormal(x(prev), y(prev), cx, cy);
        float[] n2 = leftNormal(cx, cy, x(next), y(next));
        if (n1 == null) {
            n1 = n2;
        }
        if (n2 == null) {
            n2 = n1;
        }
        if (n1 == null) {
            return new long[] {corner, corner, corner};
        }
        long onIncoming = FloatPacker.pack(cx + n1[0] * radius, cy + n1[1] * radius);
        long onOutgoing = FloatPacker.pack(cx + n2[0] * radius, cy + n2[1] * radius);
        float denominator = 1f + n1[0] * n2[0] + n1[1] * n2[1];
        long mitre;
        if (denominator < EPSILON) {
            mitre = onIncoming;
        } else {
            mitre = FloatPacker.pack(cx + (n1[0] + n2[0]) / denominator * radius,
                    cy + (n1[1] + n2[1]) / denominator * radius);
        }
        return new long[] {mitre, onIncoming, onOutgoing};
    }

    /** The same corner offset as {@link #cornerOffset(long, long, long, float)}, by distance. */
    public static long[] smooth(long prev, long corner, long next, float distance) {
        return cornerOffset(prev, corner, next, distance);
    }

    /** The unit normal to the left of the direction from (ax, ay) to (bx, by); null for a zero-length edge. */
    private static float[] leftNormal(float ax, float ay, float bx, float by) {
        float dx = bx - ax;
        float dy = by - ay;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length == 0f) {
            return null;
        }
        return new float[] {-dy / length, dx / length};
    }

    /**
     * The point at t (0 to 1) on the Bezier curve whose control points are given (any number, at
     * least one), by repeated linear interpolation in x, y and z.
     */
    public static Point3 evaluateCurve(Point3[] controls, float t) {
        int n = controls.length;
        double[] xs = new double[n];
        double[] ys = new double[n];
        double[] zs = new double[n];
        for (int i = 0; i < n; i++) {
            xs[i] = controls[i].getX();
            ys[i] = controls[i].getY();
            zs[i] = controls[i].getZ();
        }
        for (int level = n - 1; level > 0; level--) {
            for (int i = 0; i < level; i++) {
                xs[i] += (xs[i + 1] - xs[i]) * t;
                ys[i] += (ys[i + 1] - ys[i]) * t;
                zs[i] += (zs[i + 1] - zs[i]) * t;
            }
        }
        return new Point3(xs[0], ys[0], zs[0]);
    }
}
