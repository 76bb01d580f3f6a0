package app.core;

/**
 * Offsets closed outlines by a distance. Each edge moves along its normal (dy, -dx) by the
 * distance, so a positive distance grows an outline of positive area ({@link
 * PolygonClipper#orientation} true) and shrinks one of negative area; callers pick the sign from
 * the orientation. Corners get mitred joins, squared off where the mitre would reach further than
 * the limit times the distance. The moved outlines are merged (union, positive fill), which drops
 * the loops an inward offset folds over; the result outlines have positive area.
 * <p>
 * Outlines added with addPaths stay for every later execute until clear, so one source can be
 * offset by several distances.
 */
public final class PathOffsetter {
    private double limit = 2.0;
    private final DefaultSequence source = new DefaultSequence();

    /**
     * The mitre limit, as a multiple of the offset distance; below 2 it is taken as 2.
     */
    public void setLimit(double limit) {
        this.limit = limit;
    }

    /**
     * Adds the closed outlines to offset; outlines with fewer than three distinct points are left
     * out.
     */
    public void addPaths(DefaultSequence paths) {
        for (int i = 0; i < paths.getCount(); i++) {
            VfCollection path = withoutDuplicates(paths.get(i));
            if (path.getCount() >= 3) {
                source.add(path);
            }
        }
    }

    /**
     * Drops the outlines added so far.
     */
    public void clear() {
        source.clear();
    }

    /**
     * Replaces the contents of solution with the outlines offset by delta. An outline that an
     * inward offset removes entirely gives no result outline.
     */
    public void execute(DefaultSequence solution, double delta) {
        solution.clear();
        if (source.getCount() == 0) {
            return;
        }
        DefaultSequence moved = new DefaultSequence();
        for (int i = 0; i < source.getCount(); i++) {
            VfCollection path = source.get(i);
            VfCollection offset = delta == 0.0 ? new VfCollection() : offsetPath(path, delta);
            if (delta == 0.0) {
                for (int p = 0; p < path.getCount(); p++) {
                    offset.add(new LongPoint(path.get(p)));
                }
            }
            if (offset.getCount() < 3) {
                continue;
            }
            // The union keeps positive-area regions, so each outline is turned to positive area
            // first; a negative outline moved the other way round keeps its meaning.
            if (!PolygonClipper.orientation(path)) {
                offset.reverse();
            }
            moved.add(offset);
        }
        if (moved.getCount() == 0) {
            return;
        }
        PolygonClipper clipper = new PolygonClipper();
        clipper.addPaths(moved, 0);
        clipper.execute(1, solution, 2);
    }

    private VfCollection offsetPath(VfCollection path, double delta) {
        int count = path.getCount();
        double[] nx = new double[count];
        double[] ny = new double[count];
        // Normal of the edge from point i to point i + 1.
        for (int i = 0; i < count; i++) {
            LongPoint a = path.get(i);
            LongPoint b = path.get((i + 1) % count);
            double dx = b.x - a.x;
            double dy = b.y - a.y;
            double length = Math.sqrt(dx * dx + dy * dy);
            nx[i] = dy / length;
            ny[i] = -dx / length;
        }
        double miterLimit = Math.max(limit, 2.0);
        double squareBelow = 2.0 / (miterLimit * miterLimit);
        VfCollection result = new VfCollection(count * 2);
        for (int i = 0; i < count; i++) {
            int previous = (i + count - 1) % count;
            LongPoint point = path.get(i);
            double n1x = nx[previous];
            double n1y = ny[previous];
            double n2x = nx[i];
            double n2y = ny[i];
            double r = 1.0 + (n1x * n2x + n1y * n2y);
            if (r >= squareBelow) {
                // Mitre: the point where the two moved edges meet.
                double scale = delta / r;
                result.add(new LongPoint(Math.round(point.x + (n1x + n2x) * scale), Math.round(point.y + (n1y + n2y) * scale)));
            } else {
                // Too sharp a corner: cut it off with the ends of the two moved edges.
                result.add(new LongPoint(Math.round(point.x + n1x * delta), Math.round(point.y + n1y * delta)));
                result.add(new LongPoint(Math.round(point.x + n2x * delta), Math.round(point.y + n2y * delta)));
            }
        }
        return result;
    }

    /**
     * A copy of the outline without points equal to the one before them (the last point is also
     * compared with the first).
     */
    private static VfCollection withoutDuplicates(VfCollection path) {
        java.util.ArrayList<LongPoint> points = new java.util.ArrayList<LongPoint>();
        if (path != null) {
            for (int i = 0; i < path.getCount(); i++) {
                LongPoint point = path.get(i);
                if (!points.isEmpty() && samePoint(points.get(points.size() - 1), point)) {
                    continue;
                }
                points.add(new LongPoint(point));
            }
        }
        while (points.size() > 1 && samePoint(points.get(0), points.get(points.size() - 1))) {
            points.remove(points.size() - 1);
        }
        VfCollection result = new VfCollection(points.size());
        for (LongPoint point : points) {
            result.add(point);
        }
        return result;
    }

    private static boolean samePoint(LongPoint a, LongPoint b) {
        return a.x == b.x && a.y == b.y;
    }
}
