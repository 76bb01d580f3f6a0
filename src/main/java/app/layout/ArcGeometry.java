/*
 * Converts an elliptical arc between two points into path segments appended to a BezierPath, using
 * the arc's radii, its x-axis rotation in degrees, and large-arc and sweep flags. strokeArc calls
 * arcPoints, which maps the end points onto a unit circle and picks the circle centre.
 * computeAngles then gives the segment count and the per-segment rotation, and computeSweep gives
 * the control-handle length shared by every segment. The segment count comes back through a
 * one-element int array: -1 yields a zero-length line, 0 a straight line, and 1 to 4 a run of
 * cubic curves built from three points per segment.
 */
package app.layout;

import app.layout.Size;
import app.layout.Point;
import app.font.cff.BezierPath;
import app.font.cff.CurveSegment;
import app.font.cff.LineSegment2;
import java.util.ArrayList;

class ArcGeometry {
    // Length of the Bezier control handles for one arc segment, from the cosine of its angle and the radius.
    private static float computeSweep(float cosAngle, float radius) {
        float radiusSq = radius * radius;
        // With radius 1, cosHalfSq is (1 + cos θ) / 2, the squared cosine of half the angle, and
        // sinHalfSq below is the squared sine of half the angle.
        float cosHalfSq = (cosAngle + radiusSq) / 2.0f;
        float result = 0.0f;
        // A negative value would make the square root below NaN, so it yields a zero handle
        // instead.
        if (cosHalfSq < 0.0f) {
            return 0.0f;
        }
        float sinHalfSq = radiusSq - cosHalfSq;
        // A zero angle leaves no sine to divide by, so the handle length is 0.
        if (sinHalfSq <= 0.0f) {
            return 0.0f;
        }
        float sinHalf = (float) Math.sqrt(sinHalfSq);
        float chord = (radius - (float) Math.sqrt(cosHalfSq)) * 4.0f;
        // The result equals 4/3·tan(θ/4). For a 90° step, cos 0 gives cosHalfSq 0.5, sinHalf
        // 0.7071, chord 1.1716 and a handle of 0.5523. A chord that is negligible next to sinHalf
        // also gives 0.
        return !(chord / 3.0f <= 1e-06f * sinHalf) ? chord / sinHalf / 3.0f : result;
    }

    /**
     * Reports whether radius[0] is large enough to matter, judged against the squared
     * half-distance times epsilon. A negative radius that passes is clamped to 0 in place, which
     * later sends arcPoints to the straight-line return at the end.
     */
    private static boolean checkRoot(float distanceSq, float epsilon, float[] radius) {
        boolean significant = radius[0] * radius[0] > distanceSq * epsilon;
        if (significant && radius[0] < 0.0f) {
            radius[0] = 0.0f;
        }
        return significant;
    }

    // Splits an elliptical arc into cubic Bezier points; segments[0] becomes -1 when the end points
    // coincide and 0 when the arc is drawn as a straight line.
    private static ArrayList arcPoints(float startX, float startY, float radiusX, float radiusY, float rotation, boolean largeArc, boolean sweep, float endX, float endY, int[] segments) {
        // Starts at -1 so the coincident-points return below carries that code.
        segments[0] = -1;
        float halfDx = (endX - startX) / 2.0f;
        float halfDy = (endY - startY) / 2.0f;
        float halfDistSq = halfDx * halfDx + halfDy * halfDy;
        if (halfDistSq < 1e-12f) {
            return null;
        }
        float[] rx = {radiusX};
        float[] ry = {radiusY};
        // If either radius fails checkRoot, the arc is degenerate and is drawn as a straight line.
        int degenerate = checkRoot(halfDistSq, 1e-12f, rx) && checkRoot(halfDistSq, 1e-12f, ry) ? 0 : 1;
        float scaledRx = rx[0];
        float scaledRy = ry[0];
        if (degenerate != 0) {
            segments[0] = 0;
            return null;
        }
        if (scaledRx != 0.0f && scaledRy != 0.0f) {
            // Undoes the rotation; 0.017453292 is π/180, turning degrees into radians.
            double angle = -rotation * 0.017453292f;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            // Half the chord, rotated into the ellipse axes and divided by the radii. On the
            // resulting unit circle the start lies at -unit and the end at +unit around the chord
            // midpoint.
            float unitX = (halfDx * cos - halfDy * sin) / scaledRx;
            float unitY = (halfDx * sin + halfDy * cos) / scaledRy;
            float unitLenSq = unitX * unitX + unitY * unitY;
            float centerY;
            float centerX;
            int enlarged;
            // A squared length above 1 means the radii cannot span the points. Both radii grow by
            // the same factor until the chord is a diameter, e.g. a squared length of 4 doubles
            // both radii, and the centre then sits on the midpoint.
            if (unitLenSq > 1.0f) {
                float scale = (float) Math.sqrt(unitLenSq);
                scaledRx *= scale;
                scaledRy *= scale;
                unitX /= scale;
                unitY /= scale;
                centerY = 0.0f;
                centerX = 0.0f;
                enlarged = 1;
            } else {
                // Otherwise the centre is offset from the midpoint along the chord's perpendicular
                // by sqrt((1 - L) / L). Whether the large-arc and sweep flags differ decides which
                // of the two candidate centres is used.
                float factor = (float) Math.sqrt((1.0f - unitLenSq) / unitLenSq);
                if (largeArc != sweep) {
                    centerX = -factor * unitY;
                } else {
                    centerX = factor * unitY;
                    factor = -factor;
                }
                centerY = factor * unitX;
                enlarged = 0;
            }
            // Start and end measured from the centre in unit-circle space; both have length 1.
            Point point = new Point(-unitX - centerX, -unitY - centerY);
            Point end = new Point(unitX - centerX, unitY - centerY);
            // Maps unit-circle coordinates back: scale by the radii, rotate, and move to the chord
            // midpoint. The centre offset is added only when the radii were not enlarged.
            Transform transform = new Transform(cos * scaledRx, -sin * scaledRx, sin * scaledRy, cos * scaledRy, (endX + startX) / 2.0f, (endY + startY) / 2.0f);
            if (enlarged == 0) {
                transform.translate(centerX, centerY, 1);
            }
            float[] cosOut = {0.0f};
            float[] sinOut = {0.0f};
            computeAngles(point, end, largeArc, sweep, cosOut, sinOut, segments);
            float cosStep = cosOut[0];
            float sinStep = sinOut[0];
            // Handle length for one step on the unit circle. When sweep is false the steps run the
            // negative way, so the handle is negated to follow them.
            float handle = computeSweep(cosStep, 1.0f);
            if (!sweep) {
                handle = -handle;
            }
            float negHandle = -handle;
            // Tangent at the current point, (-y, x) scaled by the handle; the first control point
            // lies this far ahead of the point.
            float handleX = point.getY() * negHandle;
            float handleY = point.getX() * handle;
            ArrayList list = new ArrayList<>();
            int index = 1;
            // Runs segments - 1 times, each time rotating the point by the step angle and emitting
            // control, control, end. The last segment is emitted after the loop against the exact
            // end vector.
            while (index < segments[0]) {
                Point next = new Point(point.getX() * cosStep - point.getY() * sinStep, point.getX() * sinStep + point.getY() * cosStep);
                float nextHandleX = next.getY() * negHandle;
                float nextHandleY = handle * next.getX();
                Point[] points = {new Point(point.getX() + handleX, point.getY() + handleY),
                        new Point(next.getX() - nextHandleX, next.getY() - nextHandleY), new Point(next.getX(), next.getY())};
                transform.transformPoints(points);
                ListUtil.add(list, points[0]);
                ListUtil.add(list, points[1]);
                ListUtil.add(list, points[2]);
                index++;
                handleX = nextHandleX;
                point = next;
                handleY = nextHandleY;
            }
            float endHandleX = negHandle * end.getY();
            float endHandleY = handle * end.getX();
            Point[] points = {new Point(point.getX() + handleX, point.getY() + handleY),
                    new Point(end.getX() - endHandleX, end.getY() - endHandleY)};
            transform.transformPoints(points);
            ListUtil.add(list, points[0]);
            ListUtil.add(list, points[1]);
            // The final point is the caller's end point itself rather than a transformed one, so
            // the curve ends exactly on it despite rounding.
            ListUtil.add(list, new Point(endX, endY));
            return list;
        }
        segments[0] = 0;
        return null;
    }

    static void strokeArc(Point start, Point end, Size radii, float rotation, boolean largeArc, boolean sweep, BezierPath path) {
        int[] segments = {0};
        ArrayList points = arcPoints(start.getX(), start.getY(), radii.getWidth(), radii.getHeight(), rotation, largeArc, sweep, end.getX(), end.getY(), segments);
        LineSegment2 line;
        // -1 (coincident end points) adds a zero-length line at start; 0 adds a straight line from
        // start to end.
        if (segments[0] == -1) {
            line = new LineSegment2(new Point[]{start, start});
        } else if (segments[0] != 0) {
            int i = 0;
            while (i < points.size()) {
                // Points come in triples, and each curve starts at the previous triple's end
                // point, or at start for the first curve.
                path.addSegment(new CurveSegment(i == 0 ? start : (Point) points.get(i - 1), (Point) points.get(i), (Point) points.get(i + 1), (Point) points.get(i + 2)));
                i += 3;
            }
            return;
        } else {
            line = new LineSegment2(new Point[]{start, end});
        }
        path.addSegment(line);
    }

    private static void computeAngles(Point start, Point end, boolean largeArc, boolean sweep, float[] cosOut, float[] sinOut, int[] segments) {
        // Dot and cross products of the two unit vectors give the cosine and sine of the angle
        // between them.
        cosOut[0] = start.getX() * end.getX() + start.getY() * end.getY();
        sinOut[0] = start.getX() * end.getY() - start.getY() * end.getX();
        // The count keeps each step at 90° or less. A small arc with a non-negative cosine is one
        // segment, and the early return leaves the full-angle cosine in cosOut, which is then the
        // step itself.
        if (cosOut[0] >= 0.0f) {
            if (!largeArc) {
                segments[0] = 1;
                return;
            }
            segments[0] = 4;
        } else if (!largeArc) {
            segments[0] = 2;
        } else {
            segments[0] = 3;
        }
        // atan2 gives the signed angle, which is shifted by 2π so it is positive when sweep is set
        // and negative otherwise. Example: start (1,0) and end (0,-1) give -π/2; with sweep and
        // largeArc this becomes 3π/2 over 4 segments, a 67.5° step.
        float angle = (float) Math.atan2(sinOut[0], cosOut[0]);
        if (sweep) {
            if (angle < 0.0f) {
                angle += 6.2831855f;
            }
        } else if (angle > 0.0f) {
            angle -= 6.2831855f;
        }
        float step = angle / segments[0];
        cosOut[0] = (float) Math.cos(step);
        sinOut[0] = (float) Math.sin(step);
    }
}
