/*
 * Stored polygons go from addPath as flat x,y arrays into the subject or clip list, and stay there
 * across execute calls until clear. execute turns them into edges tagged with their kind and cuts
 * each edge wherever another edge meets it. It then tests a point just left and just right of each
 * piece's midpoint against the winding of all pieces. Pieces with the result on exactly one side
 * are turned so the result is on their left. These are chained end to start into outlines, whose
 * straight runs are reduced to their corners.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Boolean operations on polygons with integer coordinates.
 * <p>
 * Paths are added as subject (kind 0) or clip (kind 1) polygons; {@link #execute} writes the
 * outlines of the result: outer outlines with positive area ({@link #orientation} true), holes
 * with negative area.
 * Clip types: 0 intersection, 1 union, 2 difference (subject minus clip), 3 xor.
 * Fill rules: 0 even-odd, 1 non-zero, 2 positive, 3 negative.
 * <p>
 * Method: every edge is split where it meets another edge; a piece is kept when the result lies
 * on one side of it only, turned so that the result is on its left; kept pieces are joined into
 * closed outlines.
 */
public final class PolygonClipper {
    /**
     * Relative side step: the test point lies SIDE_OFFSET times max(1, length) from the midpoint,
     * so a piece of length 10 is probed 1e-5 away on each side.
     */
    private static final double SIDE_OFFSET = 1e-6;

    /**
     * Each entry holds x0, y0, x1, y1, ... with the closing edge back to the first point implied.
     */
    private final List<long[]> subjects = new ArrayList<long[]>();
    private final List<long[]> clips = new ArrayList<long[]>();

    /**
     * Adds one closed polygon; open paths and paths with fewer than 3 points are not taken.
     */
    public boolean addPath(VfCollection path, int kind, boolean closed) {
        if (!closed || path == null || path.getCount() < 3) {
            return false;
        }
        long[] xy = new long[path.getCount() * 2];
        for (int i = 0; i < path.getCount(); i++) {
            LongPoint p = path.get(i);
            xy[2 * i] = p.x;
            xy[2 * i + 1] = p.y;
        }
        (kind == 0 ? subjects : clips).add(xy);
        return true;
    }

    /**
     * Adds closed polygons; true when at least one was taken.
     */
    public boolean addPaths(DefaultSequence paths, int kind) {
        // With |= the right side is always evaluated, so every path is tried even after one has
        // been taken.
        boolean added = false;
        for (int i = 0; i < paths.getCount(); i++) {
            added |= addPath(paths.get(i), kind, true);
        }
        return added;
    }

    public void clear() {
        subjects.clear();
        clips.clear();
    }

    /**
     * True when the polygon's signed area is not negative.
     */
    public static boolean orientation(VfCollection path) {
        // A polygon of zero area also counts as true.
        return area(path) >= 0;
    }

    /**
     * Signed (shoelace) area of a closed polygon.
     */
    public static double area(VfCollection path) {
        // The products are taken in double so large long coordinates cannot overflow, and index (i
        // + 1) % n closes the ring; the square (0,0),(2,0),(2,2),(0,2) sums 0+4+4+0 = 8, giving
        // area 4.
        int n = path.getCount();
        double a = 0;
        for (int i = 0; i < n; i++) {
            LongPoint p = path.get(i);
            LongPoint q = path.get((i + 1) % n);
            a += (double) p.x * q.y - (double) q.x * p.y;
        }
        return a / 2;
    }

    /**
     * Runs the operation with one fill rule for subject and clip polygons and adds the result
     * outlines to {@code solution}.
     */
    public boolean execute(int clipType, DefaultSequence solution, int fillType) {
        // Index 4 of each edge keeps the kind, 0 or 1, so the winding can be counted separately
        // for subject and clip.
        List<long[]> edges = new ArrayList<long[]>(); // x1, y1, x2, y2, kind
        collectEdges(subjects, 0, edges);
        collectEdges(clips, 1, edges);
        List<long[]> pieces = splitEdges(edges);

        Set<String> seen = new HashSet<String>();
        Map<String, List<long[]>> byStart = new HashMap<String, List<long[]>>();
        List<long[]> kept = new ArrayList<long[]>();
        for (long[] piece : pieces) {
            // The offset vector (nx, ny) is the left normal (-dy, dx); for the piece (0,0)-(10,0)
            // it is (0, 1e-5), probing (5, 1e-5) on the left and (5, -1e-5) on the right.
            double mx = (piece[0] + piece[2]) / 2.0;
            double my = (piece[1] + piece[3]) / 2.0;
            double dx = piece[2] - piece[0];
            double dy = piece[3] - piece[1];
            double len = Math.sqrt(dx * dx + dy * dy);
            double nx = -dy / len * SIDE_OFFSET * Math.max(1, len);
            double ny = dx / len * SIDE_OFFSET * Math.max(1, len);
            boolean left = isInside(pieces, mx + nx, my + ny, clipType, fillType);
            boolean right = isInside(pieces, mx - nx, my - ny, clipType, fillType);
            // A piece with the same answer on both sides lies wholly inside or wholly outside the
            // result, so it is not part of the boundary.
            if (left == right) {
                continue;
            }
            // A piece is reversed when the result lies on its right, so every kept piece has the
            // result on its left and outer outlines come out with positive area.
            long[] e = left ? new long[] {piece[0], piece[1], piece[2], piece[3]}
                    : new long[] {piece[2], piece[3], piece[0], piece[1]};
            // Coinciding pieces, such as a subject edge lying on a clip edge, give the same
            // oriented key; only the first is kept, so the outline is not traced twice.
            if (!seen.add(e[0] + "," + e[1] + "," + e[2] + "," + e[3])) {
                continue;
            }
            kept.add(e);
            // Kept pieces are indexed by their start point so the chaining below can find a
            // continuation in one lookup.
            String key = e[0] + "," + e[1];
            List<long[]> list = byStart.get(key);
            if (list == null) {
                list = new ArrayList<long[]>();
                byStart.put(key, list);
            }
            list.add(e);
        }

        // long[] uses identity hashing, so this set tracks piece objects, not coordinates.
        Set<long[]> used = new HashSet<long[]>();
        int count = 0;
        for (long[] first : kept) {
            if (used.contains(first)) {
                continue;
            }
            VfCollection outline = new VfCollection();
            long[] e = first;
            // Each step adds the piece's start and moves to the first unused piece starting at its
            // end; the walk stops when none is left, which is normally back at the first piece.
            while (e != null && used.add(e)) {
                addPoint(outline, e[0], e[1]);
                long[] next = null;
                List<long[]> candidates = byStart.get(e[2] + "," + e[3]);
                if (candidates != null) {
                    for (long[] c : candidates) {
                        if (!used.contains(c)) {
                            next = c;
                            break;
                        }
                    }
                }
                e = next;
            }
            dropCollinearEnds(outline);
            // Chains that reduce to fewer than 3 corners are dropped.
            if (outline.getCount() >= 3) {
                solution.add(outline);
                count++;
            }
        }
        // An empty result with nothing kept still counts as success; false means pieces were kept
        // but none formed an outline.
        return count > 0 || kept.isEmpty();
    }

    /**
     * Zero-length edges, including a closing edge from a last point equal to the first, are
     * skipped.
     */
    private static void collectEdges(List<long[]> polygons, int kind, List<long[]> edges) {
        for (long[] xy : polygons) {
            int n = xy.length / 2;
            for (int i = 0; i < n; i++) {
                int j = (i + 1) % n;
                if (xy[2 * i] != xy[2 * j] || xy[2 * i + 1] != xy[2 * j + 1]) {
                    edges.add(new long[] {xy[2 * i], xy[2 * i + 1], xy[2 * j], xy[2 * j + 1], kind});
                }
            }
        }
    }

    /**
     * Splits every edge at the points where other edges cross or touch it; crossing points are
     * rounded to the integer grid.
     */
    private static List<long[]> splitEdges(List<long[]> edges) {
        // Every pair of edges is compared, so the work grows with the square of the edge count.
        int n = edges.size();
        List<List<double[]>> cuts = new ArrayList<List<double[]>>(); // t, x, y
        for (int i = 0; i < n; i++) {
            cuts.add(new ArrayList<double[]>());
        }
        for (int i = 0; i < n; i++) {
            long[] a = edges.get(i);
            for (int j = i + 1; j < n; j++) {
                long[] b = edges.get(j);
                double rx = a[2] - a[0], ry = a[3] - a[1];
                double sx = b[2] - b[0], sy = b[3] - b[1];
                double denom = rx * sy - ry * sx;
                double qx = b[0] - a[0], qy = b[1] - a[1];
                if (denom == 0) {
                    // A non-zero cross product of the offset with the edge direction means the
                    // parallel edges lie on different lines.
                    if (qx * ry - qy * rx != 0) {
                        continue; // parallel, apart
                    }
                    // collinear: each end point of one lying inside the other cuts it
                    addCollinearCut(a, b[0], b[1], cuts.get(i));
                    addCollinearCut(a, b[2], b[3], cuts.get(i));
                    addCollinearCut(b, a[0], a[1], cuts.get(j));
                    addCollinearCut(b, a[2], a[3], cuts.get(j));
                    continue;
                }
                // t is the crossing's fraction along a and u its fraction along b; a = (0,0)-(4,0)
                // and b = (2,-2)-(2,2) give denom 16 and t = u = 0.5, the point (2, 0).
                double t = (qx * sy - qy * sx) / denom;
                double u = (qx * ry - qy * rx) / denom;
                // Ends are included, so edges touching at an end also record a cut; it is dropped
                // below when it equals the current point.
                if (t < 0 || t > 1 || u < 0 || u > 1) {
                    continue;
                }
                // Both edges receive the same rounded point, so their pieces share an exact end
                // point for chaining.
                double x = Math.rint(a[0] + t * rx);
                double y = Math.rint(a[1] + t * ry);
                cuts.get(i).add(new double[] {t, x, y});
                cuts.get(j).add(new double[] {u, x, y});
            }
        }
        List<long[]> pieces = new ArrayList<long[]>();
        for (int i = 0; i < n; i++) {
            long[] e = edges.get(i);
            List<double[]> c = cuts.get(i);
            c.sort((p, q) -> Double.compare(p[0], q[0]));
            long px = e[0], py = e[1];
            for (double[] cut : c) {
                long x = (long) cut[1], y = (long) cut[2];
                // Cuts equal to the current point, from duplicates or cuts at an end, make no
                // zero-length piece.
                if (x != px || y != py) {
                    pieces.add(new long[] {px, py, x, y, e[4]});
                    px = x;
                    py = y;
                }
            }
            // The last piece runs to the edge's end unless the final cut already reached it.
            if (px != e[2] || py != e[3]) {
                pieces.add(new long[] {px, py, e[2], e[3], e[4]});
            }
        }
        return pieces;
    }

    private static void addCollinearCut(long[] e, long x, long y, List<double[]> cuts) {
        double rx = e[2] - e[0], ry = e[3] - e[1];
        // t is the projection of (x, y) onto the edge; only strictly interior points cut it.
        double t = ((x - e[0]) * rx + (y - e[1]) * ry) / (rx * rx + ry * ry);
        if (t > 0 && t < 1) {
            cuts.add(new double[] {t, x, y});
        }
    }

    private static boolean isInside(List<long[]> pieces, double x, double y, int clipType, int fillType) {
        int subject = 0;
        int clip = 0;
        for (long[] p : pieces) {
            int w = crossing(p, x, y);
            if (p[4] == 0) {
                subject += w;
            } else {
                clip += w;
            }
        }
        // Both kinds use the same fill rule.
        boolean s = isFilled(subject, fillType);
        boolean c = isFilled(clip, fillType);
        // Any clip type other than 0, 1 or 2 is treated as xor.
        switch (clipType) {
            case 0:
                return s && c;
            case 1:
                return s || c;
            case 2:
                return s && !c;
            default:
                return s != c;
        }
    }

    /**
     * Winding contribution of one edge for a ray from (x, y) towards +x.
     */
    private static int crossing(long[] p, double x, double y) {
        // side is positive when (x, y) lies to the left of the edge direction.
        double side = (p[2] - p[0]) * (y - p[1]) - (x - p[0]) * (p[3] - p[1]);
        // The half-open y range counts a vertex shared by two edges only once; an upward edge with
        // the point on its left adds 1, a downward edge with it on its right subtracts 1.
        if (p[1] <= y && p[3] > y) {
            return side > 0 ? 1 : 0;
        }
        if (p[3] <= y && p[1] > y) {
            return side < 0 ? -1 : 0;
        }
        return 0;
    }

    private static boolean isFilled(int winding, int fillType) {
        switch (fillType) {
            case 0:
                return (winding & 1) != 0;
            case 2:
                return winding > 0;
            case 3:
                return winding < 0;
            // Fill type 1 and any unlisted value mean non-zero.
            default:
                return winding != 0;
        }
    }

    private static void addPoint(VfCollection outline, long x, long y) {
        int n = outline.getCount();
        if (n >= 2) {
            LongPoint a = outline.get(n - 2);
            LongPoint b = outline.get(n - 1);
            // When the new point lies on the line through the last two points and continues in the
            // same direction, the last point is moved instead, so a straight run keeps only its
            // ends.
            if ((b.x - a.x) * (y - a.y) == (x - a.x) * (b.y - a.y)
                    && (b.x - a.x) * (x - b.x) + (b.y - a.y) * (y - b.y) >= 0) {
                b.x = x;
                b.y = y;
                return;
            }
        }
        outline.add(new LongPoint(x, y));
    }

    /**
     * Collinear corners at the seam where the outline closes, which addPoint cannot see, are
     * removed here, along with any others; the scan starts over after each removal.
     */
    private static void dropCollinearEnds(VfCollection outline) {
        boolean changed = true;
        while (changed && outline.getCount() >= 3) {
            changed = false;
            int n = outline.getCount();
            for (int i = 0; i < n && outline.getCount() >= 3; i++) {
                LongPoint a = outline.get((i + n - 1) % n);
                LongPoint b = outline.get(i);
                LongPoint c = outline.get((i + 1) % n);
                if ((b.x - a.x) * (c.y - a.y) == (c.x - a.x) * (b.y - a.y)) {
                    removeAt(outline, i);
                    changed = true;
                    break;
                }
            }
        }
    }

    private static void removeAt(VfCollection outline, int index) {
        List<LongPoint> rest = new ArrayList<LongPoint>();
        for (int i = 0; i < outline.getCount(); i++) {
            if (i != index) {
                rest.add(outline.get(i));
            }
        }
        outline.clear();
        for (LongPoint p : rest) {
            outline.add(p);
        }
    }
}
