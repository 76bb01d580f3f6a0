/*
 * Builds Bézier outlines for one side of a rounded box, each made of a corner arc, a straight edge
 * and the next corner arc, running clockwise in a y-down frame. Four static tables give every
 * point as a fraction of the box plus a multiple of a corner radius. buildPath turns a table into
 * absolute points, and the four package methods only choose the table.
 */
package app.core.layout;

import app.font.cff.BezierPath;
import app.font.cff.CurveSegment;
import app.layout.Point;
import app.layout.Rect3;

class RoundedBorderPaths {
    // Control point offset, in corner radii, of the cubic that approximates a quarter arc of half the radius
    private static double kappa = 0.5d - (0.6666666666666666d * (Math.sqrt(2.0d) - 1.0d));
    // Segment kind per table row: 0 = move to, 1 = line to, 3 = cubic curve to
    private static int[] segmentKinds = {0, 3, 1, 3};
    // Each row holds groups of (x fraction of width, x radius factor, y fraction of height, y radius factor)
    private static double[][] topLeftPoints;
    private static double[][] topRightPoints;
    private static double[][] bottomRightPoints;
    private static double[][] bottomLeftPoints;

    static {
        // Top side: start on the left edge half a radius down, arc to the top edge, run right, arc
        // down to the right edge. With bounds (10,20,100,50), radii (8,6) and (12,10): move
        // (10,23), curve to (14,20), line to (104,20), curve to (110,25).
        double[][] table = new double[4][];
        table[0] = new double[]{0.0d, 0.0d, 0.0d, 0.5d};
        table[1] = new double[]{0.0d, 0.0d, 0.0d, kappa, 0.0d, kappa, 0.0d, 0.0d, 0.0d, 0.5d, 0.0d, 0.0d};
        table[2] = new double[]{1.0d, -0.5d, 0.0d, 0.0d};
        table[3] = new double[]{1.0d, -kappa, 0.0d, 0.0d, 1.0d, 0.0d, 0.0d, kappa, 1.0d, 0.0d, 0.0d, 0.5d};
        topLeftPoints = table;
        // Right side: from the top edge round the top-right corner, down the right edge, round the
        // bottom-right corner to the bottom edge.
        table = new double[4][];
        table[0] = new double[]{1.0d, -0.5d, 0.0d, 0.0d};
        table[1] = new double[]{1.0d, -kappa, 0.0d, 0.0d, 1.0d, 0.0d, 0.0d, kappa, 1.0d, 0.0d, 0.0d, 0.5d};
        table[2] = new double[]{1.0d, 0.0d, 1.0d, -0.5d};
        table[3] = new double[]{1.0d, 0.0d, 1.0d, -kappa, 1.0d, -kappa, 1.0d, 0.0d, 1.0d, -0.5d, 1.0d, 0.0d};
        topRightPoints = table;
        // Bottom side, traced right to left from the right edge to the left edge.
        table = new double[4][];
        table[0] = new double[]{1.0d, 0.0d, 1.0d, -0.5d};
        table[1] = new double[]{1.0d, 0.0d, 1.0d, -kappa, 1.0d, -kappa, 1.0d, 0.0d, 1.0d, -0.5d, 1.0d, 0.0d};
        table[2] = new double[]{0.0d, 0.5d, 1.0d, 0.0d};
        table[3] = new double[]{0.0d, kappa, 1.0d, 0.0d, 0.0d, 0.0d, 1.0d, -kappa, 0.0d, 0.0d, 1.0d, -0.5d};
        bottomRightPoints = table;
        // Left side, traced bottom to top, ending on the top edge.
        table = new double[4][];
        table[0] = new double[]{0.0d, 0.5d, 1.0d, 0.0d};
        table[1] = new double[]{0.0d, kappa, 1.0d, 0.0d, 0.0d, 0.0d, 1.0d, -kappa, 0.0d, 0.0d, 1.0d, -0.5d};
        table[2] = new double[]{0.0d, 0.0d, 0.0d, 0.5d};
        table[3] = new double[]{0.0d, 0.0d, 0.0d, kappa, 0.0d, kappa, 0.0d, 0.0d, 0.0d, 0.5d, 0.0d, 0.0d};
        bottomLeftPoints = table;
    }

    /**
     * Walks the rows in order, resolves each group against bounds and the clamped radius, and
     * links segments through the running current point.
     */
    private BezierPath buildPath(double[][] table, Rect3 bounds, Point firstRadius, Point secondRadius) {
        int coordIndex;
        Point current = Point.create();
        BezierPath bezierPath = new BezierPath();
        // The break ends the loop once every row is handled; coords is rebuilt for each row.
        for (int row = 0; row <= table.length; row++) {
            float[] coords = new float[6];
            if (row == table.length) {
                break;
            }
            double[] segment = table[row];
            // The first two rows use the first corner's radii, the others the second corner's
            float radiusX = Math.min(bounds.getWidth(), row <= 1 ? firstRadius.getX() : secondRadius.getX());
            float radiusY = Math.min(bounds.getHeight(), row <= 1 ? firstRadius.getY() : secondRadius.getY());
            coordIndex = 0;
            // Each group of four yields one (x, y) pair: a four-value row gives one point, a
            // twelve-value row gives three, which fills coords' six slots.
            for (int j = 0; j < segment.length; j += 4) {
                coords[coordIndex++] = (float) (((double) bounds.getX()) + (segment[j + 0] * ((double) bounds.getWidth())) + (segment[j + 1] * ((double) radiusX)));
                coords[coordIndex++] = (float) (((double) bounds.getY()) + (segment[j + 2] * ((double) bounds.getHeight())) + (segment[j + 3] * ((double) radiusY)));
            }
            // segmentKinds is indexed by row and shared by all tables, so every table must keep
            // the move, curve, line, curve order.
            switch (segmentKinds[row]) {
                case 0:
                    // A move only sets the start point and adds nothing to the path.
                    current = new Point(coords[0], coords[1]);
                    break;
                case 1:
                    Point lineEnd = new Point(coords[0], coords[1]);
                    bezierPath.addLine(current, lineEnd);
                    current = lineEnd;
                    break;
                case 3:
                    Point curveEnd = new Point(coords[4], coords[5]);
                    // The first two pairs are the control points; the curve starts at the previous
                    // end point.
                    bezierPath.addCurve(new CurveSegment(current, new Point(coords[0], coords[1]), new Point(coords[2], coords[3]), curveEnd));
                    current = curveEnd;
                    break;
                default:
                    break;
            }
        }
        return bezierPath;
    }

    /**
     * firstRadius shapes the top-left corner and secondRadius the top-right one.
     */
    BezierPath topLeftPath(Rect3 bounds, Point firstRadius, Point secondRadius) {
        return buildPath(topLeftPoints, bounds, firstRadius, secondRadius);
    }

    BezierPath topRightPath(Rect3 bounds, Point firstRadius, Point secondRadius) {
        return buildPath(topRightPoints, bounds, firstRadius, secondRadius);
    }

    BezierPath bottomRightPath(Rect3 bounds, Point firstRadius, Point secondRadius) {
        return buildPath(bottomRightPoints, bounds, firstRadius, secondRadius);
    }

    BezierPath bottomLeftPath(Rect3 bounds, Point firstRadius, Point secondRadius) {
        return buildPath(bottomLeftPoints, bounds, firstRadius, secondRadius);
    }
}
