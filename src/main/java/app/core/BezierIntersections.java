/*
 * Measures how a recorded path relates to a point or to a straight segment. It finds the largest
 * squared distance from a point to the path, and the crossing of a segment with the path that lies
 * farthest from the segment's start. Both public methods walk the path's segments in order,
 * tracking the current pen position and the subpath start, with type codes 0 move, 1 line, 3 cubic
 * and 4 close. Straight pieces go through intersectSegmentPair, which sorts each segment into
 * point, horizontal, vertical or sloped and hands the pair to a matching helper. Cubic pieces are
 * reduced to a cubic polynomial whose roots in [0, 1] are checked against the segment, and every
 * near-equality test shares the absolute tolerance EPSILON.
 */
package app.core;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and one constant, so calls share no state.
 */
public final class BezierIntersections {

    /**
     * Returns 0 for a path with no segments. Squared distance from a fixed point is convex along a
     * straight piece, so its maximum lies at an end. A line therefore measures only its end point,
     * since its start was measured as the previous segment's end, while cubics are sampled
     * instead. Any type code other than 0, 1, 3 or 4 throws an Error.
     */
    public static double maxSquaredDistanceToPath(RecordingPath path, PointF p) {
        double maxDistanceSquared = 0;
        double currentDistanceSquared = 0;
        double px = p.x;
        double py = p.y;
        double lastX = 0;
        double lastY = 0;
        double startX = 0;
        double startY = 0;
        for (RecordingPath.PathSegment segment : path.getSegments()) {
            switch (segment.getType()) {
                // A move records the subpath start and then falls through into the line case, so
                // its point is measured and also becomes the current position.
                case 0: // move
                    startX = segment.getPoints()[0];
                    startY = segment.getPoints()[1];
                case 1: // line
                    lastX = segment.getPoints()[0];
                    lastY = segment.getPoints()[1];
                    // For p = (0, 0) and an end point (3, 4) this gives 9 + 16 = 25, the square of
                    // distance 5.
                    currentDistanceSquared = (px - lastX) * (px - lastX) + (py - lastY) * (py - lastY);
                    break;
                case 3: // cubic
                    // The curve starts at the current position; the segment's six values hold
                    // control points 1 and 2, then the end point.
                    currentDistanceSquared = maxSquaredCubicDistance(
                            lastX, lastY,
                            segment.getPoints()[0], segment.getPoints()[1],
                            segment.getPoints()[2], segment.getPoints()[3],
                            segment.getPoints()[4], segment.getPoints()[5],
                            px, py);
                    lastX = segment.getPoints()[4];
                    lastY = segment.getPoints()[5];
                    break;
                // A close only moves the position back to the subpath start. Its closing line ends
                // at a point the move already measured, so the value left from the previous
                // segment is compared again without changing the maximum.
                case 4: // close
                    lastX = startX;
                    lastY = startY;
                    break;
                default:
                    throw new Error("This segment type hasn't been implemented yet.");
            }
            if (currentDistanceSquared > maxDistanceSquared)
                maxDistanceSquared = currentDistanceSquared;
        }
        return maxDistanceSquared;
    }

    /**
     * Approximates the farthest point of a cubic Bezier from (testX, testY) by sampling t in steps
     * of 0.001, about a thousand points, so the result can fall slightly below the true maximum
     * between samples.
     */
    private static double maxSquaredCubicDistance(double p1x, double p1y,
                                                  double p2x, double p2y,
                                                  double p3x, double p3y,
                                                  double p4x, double p4y,
                                                  double testX, double testY) {
        double maxDistanceSquared = 0;
        double currentDistanceSquared;
        double x, y, t;
        for (t = 0; t <= 1; t += 0.001) {
            // Bernstein form of the cubic, which gives p1 at t = 0 and p4 at t = 1.
            x = (1 - t) * (1 - t) * (1 - t) * p1x + 3 * (1 - t) * (1 - t) * t * p2x + 3 * (1 - t) * t * t * p3x + t * t * t * p4x;
            y = (1 - t) * (1 - t) * (1 - t) * p1y + 3 * (1 - t) * (1 - t) * t * p2y + 3 * (1 - t) * t * t * p3y + t * t * t * p4y;
            // Reuses x and y as the offset from the test point to the curve point.
            x = testX - x;
            y = testY - y;
            currentDistanceSquared = x * x + y * y;
            if (currentDistanceSquared > maxDistanceSquared)
                maxDistanceSquared = currentDistanceSquared;
        }
        return maxDistanceSquared;
    }

    /**
     * Returns null when the segment from pt to end meets the path nowhere. Otherwise it compares
     * squared distances to pt, avoiding square roots, and on a tie keeps the intersection found
     * first, since only a strictly larger value replaces it.
     */
    public static Point2D farthestIntersection(Point2D pt, Point2D end, RecordingPath path) {
        List<Point2D> intersections = intersectPathWithSegment(new Line2D(pt, end), path);
        if (intersections.size() == 0)
            return null;
        Point2D farthest = intersections.get(0);
        double maxDistanceSq = farthest.distanceSq(pt);
        for (int i = 1; i < intersections.size(); i++) {
            Point2D thisOne = intersections.get(i);
            double distSq = thisOne.distanceSq(pt);
            if (distSq > maxDistanceSq) {
                farthest = thisOne;
                maxDistanceSq = distSq;
            }
        }
        return farthest;
    }

    /**
     * Collects each crossing of line with the path in segment order, without removing repeats, so
     * a point where two adjacent segments meet can appear twice. currentPoint starts at the origin
     * and each case leaves it at its segment's end: moves and lines through the update after the
     * switch, cubics and closes through their own update before continue.
     */
    private static List<Point2D> intersectPathWithSegment(Line2D line, RecordingPath path) {
        List<Point2D> intersections = new ArrayList<>();
        // Scratch buffer for up to six coordinates, refilled for each segment.
        float[] data = new float[6];
        Point2D.DoublePoint startOfSubpath = new Point2D.DoublePoint();
        Point2D.DoublePoint currentPoint = new Point2D.DoublePoint();
        // Reused output buffer for intersectSegmentPair, which fills at most two slots. The
        // helpers create a new point each time, so entries already added to the list are not
        // changed by later segments.
        Point2D.DoublePoint[] segIntersections = new Point2D.DoublePoint[2];

        for (RecordingPath.PathSegment seg : path.getSegments()) {

            seg.copyPointsTo(data);

            switch (seg.getType()) {
                case 0: // move
                    // Only the subpath start is set here; the update after the switch moves
                    // currentPoint to the same point.
                    startOfSubpath.setLocation(data[0], data[1]);
                    break;

                case 1: { // line
                    Line2D segment = new Line2D(
                            currentPoint.getX(), currentPoint.getY(), data[0], data[1]);
                    // The result is 0, 1 or 2. Two points mean the segments overlap along a shared
                    // stretch, and both ends of that stretch are kept.
                    int numIntersections = intersectSegmentPair(segment, line, segIntersections);
                    if (numIntersections != 0)
                        intersections.add(segIntersections[0]);
                    if (numIntersections == 2)
                        intersections.add(segIntersections[1]);
                    break;
                }

                case 3: { // cubic
                    CubicCurve curve = new CubicCurve(
                            currentPoint.getX(), currentPoint.getY(),
                            data[0], data[1],
                            data[2], data[3],
                            data[4], data[5]);
                    // Only roots with t in [0, 1] whose points lie on line within EPSILON come
                    // back.
                    List<Point2D> myInts = intersectCubicWithLine(curve, line);
                    intersections.addAll(myInts);

                    // The cubic ends at data[4] and data[5], not at data[0] and data[1], so it
                    // sets currentPoint itself and skips the shared update.
                    currentPoint.setLocation(data[4], data[5]);
                    continue;
                }

                case 4: { // close: back to the start of the subpath
                    // The closing edge runs from the current position back to the start of the
                    // subpath.
                    Line2D segment = new Line2D(
                            currentPoint.getX(), currentPoint.getY(),
                            startOfSubpath.getX(), startOfSubpath.getY());
                    int numIntersections = intersectSegmentPair(segment, line, segIntersections);
                    if (numIntersections != 0)
                        intersections.add(segIntersections[0]);
                    if (numIntersections == 2)
                        intersections.add(segIntersections[1]);
                    // Skips the update after the switch and moves the current point back to the
                    // subpath start.
                    currentPoint.setLocation(startOfSubpath.getX(), startOfSubpath.getY());
                    continue;
                }

                default:
                    // Any type code outside 0, 1, 3 and 4, including 2, stops the walk.
                    throw new IllegalStateException();
            }

            currentPoint.setLocation(data[0], data[1]);
        }

        return intersections;
    }

    /**
     * Absolute tolerance shared by all comparisons here. It does not scale with coordinate size,
     * so values 0.00005 apart count as equal whether they are near 1 or near 10000.
     */
    private static final double EPSILON = 1e-4;
    private static boolean approxEquals(double a, double b) {
        return Math.abs(a - b) < EPSILON;
    }

    /**
     * True when p lies within EPSILON of segment, as measured by Line2D.distanceTo.
     */
    private static boolean isOnSegment(Point2D p, Line2D segment) {
        return (segment.distanceTo(p) <= EPSILON);
    }

    /**
     * Moves the control points so the line lies at zero in one coordinate, and turns that
     * coordinate into a cubic polynomial in t. It keeps real roots in [0, 1] whose curve points
     * also lie on the finite segment l. A vertical l subtracts its x from the control x values and
     * a horizontal l subtracts its y from the control y values. A sloped l replaces each control y
     * with its signed distance from the line.
     */
    private static List<Point2D> intersectCubicWithLine(CubicCurve curve, Line2D l) {
        double x[] = {curve.getX0(), curve.getX1(), curve.getX2(), curve.getX3()};
        double y[] = {curve.getY0(), curve.getY1(), curve.getY2(), curve.getY3()};

        double A, B, C, D;

        double x1 = l.getX1();
        double y1 = l.getY1();
        double x2 = l.getX2();
        double y2 = l.getY2();
        if (approxEquals(x1, x2)) {
            for (int i = 0; i < 4; i++) {
                x[i] -= x1;
            }
        } else {
            if (approxEquals(y1, y2)) {
                for (int i = 0; i < 4; i++) {
                    y[i] -= y1;
                }
            } else {
                // Signed distance of each control point from the line.
                double m = (y2 - y1) / (x2 - x1);
                // Writes the line as y = m x + b; a segment from (0, 0) to (1, 1) gives m = 1 and
                // b = 0.
                double b = y1 - x1 * m;
                double lenSq = m * m + 1;
                double cos = 1 / Math.sqrt(lenSq);
                double sin = -(cos * m);
                // Foot of the perpendicular from the origin to the line; with m = 1 and b = 0 it
                // is the origin itself.
                double footX = -(m * b) / lenSq;
                double footY = b / lenSq;
                for (int i = 0; i < 4; i++) {
                    x[i] -= footX;
                    y[i] -= footY;
                    // Rotating by the line's angle keeps only the component across it. With m = 1,
                    // cos is about 0.707 and sin about -0.707, so control point (0, 1) maps to
                    // about 0.707, its distance from y = x.
                    y[i] = x[i] * sin + y[i] * cos;
                }
            }
            // Solve along y, where the line now lies at zero.
            x = y;
        }

        // Converts Bernstein control values to power-basis coefficients of A t^3 + B t^2 + C t +
        // D. Values 0, 1, 2, 3 give A = 0, B = 0, C = 3 and D = 0, the linear 3t with root t = 0.
        A = -x[0] + 3 * x[1] - 3 * x[2] + x[3];
        B = 3 * x[0] - 6 * x[1] + 3 * x[2];
        C = -3 * x[0] + 3 * x[1];
        D = x[0];

        // Coefficients in, roots out.
        double[] roots = new double[]{D, C, B, A};
        int nRoots = CubicCurve.solveCubic(roots, roots);
        // A count of -1 is treated as no intersections.
        if (nRoots == -1) {
            return new ArrayList<>();
        }
        List<Point2D> intersections = new ArrayList<>(nRoots);
        for (int i = 0; i < nRoots; ++i) {
            double t = roots[i];
            // Roots outside [0, 1] lie on the extension of the curve beyond its end points.
            if (t < 0 || t > 1)
                continue;
            Point2D p = evaluateCubic(curve, t);
            // A root only places the point on the infinite line, so this check limits it to the
            // extent of the segment.
            if (isOnSegment(p, l))
                intersections.add(p);
        }
        return intersections;
    }

    /**
     * Evaluates the Bezier at t with weights that sum to one; at t = 0.5 they are 0.125, 0.375,
     * 0.375 and 0.125.
     */
    private static Point2D evaluateCubic(CubicCurve curve, double t) {
        double p1x = curve.getX0();
        double p2x = curve.getX1();
        double p3x = curve.getX2();
        double p4x = curve.getX3();
        double p1y = curve.getY0();
        double p2y = curve.getY1();
        double p3y = curve.getY2();
        double p4y = curve.getY3();

        double t2 = 1 - t;

        double c1 = t2 * t2 * t2;
        double c2 = 3 * t2 * t2 * t;
        double c3 = 3 * t2 * t * t;
        double c4 = t * t * t;

        double x = c1 * p1x + c2 * p2x + c3 * p3x + c4 * p4x;
        double y = c1 * p1y + c2 * p2y + c3 * p3y + c4 * p4y;

        return new Point2D.DoublePoint(x, y);
    }

    /**
     * Tests point (lx1, ly1) against a vertical segment at x = lx2 spanning ly2 to ly3, given in
     * either order. It returns 1 and stores the point when x matches within EPSILON and ly1 lies
     * in the span, and returns 0 otherwise.
     */
    private static int intersectVerticalPoint(double lx1, double ly1, double lx2, double ly2, double ly3, Point2D[] intersections) {
        int intersectionCount = 0;

        if (approxEquals(lx1, lx2)) {
            double tmp;
            if (ly2 < ly3) {
                tmp = ly2;
            } else {
                tmp = ly3;
            }
            double lowerY2 = tmp;
            if (ly2 > ly3) {
                tmp = ly2;
            } else {
                tmp = ly3;
            }
            double upperY2 = tmp;

            // The approxEquals terms make both bounds inclusive with tolerance, so a point 0.00005
            // past an end still counts.
            boolean ptInRange = (approxEquals(ly1, lowerY2) || (ly1 > lowerY2)) &&
                    (approxEquals(ly1, upperY2) || (ly1 < upperY2));

            if (ptInRange) {
                intersections[intersectionCount++] = new Point2D.DoublePoint(lx1, ly1);
            }
        }

        return intersectionCount;
    }

    /**
     * Point (lx1, ly1) against a horizontal segment at y = ly2 spanning lx2 to lx3; the same test
     * as intersectVerticalPoint with the axes swapped.
     */
    private static int intersectHorizontalSegment(double lx1, double ly1, double lx2, double ly2, double lx3, Point2D[] intersections) {
        int count = 0;
        if (approxEquals(ly1, ly2)) {

            double tmp;
            if (lx2 < lx3) {
                tmp = lx2;
            } else {
                tmp = lx3;
            }
            double lowerX2 = tmp;
            if (lx2 > lx3) {
                tmp = lx2;
            } else {
                tmp = lx3;
            }
            double upperX2 = tmp;

            boolean ptInRange = (approxEquals(lx1, lowerX2) || (lx1 > lowerX2)) &&
                    (approxEquals(lx1, upperX2) || (lx1 < upperX2));

            if (ptInRange) {
                intersections[count++] = new Point2D.DoublePoint(lx1, ly1);
            }
        }
        return count;
    }

    /**
     * Point against a segment that intersectSegmentPair has found neither horizontal nor vertical,
     * so x2 - x1 is not near zero. An end-point match is accepted first. Otherwise the point must
     * satisfy y = m x + q within EPSILON and lie in the segment's y span, which on a sloped line
     * also bounds x. For the segment (0, 0) to (2, 2) and point (1, 1), m = 1, q = 0 and y3 = 1,
     * so the point is kept.
     */
    private static int intersectSegmentPoint(double ptX, double ptY, double x1, double y1, double x2, double y2, Point2D[] intersections) {
        int count = 0;
        Point2D p = null;

        boolean endPoint = (approxEquals(ptX, x1) && approxEquals(ptY, y1)) ||
                (approxEquals(ptX, x2) && approxEquals(ptY, y2));
        if (endPoint) {
            p = new Point2D.DoublePoint(ptX, ptY);
        } else {
            double m = (y2 - y1) / (x2 - x1);
            double q = y1 - (m * x1);
            double y3 = (m * ptX) + q;
            if (approxEquals(y3, ptY)) {

                double minY;
                if (y1 < y2) {
                    minY = y1;
                } else {
                    minY = y2;
                }
                double maxY;
                if (y1 > y2) {
                    maxY = y1;
                } else {
                    maxY = y2;
                }

                boolean pointInRange = (approxEquals(ptY, minY) || (ptY > minY)) && (approxEquals(ptY, maxY) || (ptY < maxY));
                if (pointInRange) {
                    p = new Point2D.DoublePoint(ptX, ptY);
                }
            }
        }
        if (p != null) {
            intersections[count++] = p;
        }
        return count;
    }

    /**
     * Horizontal segment from lx1 to lx2 at y = ly1 against a vertical segment at x = lx3 from ly2
     * to ly3. They cross at (lx3, ly1) when lx3 lies in the horizontal span and ly1 in the
     * vertical one. For (0, 1) to (4, 1) and x = 2 from 0 to 3 the result is (2, 1).
     */
    private static int intersectVerticalWithHorizontal(double lx1, double ly1, double lx2, double lx3, double ly2, double ly3, Point2D[] intersections) {
        int count = 0;
        Point2D p = null;
        double tmp;
        if (lx1 < lx2) {
            tmp = lx1;
        } else {
            tmp = lx2;
        }
        double minX = tmp;
        if (lx1 > lx2) {
            tmp = lx1;
        } else {
            tmp = lx2;
        }
        double maxX = tmp;
        if (ly2 < ly3) {
            tmp = ly2;
        } else {
            tmp = ly3;
        }
        double minY2 = tmp;
        if (ly2 > ly3) {
            tmp = ly2;
        } else {
            tmp = ly3;
        }
        double maxY2 = tmp;
        boolean xInRange = (approxEquals(lx3, minX) || (lx3 > minX)) && (approxEquals(lx3, maxX) || (lx3 < maxX));
        boolean yInRange = (approxEquals(ly1, minY2) || (ly1 > minY2)) && (approxEquals(ly1, maxY2) || (ly1 < maxY2));
        if (xInRange && yInRange) {
            p = new Point2D.DoublePoint(lx3, ly1);
            intersections[count++] = p;
        }
        return count;
    }

    /**
     * Two horizontal segments, the first at y = ly1 from lx1 to lx2 and the second at y = ly2 from
     * lx3 to lx4. Different heights give 0. At the same height each x pair is sorted and
     * intersectIntervals returns the shared stretch, stored at ly1 as one touching point or as two
     * end points.
     */
    private static int intersectHorizontalLine(double lx1, double ly1, double lx2, double lx3, double ly2, double lx4, Point2D[] intersections) {
        if (approxEquals(ly1, ly2)) {
            double[] interval;
            double tmp;
            double x1, x2;
            if (lx1 < lx2) {
                tmp = lx1;
            } else {
                tmp = lx2;
            }
            x1 = tmp;
            if (lx1 > lx2) {
                tmp = lx1;
            } else {
                tmp = lx2;
            }
            x2 = tmp;
            double x3, x4;
            if (lx3 < lx4) {
                tmp = lx3;
            } else {
                tmp = lx4;
            }
            x3 = tmp;
            if (lx3 > lx4) {
                tmp = lx3;
            } else {
                tmp = lx4;
            }
            x4 = tmp;
            interval = new double[2];
            int numIntervalPts = intersectIntervals(x1, x2, x3, x4, interval);
            if (numIntervalPts == 1) {
                intersections[0] = new Point2D.DoublePoint(interval[0], ly1);
            }
            if (numIntervalPts == 2) {
                intersections[0] = new Point2D.DoublePoint(interval[0], ly1);
                intersections[1] = new Point2D.DoublePoint(interval[1], ly1);
            }
            return numIntervalPts;
        }
        return 0;
    }

    /**
     * Intersects the horizontal segment at y = ly1 from lx1 to lx2 with the sloped segment from
     * (lx3, ly3) to (lx4, ly4). It solves the sloped line for y = ly1, then requires x in the
     * horizontal span and ly1 in the sloped segment's y span. For y = 2 from x 0 to 4 and the
     * sloped segment (0, 0) to (4, 4), m = 1, b = 0 and x = 2, giving (2, 2).
     */
    private static int intersectSlopedWithVertical(double lx1, double ly1, double lx2, double lx3, double ly3, double lx4, double ly4, Point2D[] intersections) {
        double m = (ly4 - ly3) / (lx4 - lx3);
        double b = ly3 - (m * lx3);
        double x = (ly1 - b) / m;
        double tmp;
        if (lx1 < lx2) {
            tmp = lx1;
        } else {
            tmp = lx2;
        }
        double xMin = tmp;
        if (lx1 > lx2) {
            tmp = lx1;
        } else {
            tmp = lx2;
        }
        double xMax = tmp;
        if (ly3 < ly4) {
            tmp = ly3;
        } else {
            tmp = ly4;
        }
        double yMin = tmp;
        if (ly3 > ly4) {
            tmp = ly3;
        } else {
            tmp = ly4;
        }
        double yMax = tmp;
        boolean xInRange = (approxEquals(x, xMin) || (x > xMin)) &&
                (approxEquals(x, xMax) || (x < xMax));
        boolean yInRange = (approxEquals(ly1, yMin) || (ly1 > yMin)) &&
                (approxEquals(ly1, yMax) || (ly1 < yMax));
        if (xInRange && yInRange) {
            Point2D intersection = new Point2D.DoublePoint(x, ly1);
            intersections[0] = intersection;
            return 1;
        }
        return 0;
    }

    /**
     * Intersects the vertical segment at x = lx1 from ly1 to ly2 with the sloped segment from
     * (lx3, ly3) to (lx4, ly4). It evaluates the sloped line at lx1 and requires that y to lie in
     * both y spans. For x = 1 from 0 to 3 and the sloped segment (0, 0) to (2, 4), m = 2 and y =
     * 2, giving (1, 2).
     */
    private static int intersectSlopedWithHorizontal(double lx1, double ly1, double ly2, double lx3, double ly3, double lx4, double ly4, Point2D[] intersections) {
        double m = (ly4 - ly3) / (lx4 - lx3);
        double b = ly3 - (m * lx3);
        double y = (m * lx1) + b;
        double tmp;
        if (ly1 < ly2) {
            tmp = ly1;
        } else {
            tmp = ly2;
        }
        double yMin = tmp;
        if (ly1 > ly2) {
            tmp = ly1;
        } else {
            tmp = ly2;
        }
        double yMax = tmp;
        if (ly3 < ly4) {
            tmp = ly3;
        } else {
            tmp = ly4;
        }
        double yMin2 = tmp;
        if (ly3 > ly4) {
            tmp = ly3;
        } else {
            tmp = ly4;
        }
        double yMax2 = tmp;
        boolean yInRange1 = (approxEquals(y, yMin) || (y > yMin)) &&
                (approxEquals(y, yMax) || (y < yMax));
        boolean yInRange2 = (approxEquals(y, yMin2) || (y > yMin2)) &&
                (approxEquals(y, yMax2) || (y < yMax2));
        if (yInRange1 && yInRange2) {
            Point2D intersection = new Point2D.DoublePoint(lx1, y);
            intersections[0] = intersection;
            return 1;
        }
        return 0;
    }

    /**
     * Both segments are sloped. Equal slopes and intercepts mean the segments are collinear, and
     * the overlap of their x spans is mapped back through the first line. Equal slopes with
     * different intercepts are parallel and return 0. Otherwise the lines meet at x = (b2 - b1) /
     * (m1 - m2), which is kept only if it lies inside both x spans. For (0, 0) to (2, 2) and (0,
     * 2) to (2, 0), m1 = 1, b1 = 0, m2 = -1 and b2 = 2, so the point is (1, 1).
     */
    private static int intersectLineSegments(double lx1, double ly1, double lx2, double ly2,
                                             double lx3, double ly3, double lx4, double ly4, Point2D[] intersections) {
        double m1 = (ly2 - ly1) / (lx2 - lx1);
        double b1 = ly1 - (m1 * lx1);
        double m2 = (ly4 - ly3) / (lx4 - lx3);
        double b2 = ly3 - (m2 * lx3);
        if (approxEquals(m1, m2)) {
            if (approxEquals(b1, b2)) {
                double tmp;
                double x1, x2;
                if (lx1 < lx2) {
                    tmp = lx1;
                } else {
                    tmp = lx2;
                }
                x1 = tmp;
                if (lx1 > lx2) {
                    tmp = lx1;
                } else {
                    tmp = lx2;
                }
                x2 = tmp;
                double x3, x4;
                if (lx3 < lx4) {
                    tmp = lx3;
                } else {
                    tmp = lx4;
                }
                x3 = tmp;
                if (lx3 > lx4) {
                    tmp = lx3;
                } else {
                    tmp = lx4;
                }
                x4 = tmp;
                double[] interval = new double[2];
                int numIntervalPts = intersectIntervals(x1, x2, x3, x4, interval);
                if (numIntervalPts == 1) {
                    double x = interval[0];
                    double y = (m1 * x) + b1;
                    intersections[0] = new Point2D.DoublePoint(x, y);
                }
                if (numIntervalPts == 2) {
                    double x = interval[0];
                    double y = (m1 * x) + b1;
                    intersections[0] = new Point2D.DoublePoint(x, y);
                    x = interval[1];
                    y = (m1 * x) + b1;
                    intersections[1] = new Point2D.DoublePoint(x, y);
                }
                return numIntervalPts;
            }
        } else {
            double tmp;
            if (lx1 < lx2) {
                tmp = lx1;
            } else {
                tmp = lx2;
            }
            double lowerX1 = tmp;
            if (lx1 > lx2) {
                tmp = lx1;
            } else {
                tmp = lx2;
            }
            double upperX1 = tmp;
            if (lx3 < lx4) {
                tmp = lx3;
            } else {
                tmp = lx4;
            }
            double lowerX2 = tmp;
            if (lx3 > lx4) {
                tmp = lx3;
            } else {
                tmp = lx4;
            }
            double upperX2 = tmp;
            double ix = (b2 - b1) / (m1 - m2);
            double iy = (m1 * ix) + b1;
            boolean pt1InRange = (approxEquals(ix, lowerX1) || (ix > lowerX1)) &&
                    (approxEquals(ix, upperX1) || (ix < upperX1));
            boolean pt2InRange = (approxEquals(ix, lowerX2) || (ix > lowerX2)) &&
                    (approxEquals(ix, upperX2) || (ix < upperX2));
            if (pt1InRange && pt2InRange) {
                Point2D ptInt = new Point2D.DoublePoint(ix, iy);
                intersections[0] = ptInt;
                return 1;
            }
        }
        return 0;
    }

    /**
     * Two degenerate segments, each a single point, meet only when both coordinates agree within
     * EPSILON.
     */
    private static int intersectCoincidentPoints(double p1X, double p1Y, double p2X, double p2Y, Point2D[] intersections) {
        int count = 0;

        if (approxEquals(p1X, p2X) && approxEquals(p1Y, p2Y)) {
            Point2D intersection = new Point2D.DoublePoint(p1X, p1Y);
            intersections[count++] = intersection;
        }
        return count;
    }

    /**
     * Overlap of the closed intervals [p1, p2] and [p3, p4], each given low end first as the
     * callers sort them. It returns 2 with both ends of a shared stretch, 1 when the intervals
     * only touch, and 0 when they are apart. For [0, 2] and [1, 3], p1 < p3 and p3 < p2, so
     * interval becomes [1, 2]; for [0, 1] and [1, 3], p3 equals p2 and only the point 1 is stored.
     */
    private static int intersectIntervals(double p1, double p2, double p3, double p4, double[] interval) {
        if (approxEquals(p1, p3)) {
            interval[0] = p1;
            if (approxEquals(p2, p4) || (p2 < p4)) {
                interval[1] = p2;
            } else {
                interval[1] = p4;
            }
            return 2;
        } else if (p1 < p3) {
            if (approxEquals(p2, p4)) {
                interval[0] = p3;
                interval[1] = p2;
                return 2;
            } else if (approxEquals(p3, p2)) {
                interval[0] = p2;
                return 1;
            } else if (p3 < p2) {
                interval[0] = p3;
                if (p2 < p4) {
                    interval[1] = p2;
                } else {
                    interval[1] = p4;
                }
                return 2;
            }
        } else if (approxEquals(p2, p4)) {
            interval[0] = p1;
            interval[1] = p2;
            return 2;
        } else if (approxEquals(p1, p4)) {
            interval[0] = p1;
            return 1;
        } else if (p1 < p4) {
            interval[0] = p1;
            if (p2 < p4) {
                interval[1] = p2;
            } else {
                interval[1] = p4;
            }
            return 2;
        }
        return 0;
    }

    /**
     * Classifies each segment by whether its end points share y, share x, or both within EPSILON,
     * where both means a single point. It then calls the helper for that pair, with the arguments
     * in the order that helper expects. intersections needs room for two points; the return value
     * says how many slots were filled, and slots beyond that keep their earlier contents.
     */
    private static int intersectSegmentPair(Line2D l1, Line2D l2, Point2D[] intersections) {
        double x1 = l1.getX1();
        double y1 = l1.getY1();
        double x2 = l1.getX2();
        double y2 = l1.getY2();
        double x3 = l2.getX1();
        double y3 = l2.getY1();
        double x4 = l2.getX2();
        double y4 = l2.getY2();
        int intersectionCount = 0;
        boolean seg1Horizontal = approxEquals(y1, y2);
        boolean seg1Vertical = approxEquals(x1, x2);
        boolean seg2Horizontal = approxEquals(y3, y4);
        boolean seg2Vertical = approxEquals(x3, x4);
        if (seg1Horizontal && seg1Vertical) {
            if (seg2Horizontal && seg2Vertical) {
                intersectionCount = intersectCoincidentPoints(x1, y1, x3, y3, intersections);
            } else if (seg2Horizontal) {
                intersectionCount = intersectHorizontalSegment(x1, y1, x3, y3, x4, intersections);
            } else if (seg2Vertical) {
                intersectionCount = intersectVerticalPoint(x1, y1, x3, y3, y4, intersections);
            } else {
                intersectionCount = intersectSegmentPoint(x1, y1, x3, y3, x4, y4, intersections);
            }
        } else if (seg2Horizontal && seg2Vertical) {
            if (seg1Horizontal) {
                intersectionCount = intersectHorizontalSegment(x3, y3, x1, y1, x2, intersections);
            } else if (seg1Vertical) {
                intersectionCount = intersectVerticalPoint(x3, y3, x1, y1, y2, intersections);
            } else
                intersectionCount = intersectSegmentPoint(x3, y3, x1, y1, x2, y2, intersections);
        } else if (seg1Horizontal) {
            // Neither segment is a single point from here on.
            if (seg2Horizontal) {
                intersectionCount = intersectHorizontalLine(x1, y1, x2, x3, y3, x4, intersections);
            } else if (seg2Vertical) {
                intersectionCount = intersectVerticalWithHorizontal(x1, y1, x2, x3, y3, y4, intersections);
            } else
                intersectionCount = intersectSlopedWithVertical(x1, y1, x2, x3, y3, x4, y4, intersections);
        } else if (seg1Vertical) {
            if (seg2Horizontal) {
                intersectionCount = intersectVerticalWithHorizontal(x3, y3, x4, x1, y1, y2, intersections);
            } else if (seg2Vertical) {
                intersectionCount = intersectVerticalSegment(x1, y1, y2, x3, y3, y4, intersections);
            } else
                intersectionCount = intersectSlopedWithHorizontal(x1, y1, y2, x3, y3, x4, y4, intersections);
        } else {
            if (seg2Horizontal) {
                intersectionCount = intersectSlopedWithVertical(x3, y3, x4, x1, y1, x2, y2, intersections);
            } else if (seg2Vertical) {
                intersectionCount = intersectSlopedWithHorizontal(x3, y3, y4, x1, y1, x2, y2, intersections);
            } else {
                intersectionCount = intersectLineSegments(x1, y1, x2, y2, x3, y3, x4, y4, intersections);
            }
        }
        return intersectionCount;
    }

    /**
     * Two vertical segments, at x and at x1. A different x gives 0; the same x intersects their
     * sorted y spans and stores the result at x.
     */
    private static int intersectVerticalSegment(double x, double y1, double y2, double x1, double y3, double y4, Point2D[] intersections) {
        if (approxEquals(x, x1)) {
            double tmp;
            if (y1 < y2) {
                tmp = y1;
            } else {
                tmp = y2;
            }
            double lowerY1 = tmp;
            if (y1 > y2) {
                tmp = y1;
            } else {
                tmp = y2;
            }
            double upperY1 = tmp;
            if (y3 < y4) {
                tmp = y3;
            } else {
                tmp = y4;
            }
            double lowerY2 = tmp;
            if (y3 > y4) {
                tmp = y3;
            } else {
                tmp = y4;
            }
            double upperY2 = tmp;
            double[] interval = new double[2];

            int numIntervalPts = intersectIntervals(lowerY1, upperY1, lowerY2, upperY2, interval);
            if (numIntervalPts == 1) {
                intersections[0] = new Point2D.DoublePoint(x, interval[0]);
            }
            if (numIntervalPts == 2) {
                intersections[0] = new Point2D.DoublePoint(x, interval[0]);
                intersections[1] = new Point2D.DoublePoint(x, interval[1]);
            }
            return numIntervalPts;
        }
        return 0;
    }
}
