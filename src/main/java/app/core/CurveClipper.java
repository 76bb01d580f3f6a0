/*
 * Clips chains of quadratic Bezier segments, stored in PointList as start, control and end points,
 * against a line or against another chain. trimPath walks a chain from one end until a segment
 * meets the first or last leg of a LineSegment, cutting that segment and moving the leg's end onto
 * the hit. clipPaths walks two chains towards each other until a segment pair crosses, or else
 * records where their end tangents meet. Crossings are solved from the power-basis terms of
 * BezierSegment, and cut segments are rebuilt by de Casteljau subdivision in copySegmentStart and
 * copySegmentPoint.
 */
package app.core;

final class CurveClipper
{
    /**
     * Walks from index 0 up when forward, else from the last down; segments without a hit are
     * appended whole to out, and the first hit cuts that segment and returns true. With no hit,
     * out ends up holding every segment in walk order.
     */
    private static boolean clipAlongPath(LineSegment seg, PointList points, boolean forward, long[] ends, PointList out)
    {
        int start = forward ? 0 : points.size() - 1;
        for (int i = start; forward ? i < points.size() : i >= 0; i += forward ? 1 : -1)
        {
            Intersection hit = intersectAt(ends[0], ends[1], points, i);
            if (hit.isFound())
            {
                applyIntersection(forward, points, i, hit, seg, out);
                return true;
            }
            out.append(points, i);
        }
        return false;
    }

    /**
     * Here forward means the line is horizontal, so the equation is y(t) minus the line's y.
     * Otherwise the line is x = x0 + s(y - y0) with s = dx/dy, and substituting the curve gives
     * s·y(t) - x(t) - s·y0 + x0; a vertical line has s = 0.
     */
    private static double[] solveCoefficients(long start, long end, BezierSegment seg, boolean forward)
    {
        Polynomial poly;
        if (forward)
        {
            poly = new Polynomial(PackedPoint.getY(seg.getQuadraticTerm()), PackedPoint.getY(seg.getLinearTerm()), PackedPoint.getY(seg.getStartValue()) - PackedPoint.getY(start));
        }
        else
        {
            float scale = (Float.intBitsToFloat((int) end) - Float.intBitsToFloat((int) start)) / (PackedPoint.getY(end) - PackedPoint.getY(start));
            poly = new Polynomial(PackedPoint.getY(seg.getQuadraticTerm()) * scale - Float.intBitsToFloat((int) seg.getQuadraticTerm()), PackedPoint.getY(seg.getLinearTerm()) * scale - Float.intBitsToFloat((int) seg.getLinearTerm()), PackedPoint.getY(seg.getStartValue()) * scale - scale * PackedPoint.getY(start) + Float.intBitsToFloat((int) start) - Float.intBitsToFloat((int) seg.getStartValue()));
        }
        return poly.roots();
    }

    /**
     * Every caller passes a parameter already filtered to [0, 1]; the exact ends 0 and 1 count as
     * not interior, so the copy helpers keep the segment whole.
     */
    private static boolean isInteriorParam(float t)
    {
        if (t < 0.0f || t > 1.0f)
        {
            throw new IllegalStateException();
        }
        return t != 0.0f && t != 1.0f;
    }

    /**
     * Segment i is cut back to the crossing at index 0 and segment i+1 is cut forward from it,
     * both in place; then i's end is set to i+1's start whether or not they crossed.
     */
    static void removeDuplicates(PointList points)
    {
        if (points.size() < 2)
        {
            return;
        }
        for (int i = 0; i < points.size() - 1; i = i + 1)
        {
            int next = i + 1;
            Crossings cr = findCrossings(points, i, points, next);
            if (cr.isFound())
            {
                copySegmentStart(points, i, points, i, cr.getFirstParams().get(0));
                copySegmentPoint(points, next, points, next, cr.getSecondParams().get(0));
            }
            points.setEndPoint(i, points.startPoint(next));
        }
    }

    /**
     * Second's last point first snaps onto first's first point when pointsNear; then the two legs
     * are intersected as segments and a hit moves both shared ends onto it, so legs (0,0)-(10,0)
     * and (8,-2)-(8,2) meeting at (8,0) both end there.
     */
    static void joinEndpoints(LineSegment first, LineSegment second)
    {
        int n = second.getPoints().size();
        if (first.getPoints().size() > 1 && n > 1)
        {
            LongList tail = second.getPoints();
            int lastIndex = n - 1;
            if (FixedMath.pointsNear(tail.get(lastIndex), first.getPoints().get(0)))
            {
                second.getPoints().set(lastIndex, first.getPoints().get(0));
            }
            n = n - 2;
            Line2 firstLine = new Line2(second.getPoints().get(n), second.getPoints().get(lastIndex));
            Line2 secondLine = new Line2(first.getPoints().get(0), first.getPoints().get(1));
            long[] hit = new long[]{0L};
            if (Line2.intersectSegments(firstLine, secondLine, hit, true))
            {
                second.getPoints().set(lastIndex, hit[0]);
                first.getPoints().set(0, hit[0]);
            }
        }
    }

    private static void copyPointAt(PointList src, int index, PointList dst, float t)
    {
        copySegmentPoint(src, index, dst, dst.size(), t);
    }

    /**
     * Tail from t onward: the new start is the curve point at t and the new control lies t of the
     * way from the old control to the end. At t of 0 or 1 all three points are copied unchanged,
     * and dst may be the source slot itself.
     */
    private static void copySegmentPoint(PointList src, int index, PointList dst, int dstIndex, float t)
    {
        long end = src.endPoint(index);
        long outBack;
        long point;
        if (isInteriorParam(t))
        {
            point = pointAt(src, index, t);
            long control = src.controlPoint(index);
            outBack = intersectSegment(new Line2(control, end), src, index, t, FixedMath.distance(control, end), false);
        }
        else
        {
            point = src.startPoint(index);
            outBack = src.controlPoint(index);
        }
        dst.putSegment(dstIndex, point, outBack, end);
    }

    /**
     * For the first segment returns its control then start, for the last its control then end,
     * giving the tangent line at that end of the chain.
     */
    static long[] endpoints(PointList points, boolean first)
    {
        if (first)
        {
            return new long[]{points.controlPoint(0), points.startPoint(0)};
        }
        return new long[]{points.controlPoint(points.size() - 1), points.endPoint(points.size() - 1)};
    }

    /**
     * Position of the curve point at t along the line, in x when forward and in y otherwise: start
     * x 0, end x 10 and sampled x 4 give 0.4.
     */
    private static float paramRatio(float t, long start, long end, BezierSegment seg, boolean forward)
    {
        float endValue = forward ? Float.intBitsToFloat((int) end) : PackedPoint.getY(end);
        float startValue = forward ? Float.intBitsToFloat((int) start) : PackedPoint.getY(start);
        long sampled = seg.pointAt(t);
        return ((forward ? Float.intBitsToFloat((int) sampled) : PackedPoint.getY(sampled)) - startValue) / (endValue - startValue);
    }

    /**
     * A point within the chain's tolerance of its end is kept; otherwise the result is one
     * tolerance from the line's near endpoint, stepping by minus the tolerance when the point's x
     * is below that endpoint's x.
     */
    private static long clampToBound(PointList points, boolean forward, long[] ends, long point)
    {
        float limit = points.tolerance();
        long anchor = forward ? points.endPoint(points.size() - 1) : points.startPoint(0);
        if (FixedMath.distance(point, anchor) <= limit)
        {
            return point;
        }
        Line2 line = new Line2(ends[0], ends[1]);
        float offset = Float.intBitsToFloat((int) point);
        float anchorValue = Float.intBitsToFloat((int) (forward ? ends[0] : ends[1]));
        float step = offset < anchorValue ? -limit : limit;
        long[] result = new long[]{0L};
        line.pointAtDistance(forward ? ends[0] : ends[1], step, result);
        return result[0];
    }

    /**
     * Moves t times limit along the line from first (forward) or from the control, the de
     * Casteljau position on that leg; the sign follows whether x (horizontal line) or y grows
     * along the leg, with equal values giving minus.
     */
    private static long intersectSegment(Line2 line, PointList points, int index, float t, float limit, boolean forward)
    {
        long first = points.startPoint(index);
        long second = points.controlPoint(index);
        long third = points.endPoint(index);
        boolean horizontal = line.getSlope() == 0.0f && !line.isVertical();
        boolean trend = horizontal ? (forward ? Float.intBitsToFloat((int) second) > Float.intBitsToFloat((int) first) : Float.intBitsToFloat((int) third) > Float.intBitsToFloat((int) second)) : (forward ? PackedPoint.getY(second) > PackedPoint.getY(first) : PackedPoint.getY(third) > PackedPoint.getY(second));
        long[] result = new long[]{0L};
        line.pointAtDistance(forward ? first : second, (trend ? 1.0f : -1.0f) * t * limit, result);
        return result[0];
    }

    /**
     * When scanPairs finds no crossing, the outputs keep what the walk appended and adjustOffset
     * may record an offset.
     */
    static ClipResult clipPaths(PointList first, PointList second, boolean forward)
    {
        ClipResult result = new ClipResult();
        result.setForward(forward);
        result.setBackward(!forward);
        result.setFirstOutput(new PointList());
        result.setSecondOutput(new PointList());
        if (!scanPairs(first, second, result.getFirstOutput(), result.getSecondOutput(), forward))
        {
            adjustOffset(first, second, forward, result);
        }
        return result;
    }

    private static long pointAt(PointList points, int index, float t)
    {
        return new BezierSegment(points, index).pointAt(t);
    }

    /**
     * Only roots within [0, 1] are kept, filling the two slots in order with the parameter and
     * curve point; firstInterior and lastInterior tell whether each hit lies strictly between the
     * line's two points.
     */
    private static Intersection buildIntersection(long start, long end, BezierSegment seg, double[] params, boolean forward)
    {
        int length = params.length;
        if (length == 0)
        {
            return Intersection.none();
        }
        long[] points = new long[]{0L, 0L};
        float[] values = new float[2];
        int slot;
        boolean firstInterior = false;
        boolean lastInterior = false;
        int count = 0;
        for (int idx = 0; idx < length; idx = idx + 1)
        {
            float t = (float) params[idx];
            if (!(t < 0.0f) && !(t > 1.0f))
            {
                count = count + 1;
                slot = count - 1;
                values[slot] = t;
                float ratio = paramRatio(t, start, end, seg, forward);
                boolean interior = (ratio > 0.0f && ratio < 1.0f);
                if (count == 1)
                {
                    firstInterior = interior;
                }
                else
                {
                    lastInterior = interior;
                }
                points[slot] = seg.pointAt(t);
            }
        }
        if (count == 0)
        {
            return Intersection.none();
        }
        return new Intersection(true, firstInterior, lastInterior, count, points, values);
    }

    private static Intersection intersectAt(long start, long end, PointList points, int index)
    {
        BezierSegment seg = new BezierSegment(points, index);
        boolean forward = FixedMath.approxEqual(PackedPoint.getY(end), PackedPoint.getY(start));
        return buildIntersection(start, end, seg, solveCoefficients(start, end, seg, forward), forward);
    }

    /**
     * Found depends only on whether any root survived collectRoots; params holds the matching
     * parameter on the other segment.
     */
    private static Crossings findCrossings(PointList first, int firstIndex, PointList second, int secondIndex)
    {
        FloatList roots = FloatList.create();
        FloatList params = FloatList.create();
        BezierSegment a = new BezierSegment(first, firstIndex);
        BezierSegment b = new BezierSegment(second, secondIndex);
        solveRootsFirst(a, b, roots);
        collectParams(a, b, roots, params);
        if (roots.size() == 0)
        {
            return Crossings.none();
        }
        return new Crossings(true, roots.size(), params, roots);
    }

    /**
     * Returns points itself when seg has fewer than two points. Forward clips against seg's first
     * leg, backward against its last; with no hit moveEndpoint still shifts seg's end.
     */
    static PointList trimPath(LineSegment seg, PointList points, boolean forward)
    {
        if (seg.getPoints().size() < 2)
        {
            return points;
        }
        PointList out = new PointList();
        LongList path = seg.getPoints();
        long start;
        long next;
        if (forward)
        {
            start = path.get(0);
            next = seg.getPoints().get(1);
        }
        else
        {
            start = path.get(seg.getPoints().size() - 2);
            next = seg.getPoints().get(seg.getPoints().size() - 1);
        }
        long[] ends = new long[]{start, next};
        if (!clipAlongPath(seg, points, forward, ends, out))
        {
            moveEndpoint(seg, points, forward, ends);
        }
        return out;
    }

    private static Line2 lineOf(PointList points, boolean forward)
    {
        long[] ends = endpoints(points, forward);
        return new Line2(ends[0], ends[1]);
    }

    // Builds the quartic in the first segment's parameter whose roots are candidate crossings.
    private static void solveRootsFirst(BezierSegment a, BezierSegment b, FloatList roots)
    {
        long x0 = a.getQuadraticTerm();
        long x1 = a.getLinearTerm();
        long x2 = a.getStartValue();
        long y0 = b.getQuadraticTerm();
        long y1 = b.getLinearTerm();
        long y2 = b.getStartValue();
        double crossX0X1 = Float.intBitsToFloat((int) x0) * PackedPoint.getY(x1) - Float.intBitsToFloat((int) x1) * PackedPoint.getY(x0);
        float crossY0X1 = Float.intBitsToFloat((int) y0) * PackedPoint.getY(x1) - Float.intBitsToFloat((int) x1) * PackedPoint.getY(y0);
        float termY1X1 = Float.intBitsToFloat((int) y1) * PackedPoint.getY(x1);
        float termX1Y1 = Float.intBitsToFloat((int) x1) * PackedPoint.getY(y1);
        float offsetX1 = Float.intBitsToFloat((int) x1) * (PackedPoint.getY(x2) - PackedPoint.getY(y2)) + PackedPoint.getY(x1) * (-Float.intBitsToFloat((int) x2) + Float.intBitsToFloat((int) y2));
        double crossY0X0 = Float.intBitsToFloat((int) y0) * PackedPoint.getY(x0) - Float.intBitsToFloat((int) x0) * PackedPoint.getY(y0);
        double crossY1X0 = Float.intBitsToFloat((int) y1) * PackedPoint.getY(x0) - Float.intBitsToFloat((int) x0) * PackedPoint.getY(y1);
        double offsetX0 = Float.intBitsToFloat((int) x0) * (PackedPoint.getY(x2) - PackedPoint.getY(y2)) + PackedPoint.getY(x0) * (-Float.intBitsToFloat((int) x2) + Float.intBitsToFloat((int) y2));
        // The leading coefficient is minus the squared cross product of the two quadratic terms,
        // so it is zero when they are parallel.
        Polynomial poly = new Polynomial(-crossY0X0 * crossY0X0,
                -2.0 * crossY0X0 * crossY1X0,
                crossX0X1 * crossY0X1 - crossY1X0 * crossY1X0 - crossY0X0 * 2.0 * offsetX0,
                crossX0X1 * (termY1X1 - termX1Y1) - crossY1X0 * 2.0 * offsetX0,
                crossX0X1 * offsetX1 - offsetX0 * offsetX0);
        double[] rootsArr = poly.roots();
        collectRoots(a, b, rootsArr, roots);
    }

    /**
     * For each root, a parameter of b (the y-prefixed terms), solves a(s) = b(root) in x and adds
     * the first s in [0, 1], at most one per root.
     */
    private static void collectParams(BezierSegment a, BezierSegment b, FloatList roots, FloatList params)
    {
        long x0 = a.getQuadraticTerm();
        long x1 = a.getLinearTerm();
        long x2 = a.getStartValue();
        long y0 = b.getQuadraticTerm();
        long y1 = b.getLinearTerm();
        long y2 = b.getStartValue();
        for (int i = 0; i < roots.size(); i = i + 1)
        {
            float param = roots.get(i);
            Polynomial poly = new Polynomial(-Float.intBitsToFloat((int) x0),
                    -Float.intBitsToFloat((int) x1),
                    -Float.intBitsToFloat((int) x2) + Float.intBitsToFloat((int) y2) + Float.intBitsToFloat((int) y1) * param + Float.intBitsToFloat((int) y0) * param * param);
            double[] rootsArr = poly.roots();
            for (int k = 0; k < rootsArr.length; k = k + 1)
            {
                float f = (float) rootsArr[k];
                if (!(f < 0.0f) && !(f > 1.0f))
                {
                    params.add(f);
                    break;
                }
            }
        }
    }

    /**
     * Each candidate t in [0, 1] is plugged into b, and a's parameter is solved from the x and the
     * y equation separately; t is kept only when an x solution in [0, 1] lies within 0.0001 of a y
     * solution.
     */
    private static void collectRoots(BezierSegment a, BezierSegment b, double[] candidates, FloatList roots)
    {
        long x0 = a.getQuadraticTerm();
        long x1 = a.getLinearTerm();
        long x2 = a.getStartValue();
        long y0 = b.getQuadraticTerm();
        long y1 = b.getLinearTerm();
        long y2 = b.getStartValue();
        for (int i = 0; i < candidates.length; i = i + 1)
        {
            double t = candidates[i];
            if (!(t < 0.0) && !(t > 1.0))
            {
                double t2 = t * t;
                Polynomial poly = new Polynomial(
                    -Float.intBitsToFloat((int) x0),
                    -Float.intBitsToFloat((int) x1),
                    -Float.intBitsToFloat((int) x2) + Float.intBitsToFloat((int) y2) + Float.intBitsToFloat((int) y1) * t + Float.intBitsToFloat((int) y0) * t2);
                double[] xRoots = poly.roots();
                poly = new Polynomial(-PackedPoint.getY(x0),
                    -PackedPoint.getY(x1),
                    -PackedPoint.getY(x2) + PackedPoint.getY(y2) + PackedPoint.getY(y1) * t + t2 * PackedPoint.getY(y0));
                double[] yRoots = poly.roots();
                if (xRoots.length > 0 && yRoots.length > 0)
                {
                    for (int k = 0; k < xRoots.length; k = k + 1)
                    {
                        if (addIfDistinct(xRoots[k], yRoots, roots, t))
                        {
                            break;
                        }
                    }
                }
            }
        }
    }

    private static void copyStartPoint(PointList src, int index, PointList dst, float t)
    {
        copySegmentStart(src, index, dst, dst.size(), t);
    }

    /**
     * Head up to t: the start is kept, the control moves t of the way towards the old control and
     * the end becomes the curve point at t; start (0,0), control (4,0) and t 0.25 put the new
     * control at (1,0).
     */
    private static void copySegmentStart(PointList src, int index, PointList dst, int dstIndex, float t)
    {
        long start = src.startPoint(index);
        long outBack;
        long point;
        if (isInteriorParam(t))
        {
            long end = src.controlPoint(index);
            outBack = intersectSegment(new Line2(start, end), src, index, t, FixedMath.distance(start, end), true);
            point = pointAt(src, index, t);
        }
        else
        {
            outBack = src.controlPoint(index);
            point = src.endPoint(index);
        }
        dst.putSegment(dstIndex, start, outBack, point);
    }

    /**
     * Forward keeps the crossing with the largest first parameter; bestValue starts at
     * -Float.MAX_VALUE (forward) or Float.MAX_VALUE (backward) so any value wins.
     */
    private static void applyBestCrossing(PointList first, int firstIndex, PointList second, int secondIndex, PointList firstOut, PointList secondOut, boolean forward, Crossings cr)
    {
        int best = 0;
        float bestValue = forward ? -3.4028235E38f : 3.4028235E38f;
        for (int k = 0; k < cr.getFirstParams().size(); k = k + 1)
        {
            // Backward uses <= so the later of equal smallest values wins; forward's > keeps the
            // earlier.
            if (forward && cr.getFirstParams().get(k) > bestValue || !forward && cr.getFirstParams().get(k) <= bestValue)
            {
                bestValue = cr.getFirstParams().get(k);
                best = k;
            }
        }
        float startT = cr.getFirstParams().get(best);
        float endT = cr.getSecondParams().get(best);
        // Forward keeps first's tail and second's head at the crossing, backward the reverse, each
        // appended to its output.
        if (!forward)
        {
            copyStartPoint(first, firstIndex, firstOut, startT);
            copyPointAt(second, secondIndex, secondOut, endT);
        }
        else
        {
            copyPointAt(first, firstIndex, firstOut, startT);
            copyStartPoint(second, secondIndex, secondOut, endT);
        }
    }

    /**
     * Forward compares first's start with second's end; only ends that are apart get their tangent
     * lines intersected, and an offset is recorded only when the result differs from 0L, its
     * starting value.
     */
    private static void adjustOffset(PointList first, PointList second, boolean forward, ClipResult result)
    {
        long[] offset = new long[]{0L};
        if (!FixedMath.approxEqual(FixedMath.distance(forward ? first.startPoint(0) : first.endPoint(first.size() - 1), !forward ? second.startPoint(0) : second.endPoint(second.size() - 1)), 0.0f))
        {
            Line2.intersectLines(lineOf(first, forward), lineOf(second, !forward), offset);
        }
        if (!PackedPoint.equal(offset[0], 0L))
        {
            result.enableOffset();
            result.setOffset(offset[0]);
        }
    }

    /**
     * Runs when no segment meets the leg: the leg's line meets the chain's end tangent, and the
     * clamped point replaces seg's first point when forward, its last otherwise.
     */
    private static void moveEndpoint(LineSegment seg, PointList points, boolean forward, long[] ends)
    {
        Line2 line = new Line2(ends[0], ends[1]);
        Line2 edge = forward ? new Line2(points.controlPoint(points.size() - 1), points.endPoint(points.size() - 1)) : new Line2(points.controlPoint(0), points.startPoint(0));
        long[] moved = new long[]{0L};
        Line2.intersectLines(line, edge, moved);
        moved[0] = clampToBound(points, forward, ends, moved[0]);
        if (forward)
        {
            seg.getPoints().set(0, moved[0]);
        }
        else
        {
            seg.getPoints().set(seg.getPoints().size() - 1, moved[0]);
        }
    }

    /**
     * Only the first kept hit is used: forward moves seg's first point and appends the head up to
     * t, backward moves its last point and appends the tail.
     */
    private static void applyIntersection(boolean forward, PointList points, int index, Intersection hit, LineSegment seg, PointList out)
    {
        long point = hit.getPoints()[0];
        float t = hit.getParams()[0];
        if (forward)
        {
            seg.getPoints().set(0, point);
            copyStartPoint(points, index, out, t);
        }
        else
        {
            seg.getPoints().set(seg.getPoints().size() - 1, point);
            copyPointAt(points, index, out, t);
        }
    }

    /**
     * Adds t rather than root, once, when another value lies within 0.0001; the negated test also
     * counts a NaN difference as a match.
     */
    private static boolean addIfDistinct(double root, double[] others, FloatList roots, double t)
    {
        if (0.0 > root || root > 1.0)
        {
            return false;
        }
        for (int i = 0; i < others.length; i = i + 1)
        {
            if (!(Math.abs(root - others[i]) >= 0.0001))
            {
                roots.add((float) t);
                return true;
            }
        }
        return false;
    }

    // Walks both paths towards each other and stops at the first pair of segments that cross.
    private static boolean scanPairs(PointList first, PointList second, PointList firstOut, PointList secondOut, boolean forward)
    {
        // Forward walks first from its last segment down and second from 0 up; backward does the
        // opposite.
        int idxa = forward ? first.size() - 1 : 0;
        int step;
        for (int i = idxa; forward ? i >= 0 : i < first.size(); i = i + step)
        {
            secondOut.clear();
            int idxb = !forward ? second.size() - 1 : 0;
            while (true)
            {
                // step is shared: each inner pass resets it to -1, so after the break it moves i
                // down when forward, while backward sets it to 1 afterwards and the forward inner
                // walk uses 1 for idxb.
                step = -1;
                if (!forward ? idxb < 0 : idxb >= second.size())
                {
                    break;
                }
                Crossings cr = findCrossings(first, i, second, idxb);
                if (cr.isFound())
                {
                    applyBestCrossing(first, i, second, idxb, firstOut, secondOut, forward, cr);
                    return true;
                }
                secondOut.append(second, idxb);
                if (forward)
                {
                    step = 1;
                }
                idxb = idxb + step;
            }
            firstOut.append(first, i);
            if (forward == false)
            {
                step = 1;
            }
        }
        return false;
    }
}
