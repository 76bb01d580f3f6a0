/*
 * Combines pairs of polygon contours and folds a set of contours into one polygon. Vertex Y values
 * act as flags: walking and cutting edges marks crossing vertices with Y = 1, and traceOutline
 * switches to the other contour at each flagged vertex it meets. combine and union both reverse
 * their inputs in place first; combine then finds crossings on the inputs themselves, while union
 * works on copies. resolve reduces a larger set by repeatedly joining the last contour to its
 * closest partner with joinContours.
 */
package app.layout2;

import app.core.FixedMath;
import app.core.FloatList;
import app.core.PackedPoint;
import app.core.Line2;
import java.util.ArrayList;

final class ContourMerger {

    /**
     * Compares the segment's start point (useEndCoord true) or end point with the contour point;
     * on a match, the vertex at the matching start or end index of the second contour (foldA true)
     * or the first is flagged and moved onto that point, and true tells walkSegment that nothing
     * needs inserting.
     */
    private static boolean connectPoint(Line2 seg, ContourPairState state,
                                        boolean foldA, boolean useEndCoord, Position contourPoint) {
        boolean matches = FixedMath.isEqual(
            useEndCoord ? seg.getStartPoint() : seg.getEndPoint(), contourPoint.getX());
        if (!matches) return false;

        Polygon contour = foldA ? state.getSecond() : state.getFirst();
        int idx = foldA ? (useEndCoord ? state.getSecondStart() : state.getSecondEnd())
                        : (useEndCoord ? state.getFirstStart() : state.getFirstEnd());
        Position dest = contour.getVertex(idx);
        dest.setY(1);
        dest.setX(contourPoint.getX());
        return true;
    }

    /**
     * Stores in result[0] the lowest-Y vertex index of the contour to trace from and returns true
     * when that is c1. A rectangular c1 defers to c2, a rectangular c2 to c1; otherwise the
     * smaller float in the low 32 bits of the packed vertex wins, with PackedPoint.getY breaking
     * ties, so 2.0 against 3.0 picks c1.
     */
    private static boolean chooseStart(Polygon c1, Polygon c2, int[] result) {
        int idx1 = c1.indexOfMinY();
        int idx2 = c2.indexOfMinY();
        boolean b1 = c1.isRect();
        boolean r;
        if (b1) {
            r = false;
        } else if (c2.isRect()) {
            r = true;
        } else {
            long p1 = c1.getVertex(idx1).getX();
            long p2 = c2.getVertex(idx2).getX();
            r = (Float.intBitsToFloat((int) p1) < Float.intBitsToFloat((int) p2))
                || (Float.intBitsToFloat((int) p1) == Float.intBitsToFloat((int) p2)
                    && PackedPoint.getY(p1) < PackedPoint.getY(p2));
        }
        result[0] = r ? idx1 : idx2;
        return r;
    }

    /**
     * Keeps the pairing with the smallest getBestDistance; on ties the earlier index stays, and a
     * list holding only the start contour gives null.
     */
    private static ContourPairing findClosestPair(ArrayList<Polygon> contours, int startIdx) {
        ContourPairing best = null;
        for (int j = 0; j < contours.size(); j++) {
            if (startIdx == j) continue;
            Polygon a = contours.get(startIdx);
            Polygon b = contours.get(j);
            ContourPairing pairing = new ContourPairing(a, b, startIdx, j);
            if (best == null || pairing.getBestDistance() < best.getBestDistance()) {
                best = pairing;
            }
        }
        return best;
    }

    private static void mergeClosestPair(ArrayList<Polygon> contours, int startIdx) {
        ContourPairing pairing = findClosestPair(contours, startIdx);
        Polygon result = contours.get(pairing.getStartIndex());
        Polygon other = contours.get(pairing.getEndIndex());
        joinContours(result, other, pairing);
        // The joined contour is re-added at index 0, so mergeAll keeps working from the back of
        // the list.
        contours.remove(pairing.getStartIndex());
        contours.remove(pairing.getEndIndex());
        contours.add(0, result);
    }

    /**
     * Returns the first flagged vertex whose successor, wrapping past the end, is also flagged or
     * lies inside b, or -1 when none qualifies.
     */
    private static int findEdgeIndex(Polygon a, Polygon b) {
        for (int i = 0; i < a.size(); i++) {
            if (a.getVertex(i).getY() != 1) continue;
            Position next = a.getVertex(a.wrapIndex(i + 1));
            if (next.getY() == 1 || b.contains(next.getX())) return i;
        }
        return -1;
    }

    /**
     * Both inputs are reversed in place, but crossings are searched and inserted only on the
     * copies.
     */
    private static Polygon intersect(Polygon c1, Polygon c2) {
        c1.reverse(true);
        c2.reverse(true);
        Polygon copy1 = c1.copy();
        Polygon copy2 = c2.copy();
        boolean hasIntersection = detectIntersection(copy1, copy2);
        return buildFromTrace(copy1, copy2, hasIntersection, c1, c2);
    }

    private static int countContained(Polygon container, Polygon candidate) {
        int count = 0;
        for (int i = 0; i < candidate.size(); i++) {
            if (container.contains(candidate.getVertex(i).getX())) count++;
        }
        return count;
    }

    /**
     * Used when the contours do not cross: any vertex of other inside base keeps only base;
     * failing that, any vertex of base inside other keeps only other; otherwise both stay. base is
     * tested first, so it wins when each holds vertices of the other.
     */
    private static ContourSet mergeContours(Polygon base, Polygon other) {
        int containedOther = countContained(base, other);
        if (containedOther == other.size()) return new ContourSet(base);
        if (containedOther != 0) return new ContourSet(base);

        int containedBase = countContained(other, base);
        if (containedBase == base.size()) return new ContourSet(other);
        if (containedBase != 0) return new ContourSet(other);

        return new ContourSet(base, other);
    }

    private static Polygon mergeAll(ContourSet contours) {
        contours.strokeAll();
        ArrayList<Polygon> list = contours.copySegments();
        // Each call removes two contours and adds one, so i always names the current last slot; 4
        // contours take 3 merges and leave one at index 0.
        for (int i = list.size() - 1; i > 0; i--) {
            mergeClosestPair(list, i);
        }
        return list.get(0);
    }

    private static boolean detectIntersection(Polygon first, Polygon second) {
        // Fewer than 3 vertices on either side counts as no crossing, which sends callers to the
        // containment test.
        if (first.size() < 3 || second.size() < 3) return false;

        ContourPairState state = new ContourPairState(first, second);

        for (int i = 0; i < first.size(); i++) {
            state.setReference(first.getVertex(i).getX());
            state.markStart(i);
            state.setEnd(first.wrapIndex(i + 1));
            Line2 seg1 = segmentAt(first, i);

            for (int j = 0; j < second.size(); j++) {
                state.setSecondIndex(j);
                processSegment(state, seg1);
            }
        }

        // Collected crossing points are spliced into the contours only once the state reports
        // finished; otherwise no points are inserted and false is returned.
        if (state.isFinished()) {
            fillTrace(state, true);
            fillTrace(state, false);
        }
        return state.isFinished();
    }

    private static ContourSet intersectContours(Polygon c1, Polygon c2) {
        c1.reverse(true);
        c2.reverse(true);
        boolean hasIntersection = detectIntersection(c1, c2);
        return buildResult(c1, c2, hasIntersection);
    }

    static Polygon resolve(ContourSet input) {
        if (input.size() == 0) return new Polygon();
        if (input.size() == 1) return input.segmentAt(0);
        return mergeAll(input);
    }

    static Polygon union(Polygon c1, Polygon c2) {
        if (c1 == null && c2 == null) return new Polygon();
        if (c2 == null || c2.size() == 0) return new Polygon();
        if (c1 == null || c1.size() == 0) return new Polygon();
        return intersect(c1, c2);
    }

    private static void walkSegment(Line2 seg, ContourPairState state, boolean isA) {
        // Flags the walked contour's start vertex; if neither end of the segment coincides with
        // it, that contour's bound is queued on the other contour's start-edge list, ordered by
        // distance from the other contour's bound.
        state.reset();

        Polygon first = isA ? state.getFirst() : state.getSecond();
        int start = isA ? state.getFirstStart() : state.getSecondStart();
        Position point = first.getVertex(start);
        point.setY(1);

        if (connectPoint(seg, state, isA, true, point)) return;
        if (connectPoint(seg, state, isA, false, point)) return;

        int startIdx = isA ? state.getSecondStart() : state.getFirstStart();
        ArrayList<Position> targetList = isA
            ? state.getSecondPoints(startIdx) : state.getFirstPoints(startIdx);
        FloatList targetVals = isA
            ? state.getSecondValues(startIdx) : state.getFirstValues(startIdx);
        long clipBound = isA ? state.getSecondBound() : state.getFirstBound();
        long coord = isA ? state.getFirstBound() : state.getSecondBound();

        insertPoint(targetList, targetVals, clipBound, coord);
    }

    private static boolean findStart(Polygon c1, Polygon c2, int[] result) {
        // c1 is searched first and gives true; otherwise result[0] comes from c2 and may be -1,
        // which buildFromTrace turns into an empty polygon.
        int edge = findEdgeIndex(c1, c2);
        if (edge != -1) {
            result[0] = edge;
            return true;
        }
        result[0] = findEdgeIndex(c2, c1);
        return false;
    }

    /**
     * Steps one vertex around the ring: with 4 vertices, forward from 3 gives 0 and backward from
     * 0 gives 3.
     */
    private static int nextIndex(Polygon c, int idx, boolean forward) {
        if (forward) {
            return idx == c.size() - 1 ? 0 : idx + 1;
        }
        return idx == 0 ? c.size() - 1 : idx - 1;
    }

    private static Line2 segmentAt(Polygon c, int idx) {
        return new Line2(c.getVertex(idx).getX(), c.getVertex(c.wrapIndex(idx + 1)).getX());
    }

    private static Line2 segmentBetween(Polygon c, int from, int to) {
        return new Line2(c.getVertex(from).getX(), c.getVertex(to).getX());
    }

    static ContourSet combine(Polygon c1, Polygon c2) {
        // When only one operand has vertices, it alone forms the result.
        if (c1 == null && c2 == null) return new ContourSet();
        if (c2 == null || c2.size() == 0) return new ContourSet(c1);
        if (c1 == null || c1.size() == 0) return new ContourSet(c2);
        return intersectContours(c1, c2);
    }

    private static ContourSet buildResult(Polygon c1, Polygon c2, boolean hasIntersection) {
        if (!hasIntersection) return mergeContours(c1, c2);

        int[] result = new int[1];
        boolean useFirst = chooseStart(c1, c2, result);
        // Flags on both inputs are cleared after tracing so later traces start without them.
        Polygon merged = traceOutline(c1, c2, result[0], useFirst, false);
        c1.clearFlags();
        c2.clearFlags();
        return new ContourSet(merged);
    }

    // Walks both contours, switching to the other one at every marked crossing point.
    private static Polygon traceOutline(Polygon c1, Polygon c2, int startIdx,
                                          boolean useFirst, boolean skipFirst) {
        Polygon current = useFirst ? c1 : c2;
        Polygon merged = new Polygon();
        int maxSize = c1.size() + c2.size();

        int idx = startIdx;
        int count = 0;

        while (true) {
            Position point = current.getVertex(idx);

            // A vertex equal to the last or the first one already added is skipped, so touching
            // crossings and the closing vertex are not duplicated.
            if (merged.size() == 0 ||
                (!PackedPoint.equal(merged.getVertex(merged.size() - 1).getX(), point.getX())
                    && !PackedPoint.equal(merged.getVertex(0).getX(), point.getX()))) {
                merged.addVertex(point);
            }

            idx = idx == current.size() - 1 ? 0 : idx + 1;
            count++;

            // Lets the first vertex through without the stop and switch checks; buildFromTrace
            // starts on a flagged vertex, which would otherwise switch contours at once.
            if (skipFirst) {
                skipFirst = false;
                continue;
            }

            // Ends on returning to the start index of the starting contour; the limits based on
            // c1.size() + c2.size() end the loop even if that never happens.
            if ((idx == startIdx && current == (useFirst ? c1 : c2))
                || (merged.size() > maxSize || count > maxSize + 1)) {
                break;
            }

            // At a flagged vertex the walk moves to the same point on the other contour via
            // indexOf and continues after it; a point missing there ends the trace.
            if (point.getY() != 0) {
                current = current == c1 ? c2 : c1;
                idx = current.indexOf(point);
                if ((idx == startIdx && current == (useFirst ? c1 : c2)) || idx == -1) {
                    break;
                }
                idx = idx == current.size() - 1 ? 0 : idx + 1;
                if (idx == startIdx && current == (useFirst ? c1 : c2)) {
                    break;
                }
            }
        }

        merged.clearFlags();
        return merged;
    }

    private static Polygon buildFromTrace(Polygon copy1, Polygon copy2, boolean hasIntersection,
                                            Polygon orig1, Polygon orig2) {
        if (!hasIntersection) {
            ContourSet merged = mergeContours(copy1, copy2);
            if (merged.size() == 1) {
                // Non-crossing copies where one has vertices inside the other return the original
                // of the inner one; disjoint contours give an empty polygon.
                return merged.segmentAt(0) == copy1 ? orig2 : orig1;
            }
            return new Polygon();
        }

        int[] result = new int[1];
        boolean useFirst = findStart(copy1, copy2, result);
        if (result[0] == -1) return new Polygon();

        Polygon trace = traceOutline(copy1, copy2, result[0], useFirst, true);
        copy1.clearFlags();
        copy2.clearFlags();
        return trace;
    }

    private static void processSegment(ContourPairState state, Line2 seg2) {
        state.setFirstCoordinate(state.getFirst().getVertex(state.getFirstStart()).getX());
        state.setNextIndex(state.getFirst().wrapIndex(state.getFirstStart() + 1));

        Line2 seg1 = segmentAt(state.getFirst(), state.getFirstStart());

        if (tryWalk(seg2, seg1, state)) return;

        long[] cut = new long[1];
        boolean intersects = Line2.intersectSegments(seg2, seg1, cut, true);
        state.setCut(cut[0]);
        if (!intersects) return;
        // Only end points are excluded; a cut at a segment's start point is still recorded.
        if (FixedMath.isEqual(state.getCut(), seg1.getEndPoint())) return;
        if (FixedMath.isEqual(state.getCut(), seg2.getEndPoint())) return;

        // The cut enters the point list of each contour's current start edge, kept in distance
        // order from that contour's bound.
        insertPoint(state.getSecondPoints(state.getSecondStart()),
            state.getSecondValues(state.getSecondStart()), state.getSecondBound(), cut[0]);
        insertPoint(state.getFirstPoints(state.getFirstStart()),
            state.getFirstValues(state.getFirstStart()), state.getFirstBound(), cut[0]);
        state.reset();
    }

    private static void fillTrace(ContourPairState state, boolean isA) {
        int idx = 1;
        Polygon contour = isA ? state.getSecond() : state.getFirst();
        // The size is taken before inserting, so the loop covers only the original vertices.
        int count = contour.size();
        for (int i = 0; i < count; i++) {
            ArrayList<Position> list = isA
                ? state.getSecondPoints(i) : state.getFirstPoints(i);
            // Each list lands right after its own original vertex: with 2 points after vertex 0,
            // vertex 1 sits at 3 and its list goes in at 1 + 3 = 4.
            contour.insertAll(i + idx, list);
            idx += list.size();
        }
    }

    /**
     * Bridges the two contours at the corners the pairing found closest, then splices all of
     * source, starting just after its corner, into target after the target corner. Extension
     * points come from quantizing the edges beside each corner; if the corner-to-corner connector
     * overlaps the line between them, the opposite neighbouring edges are used and each inserted
     * point moves to the other side of its corner.
     */
    private static void joinContours(Polygon target, Polygon source, ContourPairing pairing) {
        int targetCorner = pairing.getBestIndex1();
        int sourceCorner = pairing.getBestIndex2();

        int targetLast = nextIndex(target, targetCorner, false);
        int targetFirst = nextIndex(target, targetCorner, true);
        int sourceLast = nextIndex(source, sourceCorner, false);
        int sourceFirst = nextIndex(source, sourceCorner, true);

        Line2 targetSeg = segmentBetween(target, targetCorner, targetFirst);
        Line2 sourceSeg = segmentBetween(source, sourceCorner, sourceLast);
        long targetExtend = targetSeg.quantize(0.002f);
        long sourceExtend = sourceSeg.quantize(0.002f);

        Line2 targetConnector = new Line2(
            target.getVertex(targetCorner).getX(), source.getVertex(sourceCorner).getX());
        Line2 sourceConnector = new Line2(targetExtend, sourceExtend);

        boolean usesSticks = Line2.areOverlapping(targetConnector, sourceConnector);
        boolean appendSticks = !usesSticks;

        if (usesSticks) {
            Line2 tS = segmentBetween(target, targetCorner, targetLast);
            Line2 sS = segmentBetween(source, sourceCorner, sourceFirst);
            targetExtend = tS.quantize(0.002f);
            sourceExtend = sS.quantize(0.002f);
        }

        if (!PackedPoint.equal(targetExtend, 0L)) {
            target.insertVertex(
                appendSticks ? targetFirst : targetCorner,
                new Position(targetExtend));
        }
        if (!PackedPoint.equal(sourceExtend, 0L)) {
            source.insertVertex(
                appendSticks ? sourceCorner : sourceFirst,
                new Position(sourceExtend));
        }

        target.insertAll(
            nextIndex(target, targetCorner, true),
            source.rotatedFrom(nextIndex(source, sourceCorner, true)));
    }

    private static void insertPoint(ArrayList<Position> pointList, FloatList distList,
                                    long refSeg, long newPoint) {
        // Keeps pointList in ascending distance from refSeg, with distList in step: for distances
        // [1, 3], a new 2 goes in at index 1, another 3 is dropped as a duplicate and 5 is
        // appended. New points carry the flag Y = 1.
        boolean inserted = false;
        float dist = FixedMath.distance(refSeg, newPoint);

        for (int i = 0; i < distList.size(); i++) {
            if (dist < distList.get(i)) {
                pointList.add(i, new Position(newPoint, 1));
                distList.insert(i, dist);
                inserted = true;
            }
            if (dist == distList.get(i)) {
                inserted = true;
            }
            if (inserted) break;
        }

        if (!inserted) {
            pointList.add(new Position(newPoint, 1));
            distList.add(dist);
        }
    }

    private static boolean tryWalk(Line2 seg2, Line2 seg1, ContourPairState state) {
        // Both sides run before either result is checked, so both walks can happen for one pair,
        // the first-bound side first.
        boolean r1 = tryWalkSide(seg2, state, true);
        boolean r2 = tryWalkSide(seg1, state, false);
        if (r2) return true;
        if (r1) return true;
        return false;
    }

    private static boolean tryWalkSide(Line2 seg, ContourPairState state, boolean isA) {
        long bound = isA ? state.getFirstBound() : state.getSecondBound();
        if (seg.containsPoint(bound)) {
            walkSegment(seg, state, isA);
            return true;
        }
        return false;
    }
}
