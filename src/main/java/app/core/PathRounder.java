/*
 * Builds offset copies of path elements at a radius and joins each offset piece to the one before
 * it. collectRounded passes an element through unchanged unless createRadii can turn its dashed
 * state into one radius per dash; in that case splitRounded offsets the element once per radius.
 * computeOffset puts a new Sequencer in the context field and passes this object as the
 * ValueChecker to the path's applyTo. checkSegment and checkColor then offset segments and curves,
 * add them to the context's input, and stitch them to earlier pieces through the payload and
 * markers. A point is a packed long whose low 32 bits hold the bits of its x float.
 */
package app.core;

import java.util.ArrayList;

public class PathRounder implements ValueChecker {
    static float[] EMPTY = new float[0];

    private ArrayList<PathElement> results;
    /**
     * Replaced by every computeOffset and splitRounded call and read by all the callbacks, so one
     * instance works on one element at a time; addRounded uses a fresh instance.
     */
    private Sequencer context;

    private static long adjustPoint(PointList points, int i, Line2 line1, Line2 line2, long point1, long point2) {
        long[] point = new long[]{0};
        // intersect the shifted lines, using the normal at the vertex when they are parallel
        boolean parallel = Line2.isParallel(line1, line2);
        Line2.intersectInto(line1.projectPoint(point1), parallel ? line1.normalAt(points.pointAt(i)) : line2.projectPoint(point2), point);
        return point[0];
    }

    /**
     * a is the distance from the corner p3 to p1, b from p3 to p2, and c from p1 to p2. The result
     * is p3 moved along line by -kappa times the sign of p3.y - p1.y, or of the x difference when
     * the y values are equal. A non-positive kappa returns 0L, which connectCorner reads as no
     * fillet point.
     */
    private static long filletOffset(Line2 line, long p1, long p2, long p3, float radius) {
        float a = FixedMath.distance(p3, p1);
        float b = FixedMath.distance(p3, p2);
        float c = FixedMath.distance(p2, p1);
        // distance from control point to point on fillet
        float kappa = (a + b - (radius - 2 * c)) * a / (a - c + b);

        // Example: a = 3, b = 4, c = 5 and radius 1 give kappa = (3 + 4 - (1 - 10)) * 3 / (3 - 5 +
        // 4) = 24. Since 24 > 3, the next step subtracts 3 * (8 - 1) = 21, leaving 3.
        if (kappa > 0f)
        {
            // Whole multiples of a are taken off, so kappa ends up within a.
            kappa = kappa > a ? kappa - a * ((float) Math.ceil(kappa / a) - 1f) : kappa;
            long[] point = new long[1];
            int signY = DecimalMath.signum(PackedPoint.getY(p3) - PackedPoint.getY(p1));
            if (signY == 0)
                signY = DecimalMath.signum(Float.intBitsToFloat((int) p3) - Float.intBitsToFloat((int) p1));
            line.shiftAlong(p3, -signY * kappa, point);
            return point[0];
        }
        return 0L;
    }

    /**
     * Without a payload the points are returned untouched. Otherwise a started context trims them
     * against the payload, and an unstarted one clips them against the start marker; both rewrite
     * points in place.
     */
    private PointList finishPath(PointList points) {
        var pending = context.getPayload();
        if (pending != null) {
            if (context.isStarted())
                reverseSide(points);
            else
                forwardSide(points);
        }
        return points;
    }

    /**
     * Used for three or more points. When the first and last points coincide, the repeated point
     * is dropped and the path counts as closed. setClosed must run before computeOffsetPoints,
     * because that method reads isClosed to decide whether the last point is a cap.
     */
    private LineSegment offsetClosed(LineSegment seg, int size, float radius) {
        boolean closed = context.isClosed();

        int length = size;
        // first and last point coincide: treat as closed and skip the repeated point
        if (FixedMath.samePoint(seg.getPoints().get(0), seg.getPoints().get(size - 1))) {
            length--;
            closed = true;
        }

        context.setClosed(closed);
        //iterate through all the segments constructing parallel lines
        ArrayList<Line2> lines = new ArrayList<Line2>(length);
        buildOffsetSegments(seg, lines, length, radius);
        //find the intersections of each segment
        LineSegment tLine = new LineSegment(computeOffsetPoints(seg, lines, radius), false);
        return tLine;
    }

    /**
     * Only a crossing result is handled. When the bound passes isCollinear with both end edges, a
     * bound nearer to tail[0] than the radius is added as a one-point segment, and a farther bound
     * goes to connectCorner. Otherwise the midpoint of buff[1] and tail[1] is added, so (0, 0) and
     * (4, 2) give (2, 1).
     */
    private void offsetSegment(ClipResult clip, PointList start, PointList end, boolean reverse) {
        if( !clip.isCrossing())
            return;
        long[] buff = CurveClipper.endpoints(start, reverse);
        long[] tail = CurveClipper.endpoints(end, !reverse);
        long bound = clip.getBound();

        if (isCollinear(bound, buff, tail)) {
            float k = FixedMath.distance(tail[0], bound);
            float radius = context.getClock().getYCoord();
            if (k < radius) {
                context.getInput().addSegment(new long[]{bound}, false);
                return;
            }
            connectCorner(buff, tail, bound, k, radius, reverse);
            return;
        }
        float dx = Float.intBitsToFloat((int) buff[1]);
        dx += (Float.intBitsToFloat((int) tail[1]) - dx) / 2;
        float dy = PackedPoint.getY(buff[1]);
        dy += (PackedPoint.getY(tail[1]) - dy) / 2;
        context.getInput().addSegment(new long[]{PackedPoint.pack(dx, dy)}, false);
    }

    /**
     * The control points at prev and next are moved by the radius along the normals there, on the
     * side isLeftOf picks. The vertex becomes adjustPoint's result from seg1, seg2 and those moved
     * points. All three values are written back, so offsetCurves changes the list in place as it
     * loops.
     */
    private void offsetVertex(PointList points, int i, float radius) {
        long prev_i = points.prevPoint(i);
        long point_i = points.pointAt(i);
        long next_i = points.nextPoint(i);
        Line2 seg1 = new Line2(prev_i, point_i);
        Line2 seg2 = new Line2(next_i, point_i);
        Line2 offs1 = seg1.normalAt(prev_i);
        Line2 offs2 = seg2.normalAt(next_i);

        long point = 0;
        long[] point12 = new long[]{0};
        // offs1/2 = lines normal to seg 1, 2 and at dist=radius from base point
        offs1.shiftAlong(prev_i, isLeftOf(prev_i, point_i) ? -1f * radius : radius, point12);
        long prev_i_1 = point12[0];
        offs2.shiftAlong(next_i, isLeftOf(point_i, next_i) ? -1f * radius : radius, point12);
        long next_i_1 = point12[0];
        point = adjustPoint(points, i, seg1, seg2, prev_i_1, next_i_1);
        points.setPrev(i, prev_i_1);
        points.setNext(i, next_i_1);
        points.setPoint(i, point);
    }

    /**
     * Fallback for computeOffsetPoints when the offset lines of edges i and i+1 do not meet. The
     * radius sign flips unless isLeftOf holds for the edge, and line i is crossed with a line
     * built from the normal at point_i; the result goes into point.
     */
    private void adjustStart(LineSegment seg, float radius, ArrayList<Line2> lines, int i, long[] point) {
        boolean last = (i == seg.getPoints().size() - 1); //Last point
        long point_i = seg.getPoints().get(i);
        long point_i1 = seg.getPoints().get(last ? 0 : i + 1); //Join 0 with end

        if (!isLeftOf(point_i, point_i1))
            radius *= -1f;
        Line2 line = lines.get(i);
        Line2 sl = line.scaled(radius);
        {
            Line2 avg = sl.normalAt(point_i);
            Line2 al = avg.scaled(radius);
            Line2.intersectInto(lines.get(i), al, point);
        }
    }

    /**
     * The last edge wraps to point 0. The radius is negated for edges where isLeftOf holds, which
     * sets the side of each offset line.
     */
    private void buildOffsetSegments(LineSegment seg, ArrayList<Line2> lines, int length, float radius) {
        for (int count = 0; count < length; count++) {
            boolean last = (count == length - 1); //End
            lines.add(new Line2(seg.getPoints().get(count), seg.getPoints().get(last ? 0 : count + 1))
                                .scaled(isLeftOf(seg.getPoints().get(count), seg.getPoints().get(last ? 0 : count + 1)) ? -1f * radius : radius));
        }
    }

    /**
     * kappa is k capped at the radius. When both fillet points exist, a curve edge[1], p1, p2,
     * tail[1] is added. Otherwise, when k exceeds the radius, p is replaced by the point kappa
     * along the tail line from tail[0] (when reverse) or tail[1], taken negatively when p's x is
     * smaller than that point's x. The single point p is then added.
     */
    private void connectCorner(long[] edge, long[] tail, long p, float k, float radius, boolean reverse) {
        float kappa = k > radius ? radius : k;
        Line2 el = new Line2(edge[0], edge[1]);
        Line2 tl = new Line2(tail[0], tail[1]);
        long p1 = filletOffset(el, edge[1], tail[1], p, kappa);
        long p2 = filletOffset(tl, tail[1], edge[1], p, kappa);
        if (!PackedPoint.equal(p1, 0) && !PackedPoint.equal(p2, 0))
            context.getInput().addCurve(new long[]{ edge[1], p1, p2, tail[1] });
        else {
            if( k > radius)
            { // intersection too far from end point, use fixed length intersection
                boolean down = Float.intBitsToFloat((int) p) < Float.intBitsToFloat((int) (reverse ? tail[0] : tail[1]));
                long[] t = new long[]{0};
                tl.shiftAlong(reverse ? tail[0]: tail[1], down ? -kappa : kappa, t);
                p = t[0];
            }
            context.getInput().addSegment(new long[]{p}, false);
        }
    }

    private static boolean isCollinear(long point, long[] buff, long[] tail) {
        boolean b = isOnLine(buff, point);
        boolean tLine = isOnLine(tail, point);
        return tLine && b;
    }

    /**
     * Only the component signs of buff[0] - buff[1] and buff[0] - p are compared; an axis matches
     * when the signs agree or either sign is zero. For buff (0, 0) to (2, 2), p = (5, 1) passes,
     * because both vectors have signs (-1, -1).
     */
    private static boolean isOnLine(long[] buff, long p) {
        long f = distanceVector(buff[0], buff[1]);
        long g = distanceVector(buff[0], p);
        return ((Float.intBitsToFloat((int) f) == Float.intBitsToFloat((int) g)) ||
                (Float.intBitsToFloat((int) f) == 0f) ||
                (Float.intBitsToFloat((int) g) == 0f))
               &&
               (PackedPoint.getY(f) == PackedPoint.getY(g) ||
                (PackedPoint.getY(f) == 0f) ||
                (PackedPoint.getY(g) == 0f));
    }

    private static long[] edgeIntersections(LineSegment seg, int i, Line2 line) {
        long[] point = new long[]{0};
        long[] edge = new long[2];
        boolean last = (i == seg.getPoints().size() - 1); //Last point
        long point_i = seg.getPoints().get(i);
        long point_i1 = seg.getPoints().get(last ? 0 : i + 1); //Join 0 with end
        Line2 dependent1 = new Line2(point_i, point_i1);
        Line2 dependent2 = new Line2(point_i, point_i1);
        //intersect the shifted line with the normals at both ends of the segment
        Line2 dep1 = dependent1.normalAt(point_i); //normal at segment start
        Line2 dep2 = dependent2.normalAt(point_i1); //normal at segment end

        Line2.intersectInto(line, dep1, point);
        edge[0] = point[0];
        Line2.intersectInto(line, dep2, point);
        edge[1] = point[0];
        return edge; 
    }

    private long[] computeOffsetPoints(LineSegment seg, ArrayList<Line2> lines, float len) {
        int count = lines.size();
        long[] offsetPoints = new long[count];
        long[] point = new long[]{0};

        //compute the intersections of the parallel segments
        for (int i = 0; i < lines.size(); i++) {
            boolean fin = (i == lines.size()-1);
            int cur = fin ? 0 : i + 1;

            //find normal at end points of intersection
            long[] edge = edgeIntersections(seg, i, lines.get(i));

            {
                // find the point of intersection of the n + 1 lines
                boolean capped = context.isClosed() && (context.getIndex() == 1);
                boolean joined = Line2.intersectSegments(lines.get(i), lines.get(cur),
                        point, false);
                // the offset lines did not intersect, adjust to the offset line
                if (!joined)
                    adjustStart(seg, len, lines, i, point);
                offsetPoints[cur] = point[0];
                if (i == 0) //Add first point
                    offsetPoints[0] = edge[0];

                if( i == count-2 && !capped)
                {   //Add final point
                    offsetPoints[count-1] = edge[1];
                    break;
                }
            }
        }
        return offsetPoints;
    }

    private PackedColor[] createColors(PackedColor source, PointList points) {
        PackedColor[] mesh = new PackedColor[points.count()];
        for (int q = 0; q < mesh.length; q++)
            mesh[q] = new PackedColor(points, q);
        context.prepare(points, mesh, source);
        return mesh;
    }

    //align the start of offset path
    private void adjustClosure() {
        // Both lists need at least two points, and the payload is cast to LineSegment. When the
        // first edge of pending meets the last edge of payload, both endpoints move to that
        // meeting point so the two pieces join.
        if (context.getPending().getPoints().size() >= 2 && ((LineSegment) context.getPayload()).getPoints().size() >= 2) {
            LineSegment payload = (LineSegment) context.getPayload();
            Line2 l1 = new Line2(context.getPending().getPoints().get(0), context.getPending().getPoints().get(1));
            Line2 tLast = new Line2(payload.getPoints().get(payload.getPoints().size() - 2), payload.getPoints().get(payload.getPoints().size() - 1));
            long[] point1 = new long[]{0};
            if (Line2.intersectSegments(l1, tLast, point1, true)) {
                context.getPending().getPoints().setAt(0, point1[0]);
                ((LineSegment) context.getPayload()).getPoints().setAt(payload.getPoints().size() - 1, point1[0]);
            }
        }
    }

    private void offsetForward() {
        PointList trimmed = CurveClipper.trimPath(context.getPending(), context.getStartMarker(), true);
        context.applySegments(trimmed);
    }

    private void offsetBackward() {
        PointList trimmed = CurveClipper.trimPath((LineSegment) context.getPayload(), context.getEndMarker(), false);
        context.fillSegments(trimmed);
    }

    private void offsetBoth() {
        ClipResult result = CurveClipper.clipPaths(context.getEndMarker(), context.getStartMarker(), true);
        if(result.isCrossing())
        {
            offsetSegment(result, context.getEndMarker(), context.getStartMarker(), true);
            return;
        }
        PointList fill = result.getLeft();
        PointList apply = result.getRight();
        context.fillSegments(fill);
        context.applySegments(apply);
    }

    private void offsetByDirection() {
        if (context.isStarted())
            offsetBackward();
        else
            offsetBoth();
    }

    private void offsetDispatchInner() {
        if (context.isStarted())
            adjustClosure();
        else
            offsetForward();
    }

    /**
     * Chooses by the context's two flags: ready and started runs adjustClosure, ready alone runs
     * offsetForward, started alone runs offsetBackward, and neither runs offsetBoth.
     */
    private void offsetDispatch() {
        if (context.isReady())
            offsetDispatchInner();
        else
            offsetByDirection();
    }

    /**
     * Reads the dashes as pairs (prev, next) and returns one point per pair, with x = width *
     * (next - prev) and y = width * (prev + next) / 2 - width / 2. Width 10 with dashes {0.2, 0.6}
     * gives x = 4 and y = 4 - 5 = -1. Returns null when there is no full pair, or when any entry
     * lies outside 0..1 or is smaller than the entry before it, even across pairs.
     */
    private static Point2f[] createRadii(StrokeStyle style) {
        int length = style.getDashes().length / 2;
        if (length == 0) return null;

        Point2f[] results = new Point2f[length];
        float radius = style.getWidth()/2f;
        float prev = 0f, next;
        boolean fin = false;
        int count = 0;
        for (int p = 0; p < style.getDashes().length; p++) {
            next = style.getDashes()[p];
            if (next < 0f || next > 1f || next < prev)
                return null;
            if (fin) {
                float y = style.getWidth() * (prev + next) / 2f;
                float x = style.getWidth() * (next - prev);
                results[count++] = new Point2f(x, y - radius);
                fin = false;
            } else
                fin = true;
            prev = next;
        }

        return results;
    }

    /**
     * The step from the last point of the context output to the last point of the payload (the
     * fourth raw values for PackedColor) is added to the segment's only point. A payload of
     * another type gives 0L for p2; an output of neither type gives 0L for both.
     */
    private LineSegment extrapolate(LineSegment seg) {
        long p1, p2;
        if (context.getOutput() instanceof PackedColor) {
            p1 = ((PackedColor) context.getOutput()).getFourthRaw();
            PackedColor s2 = Casts.castTo(context.getPayload(), PackedColor.class);
            p2 = (s2 != null) ? s2.getFourthRaw() : 0L;
        }
        else if (context.getOutput() instanceof LineSegment) {
            p1 = ((LineSegment) context.getOutput()).getPoints().get(((LineSegment) context
                                                                                  .getOutput())
                                                                                  .getPoints()
                                                                                  .size() - 1);
            LineSegment next = Casts.castTo(context.getPayload(), LineSegment.class);
            p2 = (next != null) ? next.getPoints().get(next.getPoints().size() - 1) : 0L;
        } else
            p1 = p2 = 0L;

        float width = Float.intBitsToFloat((int) p2);
        width -= Float.intBitsToFloat((int) p1);
        float height = PackedPoint.getY(p2);
        height -= PackedPoint.getY(p1);

        long seed = seg.getPoints().get(0);
        long nseed = PackedPoint.pack(Float.intBitsToFloat((int) seed) + width, PackedPoint.getY(seed) + height);
        long[] nls = new long[]{nseed};
        return new LineSegment(nls, false);
    }

    /**
     * Uses the direction from a to b, reversed when the context is analyzed. A direction with x
     * near zero counts when y decreases; any other direction counts when x increases. (0, 0) to
     * (3, 1) gives true and (0, 0) to (-3, 1) gives false; with the context analyzed these flip.
     */
    private boolean isLeftOf(long a, long b) {
        float dx = Float.intBitsToFloat((int) b);
        dx -= Float.intBitsToFloat((int) a);

        float dy = PackedPoint.getY(b);
        dy -= PackedPoint.getY(a);

        if (context.isAnalyzed()) {
            dx *= -1f;
            dy *= -1f;
        }

        return FixedMath.approxEqual(dx, 0f) ? dy < 0f : dx > 0f;

    }

    private static long distanceVector(long a, long b) {
        return PackedPoint.pack(DecimalMath.signum(Float.intBitsToFloat((int) a) - Float.intBitsToFloat((int) b)),
                DecimalMath.signum(PackedPoint.getY(a) - PackedPoint.getY(b)) );
    }

    private PointList reverseSide(PointList points) {
        PointList trimmer = CurveClipper.trimPath((LineSegment) context.getPayload(), points, false);
        //copy the trimmed points back in reverse order
        points.clear();
        for (int i = trimmer.count() - 1; i >= 0; i--)
            points.addFrom(trimmer, i);
        return points;
    }

    /**
     * With a crossing clip result, offsetSegment handles it and points stays as is. Otherwise the
     * left part's last point takes the right part's last prevPoint as its next, the left part is
     * applied, and points is refilled with the right part in reverse order.
     */
    private PointList forwardSide(PointList points) {
        ClipResult result = CurveClipper.clipPaths(context.getStartMarker(), points, false);

        if( result.isCrossing())
        {   // crossing points returned instead of clipped paths
            offsetSegment(result, context.getStartMarker(), points, false);
            return points;
        }

        PointList trimmer = result.getLeft();
        PointList ripper = result.getRight();
        {
            //knit lines together
            trimmer.setNext(trimmer.count() - 1, ripper.prevPoint(ripper.count() - 1));
            context.applySegments(trimmer);
            points.clear();
            //copy the remaining part back in reverse order
            for (int i = ripper.count() - 1; i >= 0; i--)
                points.addFrom(ripper, i);
        }

        return points;
    }

    /**
     * The radius travels as the second coordinate of the Point2f, with 1 as the first.
     */
    public static PathElement offsetShape(PathElement t, float radius) {
        return new PathRounder().computeOffset(t, new Point2f(1f, radius));
    }

    /**
     * The offset line is crossed with the normals at both endpoints, which gives a two-point
     * segment. The radius sign follows the same isLeftOf rule as buildOffsetSegments.
     */
    LineSegment offsetPair(LineSegment seg, float radius) {
        long[] point = new long[]{0};
        var src = seg.getPoints();
        long p1 = src.get(0);
        long p2 = src.get(1);
        Line2 base = new Line2(p1, p2);
        Line2 shifted = base.scaled(isLeftOf(src.get(0), src.get(1)) ? -1f * radius : radius);
        Line2 p1_0 = base.normalAt(src.get(0));
        Line2 p2_1 = base.normalAt(src.get(1));
        long[] offset = new long[]{0, 0};
        Line2.intersectInto(shifted, p1_0, point);
        offset[0] = point[0];
        Line2.intersectInto(shifted, p2_1, point);
        offset[1] = point[0];
        return new LineSegment(offset, false);
    }

    /**
     * Runs the path through this object with a fresh results list; then computeOffset builds a new
     * context, runs the path again and appends its element. Any exception, including
     * computeOffset's wrapped one, returns a list that holds one default PathElement.
     */
    ArrayList<PathElement> splitRounded(PathElement t, Point2f radius) {
        try {
            context = new Sequencer(t, radius);
            results = new ArrayList<>();
            t.getPath().applyTo(this);
            Lists.addAndGetIndex(results, computeOffset(t, radius));
            return results;
        } catch (Exception e) {
            ArrayList<PathElement> results = new ArrayList<>();
            results.add(new PathElement());
            return results;
        }
    }

    final void setContext(Sequencer context)
    {
        this.context = context;
    }
    /**
     * Each vertex is offset in order before duplicates are removed, so finishPath and createColors
     * only see the cleaned list.
     */
    final PackedColor[] offsetCurves(PackedColor src, float radius) {
        PackedColor[] mesh;
        PointList points = src.toPoint();

        //output of the offset points for connected lines
        for (int q = 0; q < points.count(); q++)
            offsetVertex(points, q, radius);

        //remove lines of zero length
        CurveClipper.removeDuplicates(points);

        PointList finish = finishPath(points);

        mesh = createColors(src, finish);

        return mesh;
    }

    final ArrayList<PathElement> getResult()
    {
        return results;
    }

    @Override
    public final boolean checkPath(Path2 path) {
        context.analyze(path);
        return true;
    }

    final Sequencer getContext()
    {
        return context;
    }

    /**
     * Joins pieces only for a closed path with more than one segment.
     */
    @Override
    public boolean verifyPath(Path2 path) {
        if (path.getSegments().size() > 1 && path.isClosed())
            offsetDispatch();
        return true;
    }

    /**
     * The phase is incremented before offsetting, and each resulting PackedColor is appended to
     * the input's elements.
     */
    @Override
    public boolean checkColor(PackedColor src) {
        Sequencer context = this.context;
        context.setPhase(context.getPhase() + 1);

        float radius = context.getClock().getYCoord();
        final PackedColor[] colors = offsetCurves(src, radius);

        for (PackedColor mesh : colors)
            Lists.addAndGetIndex(context.getInput().getElements(), mesh);
        return true;
    }

    @Override
    public boolean checkSegment(LineSegment seg) {
        Sequencer context = this.context;
        context.setPhase(context.getPhase() + 1);

        float radius = this.context.getClock().getYCoord();
        LineSegment tLine = offsetPolyline(seg, radius);

        if(null != tLine)
            Lists.addAndGetIndex(context.getInput().getElements(), tLine);
        return true;
    }

    final void setResult(ArrayList<PathElement> results)
    {
        this.results = results;
    }

    /**
     * With a payload, a started context joins the new line to the payload's endpoints, while an
     * unstarted one applies the new line trimmed against the start marker and is marked finished.
     * In every case the new line and its source then become the ready pair.
     */
    void updateContext(LineSegment seg, LineSegment tLine) {
        Sequencer context = this.context;
        var pending = context.getPayload();
        if (pending != null) {
            if (context.isStarted())
            {
                CurveClipper.joinEndpoints(tLine, (LineSegment) context.getPayload());
            }
            else
            {
                PointList trimmed = CurveClipper.trimPath(tLine, context.getStartMarker(), true);
                context.applySegments(trimmed);
                context.markFinished();
            }
        }
        context.markReady(tLine, seg);
    }

    /**
     * The element is added unchanged when it has no state, its cap is 1, it has no dashes, its
     * dash style and join are both 2, or createRadii rejects its dashes. Only otherwise is it
     * split, with one splitRounded run per radius.
     */
    final void collectRounded(ArrayList<PathElement> results, PathElement t) {
        if (t.getState() != null && t.getState().getCap() != 1) {
            if (!FixedMath.hasDashes(t.getState().getDashes())) {
                Lists.addAndGetIndex(results, t);
                return;
            } else {
                if (t.getState().getDashStyle() == 2
                        && t.getState().getJoin() == 2) {
                    Lists.addAndGetIndex(results, t);
                    return;
                }
                Point2f[] radii = createRadii(t.getState());
                if (radii == null) {
                    Lists.addAndGetIndex(results, t);
                    return;
                }

                results.ensureCapacity(results.size() + radii.length);
                for (Point2f rad : radii)
                    Lists.addAllFrom(results, splitRounded(t, rad));
            }
        } else
            Lists.addAndGetIndex(results, t);
    }

    /**
     * An empty segment is returned as is and leaves the context untouched. Three or more points
     * use offsetClosed, one point uses extrapolate, and two points use offsetPair.
     */
    LineSegment offsetPolyline(LineSegment seg, float radius) {
        int testPnts = seg.getPoints().size();

        if (testPnts <= 0)
            return seg;
        LineSegment tLine = testPnts > 2 ? offsetClosed(seg, testPnts, radius)
                                         : (testPnts == 1) ? extrapolate(seg) : offsetPair(seg, radius);

        updateContext(seg, tLine);
        return tLine;
    }

    /**
     * The context's scratch element is the result. One with a stroke width below 1 is rebuilt
     * through CurveBuilder.apply and keeps its brush as the clip. Exceptions are rethrown wrapped
     * in RuntimeException.
     */
    PathElement computeOffset(PathElement t, Point2f radius) {
        try {
            context = new Sequencer(t, radius);
            t.getPath().applyTo(this);
            PathElement pf = context.getScratch();
            if (pf.getState().getWidth() < 1f)
            {
                Template clip = pf.getState().getBrush();
                var sp = CurveBuilder.apply((pf).getPath(), pf.getState());
                pf = new PathElement(sp);
                pf.setClip(clip);
            }

            return pf;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void addRounded(ArrayList<PathElement> result, PathElement t) {
        new PathRounder().collectRounded(result, t);
    }
}
