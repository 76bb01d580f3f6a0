package app.core;

/**
 * Builds the filled outline of an ink trace drawn with an elliptical pen tip: an ellipse of the
 * pen size around every point, joined by the band the tip sweeps between consecutive points. The
 * figures overlap, so the path is filled with the non-zero winding rule and every figure runs in
 * the same direction.
 */
final class GlyphPathBuilder extends AbstractPathRenderer {
    /** Control-point distance of a quarter ellipse as a fraction of its radius. */
    private static final float KAPPA = 0.5522848f;

    public GlyphPathBuilder(ScaledMetrics dim, Config config, NodeTransform nodes, int axis) {
        super(dim, config, nodes, axis);
    }

    /** One ellipse of getBounds() size centred on the single cursor position. */
    @Override
    protected final PathElement createLayer() {
        context.hasNext();
        long bounds = getBounds();
        PathElement paint = getBasePaint();
        paint.getPath().setFlags(1);
        Lists.addAndGetIndex(paint.getPath().getSegments(), ellipse(context.getPointKey(), bounds));
        return paint;
    }

    /**
     * An ellipse at each position and, for each consecutive pair, the quadrilateral between the
     * tip's outer points on either side of the segment. Exactly two positions return the base
     * paint; any other count returns getTransformed(), as for rectangular tips.
     */
    @Override
    protected final PathElement createAlternate() {
        PathElement paint = getBasePaint();
        paint.getPath().setFlags(1);
        context.hasNext();
        long origin = context.getPointKey();
        long bounds = getBounds();
        Lists.addAndGetIndex(paint.getPath().getSegments(), ellipse(origin, bounds));
        while (context.hasNext()) {
            long next = context.getPointKey();
            long nextBounds = getBounds();
            Lists.addAndGetIndex(paint.getPath().getSegments(), ellipse(next, nextBounds));
            Path2 band = band(origin, bounds, next, nextBounds);
            if (band != null) {
                Lists.addAndGetIndex(paint.getPath().getSegments(), band);
            }
            origin = next;
            bounds = nextBounds;
        }
        return context.count() == 2 ? paint : getTransformed();
    }

    /** A clockwise (in y-down space) ellipse of the packed size around the centre, four Beziers. */
    private static Path2 ellipse(long center, long size) {
        float cx = Float.intBitsToFloat((int) center);
        float cy = PackedPoint.getY(center);
        float rx = Float.intBitsToFloat((int) size) / 2.0f;
        float ry = FloatPacker.highFloat(size) / 2.0f;
        float kx = rx * KAPPA;
        float ky = ry * KAPPA;
        long[] points = {
            PackedPoint.pack(cx + rx, cy),
            PackedPoint.pack(cx + rx, cy + ky), PackedPoint.pack(cx + kx, cy + ry), PackedPoint.pack(cx, cy + ry),
            PackedPoint.pack(cx - kx, cy + ry), PackedPoint.pack(cx - rx, cy + ky), PackedPoint.pack(cx - rx, cy),
            PackedPoint.pack(cx - rx, cy - ky), PackedPoint.pack(cx - kx, cy - ry), PackedPoint.pack(cx, cy - ry),
            PackedPoint.pack(cx + kx, cy - ry), PackedPoint.pack(cx + rx, cy - ky), PackedPoint.pack(cx + rx, cy)
        };
        return Path2.fromPoints(points, true, true);
    }

    /**
     * The band swept between two tip positions: the points where each ellipse's tangent runs
     * parallel to the segment, on both sides, in the ellipses' direction. Null when the two
     * positions coincide.
     */
    private static Path2 band(long a, long sizeA, long b, long sizeB) {
        float ax = Float.intBitsToFloat((int) a);
        float ay = PackedPoint.getY(a);
        float bx = Float.intBitsToFloat((int) b);
        float by = PackedPoint.getY(b);
        float dx = bx - ax;
        float dy = by - ay;
        if (dx == 0 && dy == 0) {
            return null;
        }
        long offA = supportOffset(-dy, dx, sizeA);
        long offB = supportOffset(-dy, dx, sizeB);
        float oax = Float.intBitsToFloat((int) offA);
        float oay = PackedPoint.getY(offA);
        float obx = Float.intBitsToFloat((int) offB);
        float oby = PackedPoint.getY(offB);
        long[] quad = {
            PackedPoint.pack(ax + oax, ay + oay), PackedPoint.pack(bx + obx, by + oby),
            PackedPoint.pack(bx - obx, by - oby), PackedPoint.pack(ax - oax, ay - oay)
        };
        // Keep the same turning direction as the ellipses: the signed area must be positive.
        double area = 0;
        for (int i = 0; i < quad.length; i++) {
            long p = quad[i];
            long q = quad[(i + 1) % quad.length];
            area += (double) Float.intBitsToFloat((int) p) * PackedPoint.getY(q)
                    - (double) Float.intBitsToFloat((int) q) * PackedPoint.getY(p);
        }
        if (area < 0) {
            long t = quad[1];
            quad[1] = quad[3];
            quad[3] = t;
        }
        return Path2.fromPoints(quad, false, true);
    }

    /** The point of an axis-aligned ellipse (packed size) farthest along the normal (nx, ny). */
    private static long supportOffset(float nx, float ny, long size) {
        float rx = Float.intBitsToFloat((int) size) / 2.0f;
        float ry = FloatPacker.highFloat(size) / 2.0f;
        double len = Math.sqrt((double) rx * rx * nx * nx + (double) ry * ry * ny * ny);
        if (len == 0) {
            return PackedPoint.pack(0f, 0f);
        }
        return PackedPoint.pack((float) (rx * rx * nx / len), (float) (ry * ry * ny / len));
    }
}
