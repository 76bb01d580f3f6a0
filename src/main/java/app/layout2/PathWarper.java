package app.layout2;

import app.core.ContentVisitor;
import app.core.LineSegment;
import app.core.LongList;
import app.core.Options;
import app.core.PackedColor;
import app.core.PackedPoint;
import app.core.Path2;
import app.core.PathElement;
import app.core.PathSegments;
import app.core.Rectangle;
import app.core.TreeNode6;
import java.util.ArrayList;

/**
 * Bends the outlines of a drawing onto the guide paths of a DrawingML text warp (a:prstTxWarp).
 * The box of the content is split into equal horizontal bands, top to bottom:
 * <ul>
 * <li>with an even number of guides, each band lies between a pair of them (top guide, bottom
 * guide): a point a fraction u across and v down its band goes to the point v of the way from the
 * top guide's point at u to the bottom guide's point at u;</li>
 * <li>with an odd number, each band stands on one guide: a point a fraction u across goes to the
 * guide's point at u, moved off the guide (to the left of its direction, which is up for a guide
 * drawn left to right) by the point's height above the bottom of the band.</li>
 * </ul>
 * Positions along a guide are fractions of its length. Straight edges are cut into short pieces
 * first, so that they bend with the guides.
 */
final class PathWarper {
    /** The pieces a guide curve is cut into to measure it. */
    private static final int CURVE_STEPS = 24;

    /** The pieces the longer side of the content box is cut into for the edges of the outlines. */
    private static final float EDGE_STEPS = 128F;

    private final Rectangle bounds;
    private final Guide[] guides;
    private final boolean pairs;
    private final int bandCount;
    private final float maxStep;

    private PathWarper(Rectangle bounds, Path2[] guidePaths) {
        this.bounds = bounds;
        this.guides = new Guide[guidePaths.length];
        for (int i = 0; i < guidePaths.length; i++) {
            this.guides[i] = new Guide(guidePaths[i]);
        }
        this.pairs = guidePaths.length % 2 == 0;
        this.bandCount = this.pairs ? guidePaths.length / 2 : guidePaths.length;
        this.maxStep = Math.max(bounds.getWidth(), bounds.getHeight()) / EDGE_STEPS;
    }

    /**
     * The path elements of the drawing (in document order, their transforms already applied),
     * copied with their outlines bent onto the guides. Other content (pictures, group clips) has no
     * outline to bend and is left out.
     *
     * @param document the drawing, in the coordinates of bounds
     * @param bounds the box of the content that is mapped onto the guides
     * @param guidePaths the guides, one figure each
     * @param keepCurves true to keep curves as curves, moving only their control points (faster,
     *            less exact for strong bends); false to cut curves into lines as well
     */
    static PathElement[] buildPaths(Options document, Rectangle bounds, Path2[] guidePaths, boolean keepCurves) {
        final ArrayList<PathElement> elements = new ArrayList<PathElement>();
        document.accept(new ContentVisitor() {
            @Override
            public void visitPathElement(PathElement path) {
                elements.add(path);
            }
        });

        // Nothing to bend onto, or no box to measure positions in: the outlines stay as they are.
        if (guidePaths.length == 0 || bounds.isEmpty() || bounds.getWidth() <= 0F || bounds.getHeight() <= 0F) {
            PathElement[] copies = new PathElement[elements.size()];
            for (int i = 0; i < copies.length; i++) {
                copies[i] = elements.get(i).copy();
            }
            return copies;
        }

        PathWarper warper = new PathWarper(bounds, guidePaths);
        PathElement[] result = new PathElement[elements.size()];
        for (int i = 0; i < result.length; i++) {
            PathElement copy = elements.get(i).copy();
            if (copy.getPath() != null) {
                copy.setPath(warper.warp(copy.getPath(), keepCurves));
            }
            result[i] = copy;
        }
        return result;
    }

    private PathSegments warp(PathSegments path, boolean keepCurves) {
        PathSegments result = new PathSegments();
        result.setFlags(path.getFlags());
        for (Path2 figure : path.getSegments()) {
            result.getSegments().add(warpFigure(figure, keepCurves));
        }
        return result;
    }

    private Path2 warpFigure(Path2 figure, boolean keepCurves) {
        Path2 result = new Path2();
        long start = 0L;
        long last = 0L;
        boolean first = true;
        for (TreeNode6 node : figure.getNodes()) {
            if (node instanceof PackedColor && keepCurves) {
                PackedColor curve = (PackedColor) node;
                result.addCurve(new long[] {map(curve.getFirstRaw()), map(curve.getSecond()), map(curve.getThird()),
                        map(curve.getFourthRaw())});
            } else {
                LongList points = new LongList();
                appendFlattened(node, points);
                if (points.size() > 1) {
                    result.addSegment(mapPolyline(points), false);
                }
            }
            if (first) {
                start = node.getPosition();
                first = false;
            }
            last = node.getLength();
        }

        // The closing edge is straight before the warp; it is drawn as the bent line it becomes.
        if (figure.isClosed() && !first && !PackedPoint.equal(last, start)) {
            LongList closing = new LongList();
            closing.add(last);
            closing.add(start);
            result.addSegment(mapPolyline(closing), false);
        }
        result.setClosed(figure.isClosed());
        return result;
    }

    /** The points of a node: a polyline as it is, a curve cut into lines. */
    private static void appendFlattened(TreeNode6 node, LongList points) {
        if (node instanceof LineSegment) {
            points.addAll(((LineSegment) node).getPoints());
        } else if (node instanceof PackedColor) {
            PackedColor curve = (PackedColor) node;
            points.add(curve.getFirstRaw());
            for (int i = 1; i <= CURVE_STEPS; i++) {
                points.add(curve.interpolateLong(i / (float) CURVE_STEPS));
            }
        } else {
            points.add(node.getPosition());
            points.add(node.getLength());
        }
    }

    /** Cuts the polyline into pieces no longer than maxStep and maps every point. */
    private long[] mapPolyline(LongList points) {
        LongList mapped = new LongList(points.size());
        mapped.add(map(points.get(0)));
        for (int i = 1; i < points.size(); i++) {
            long a = points.get(i - 1);
            long b = points.get(i);
            float ax = Float.intBitsToFloat((int) a);
            float ay = PackedPoint.getY(a);
            float bx = Float.intBitsToFloat((int) b);
            float by = PackedPoint.getY(b);
            double length = Math.hypot(bx - ax, by - ay);
            int pieces = this.maxStep > 0F ? Math.max(1, (int) Math.ceil(length / this.maxStep)) : 1;
            for (int k = 1; k <= pieces; k++) {
                float t = k / (float) pieces;
                mapped.add(map(PackedPoint.pack(ax + (bx - ax) * t, ay + (by - ay) * t)));
            }
        }
        return mapped.toArray();
    }

    /** Where a point of the content box goes. */
    private long map(long point) {
        float x = Float.intBitsToFloat((int) point);
        float y = PackedPoint.getY(point);
        double u = (x - this.bounds.getX()) / this.bounds.getWidth();
        double bandHeight = this.bounds.getHeight() / (double) this.bandCount;
        double down = y - this.bounds.getY();
        int band = (int) Math.floor(down / bandHeight);
        band = Math.max(0, Math.min(this.bandCount - 1, band));
        double inBand = down - band * bandHeight;

        if (this.pairs) {
            double v = inBand / bandHeight;
            double[] top = this.guides[2 * band].pointAt(u);
            double[] bottom = this.guides[2 * band + 1].pointAt(u);
            return PackedPoint.pack((float) (top[0] + (bottom[0] - top[0]) * v), (float) (top[1] + (bottom[1] - top[1]) * v));
        }

        double[] on = this.guides[band].pointAt(u);
        double height = bandHeight - inBand;
        // The left normal of the direction (dx, dy) is (dy, -dx) with y growing downward.
        return PackedPoint.pack((float) (on[0] + on[3] * height), (float) (on[1] - on[2] * height));
    }

    /**
     * A guide cut into lines, measured along its length.
     */
    private static final class Guide {
        private final float[] xs;
        private final float[] ys;
        /** The length of the guide up to each point. */
        private final double[] lengths;

        Guide(Path2 path) {
            LongList points = new LongList();
            for (TreeNode6 node : path.getNodes()) {
                LongList nodePoints = new LongList();
                appendFlattened(node, nodePoints);
                for (int i = 0; i < nodePoints.size(); i++) {
                    long p = nodePoints.get(i);
                    // Nodes start where the one before ends; the shared point is kept once.
                    if (points.size() == 0 || !PackedPoint.equal(points.get(points.size() - 1), p)) {
                        points.add(p);
                    }
                }
            }
            if (path.isClosed() && points.size() > 1 && !PackedPoint.equal(points.get(0), points.get(points.size() - 1))) {
                points.add(points.get(0));
            }

            this.xs = new float[points.size()];
            this.ys = new float[points.size()];
            this.lengths = new double[points.size()];
            for (int i = 0; i < points.size(); i++) {
                this.xs[i] = Float.intBitsToFloat((int) points.get(i));
                this.ys[i] = PackedPoint.getY(points.get(i));
                if (i > 0) {
                    this.lengths[i] = this.lengths[i - 1] + Math.hypot(this.xs[i] - this.xs[i - 1], this.ys[i] - this.ys[i - 1]);
                }
            }
        }

        /**
         * The point a fraction of the length along the guide, and the unit direction there: x, y,
         * dx, dy. Fractions outside 0 to 1 continue straight on from the ends.
         */
        double[] pointAt(double fraction) {
            int n = this.xs.length;
            if (n == 0) {
                return new double[] {0.0, 0.0, 1.0, 0.0};
            }
            if (n == 1 || this.lengths[n - 1] <= 0.0) {
                return new double[] {this.xs[0], this.ys[0], 1.0, 0.0};
            }

            double total = this.lengths[n - 1];
            double at = fraction * total;
            int i = 1;
            // The piece holding the position; positions past an end use the piece at that end.
            while (i < n - 1 && this.lengths[i] < at) {
                i++;
            }
            while (i > 1 && this.lengths[i - 1] == this.lengths[i]) {
                i--;
            }

            double pieceLength = this.lengths[i] - this.lengths[i - 1];
            double dx = this.xs[i] - this.xs[i - 1];
            double dy = this.ys[i] - this.ys[i - 1];
            if (pieceLength <= 0.0) {
                return new double[] {this.xs[i], this.ys[i], 1.0, 0.0};
            }
            double t = (at - this.lengths[i - 1]) / pieceLength;
            return new double[] {this.xs[i - 1] + dx * t, this.ys[i - 1] + dy * t, dx / pieceLength, dy / pieceLength};
        }
    }
}
