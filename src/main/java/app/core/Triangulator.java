/*
 * Prepares integer polygon contours for a downward sweep. triangulateContour turns each contour
 * into a closed ring of SweepEdge objects, drops duplicate and collinear vertices, and records
 * each local minimum as a TreeNode8 event in a list ordered by descending y. processEvents then
 * seeds a descending y stack from those events, and callers drive the sweep with pollEvent, pushY
 * and popY while keeping the active-edge list with updateEdge, swapEdges and unlinkEdge. Once any
 * coordinate exceeds 1073741823 in magnitude, the cross-product tests switch to Int128 arithmetic.
 */
package app.core;

public class Triangulator {
    /**
     * Distinct y values in descending order; head is the next y to handle.
     */
    ChainNode yStack;
    /**
     * Indexed holder; each entry's height field stores its own index.
     */
    FrameCodec triangles;
    /**
     * Head of the active-edge list linked through aetNext and aetPrev.
     */
    SweepEdge activeEdges;
    /**
     * When true, collinear removal keeps a middle vertex lying strictly between its neighbours.
     */
    private boolean collinearFlag;
    /**
     * Receives the edge array of every contour that triangulateContour accepts.
     */
    FlexibleArrayCollection resultPolygons = new FlexibleArrayCollection();
    /**
     * Event list in descending value order, built by insertEvent.
     */
    TreeNode8 eventHead = null;
    /**
     * Next event pollEvent may hand out; processEvents resets it to the head.
     */
    TreeNode8 eventCursor = null;
    /**
     * Becomes true, and stays true, once checkRange sees a coordinate above 1073741823 in
     * magnitude.
     */
    boolean useRangeCheck = false;
    boolean overflowFlag = false;

    Triangulator() {
    }

    /**
     * Zero cross product of (p1-p2) and (p3-p4) means parallel; e.g. (0,0),(2,2) against
     * (5,1),(6,2) gives -2*-1 = 2 and -2*-1 = 2, so true.
     */
    static boolean segmentsParallel(LongPoint p1, LongPoint p2, LongPoint p3, LongPoint p4, boolean useRangeCheck) {
        long dy12 = p1.y - p2.y;
        long dx34 = p3.x - p4.x;
        if (useRangeCheck) {
            return Int128.sameValue(Int128.multiply(dy12, dx34),
                    Int128.multiply(p1.x - p2.x, p3.y - p4.y));
        }
        return (dy12 * dx34) - (p1.x - p2.x) * (p3.y - p4.y) == 0;
    }

    /**
     * Tests whether p1, p2, p3 lie on one line via the cross product of (p1-p2) and (p2-p3); e.g.
     * (0,0),(1,1),(3,3) gives 2 on both sides, so true.
     */
    static boolean pointOnLine(LongPoint p1, LongPoint p2, LongPoint p3, boolean useRangeCheck) {
        long dy12 = p1.y - p2.y;
        if (useRangeCheck) {
            return Int128.sameValue(Int128.multiply(dy12, p2.x - p3.x),
                    Int128.multiply(p1.x - p2.x, p2.y - p3.y));
        }
        return (dy12 * (p2.x - p3.x)) - (p1.x - p2.x) * (p2.y - p3.y) == 0;
    }

    /**
     * Coordinates within ±1073741823 give differences under 2^31, so products stay below 2^62 and
     * fit a long; larger values switch to Int128 products, and anything beyond
     * ±4611686018427387903 throws. The returned flag is assigned back by callers, so it never
     * turns off.
     */
    private boolean checkRange(LongPoint p, boolean useRangeCheck) {
        if (useRangeCheck) {
            if ((p.x > 4611686018427387903L) || (p.y > 4611686018427387903L) ||
                    (-p.x > 4611686018427387903L) || (-p.y > 4611686018427387903L)) {
                throw new GeometryException("Coordinate outside allowed range");
            }
        } else if ((p.x > 1073741823L) || (p.y > 1073741823L) ||
                (-p.x > 1073741823L) || (-p.y > 1073741823L)) {
            useRangeCheck = checkRange(p, true);
        }
        return useRangeCheck;
    }

    /**
     * Same cross-product test as segmentsParallel, taken from the precomputed deltas of two edges.
     */
    static boolean edgesParallel(SweepEdge e1, SweepEdge e2, boolean useRangeCheck) {
        if (useRangeCheck) {
            return Int128.sameValue(Int128.multiply(e1.delta.y, e2.delta.x),
                    Int128.multiply(e1.delta.x, e2.delta.y));
        }
        return e1.delta.y * e2.delta.x == e1.delta.x * e2.delta.y;
    }

    static boolean isNearZero(double val) {
        return (val > -1e-20) && (val < 1e-20);
    }

    /**
     * Exchanges only the x values of top and bottom, keeping each y, so a horizontal edge's ends
     * can follow travel direction; new LongPoint objects are made rather than changing the shared
     * ones.
     */
    private static void swapEndpoints(SweepEdge edge) {
        long originalTopX = edge.top.x;
        long originalBottomX = edge.bottom.x;
        edge.top = new LongPoint(originalBottomX, edge.top.y);
        edge.bottom = new LongPoint(originalTopX, edge.bottom.y);
    }

    /**
     * Slope is dx/dy; horizontal edges get the sentinel -3.4e+38 that other methods compare
     * against. E.g. top (4,0), bottom (0,8) gives 4 / -8 = -0.5.
     */
    private static void computeSlope(SweepEdge edge) {
        edge.delta.x = edge.top.x - edge.bottom.x;
        edge.delta.y = edge.top.y - edge.bottom.y;
        edge.slope = edge.delta.y == 0 ? -3.4e+38 : (double) edge.delta.x / edge.delta.y;
    }

    /**
     * Splices the edge out of the ring and returns its successor; the removed edge keeps its next
     * pointer but loses prev.
     */
    private static SweepEdge removeEdge(SweepEdge edge) {
        SweepEdge savedNext = edge.prev;
        savedNext.next = edge.next;
        SweepEdge nextEdge = edge.next;
        nextEdge.prev = savedNext;
        edge.prev = null;

        return nextEdge;
    }

    /**
     * Walks the ring to the next local minimum: an edge sharing its bottom with the previous edge
     * whose current point isn't its top. In a horizontal run it moves to the run's start and to
     * the first non-horizontal edge after it; if that edge's top meets the previous edge's bottom
     * y, the run is no minimum and the search goes on, otherwise the end with the smaller bottom x
     * is returned.
     */
    private static SweepEdge findNextDiagonal(SweepEdge e) {
        while (true) {
            if (!LongPoint.equalValues(e.bottom, e.prev.bottom) ||
                    LongPoint.equalValues(e.currentPoint(), e.top)) {
                e = e.next;
                continue;
            }
            if ((e.slope != -3.4e+38) && (e.prev.slope != -3.4e+38)) {
                return e;
            }

            while (e.prev.slope == -3.4e+38) {
                e = e.prev;
            }
            SweepEdge eNextHorizontal = e;
            while (eNextHorizontal.slope == -3.4e+38) {
                eNextHorizontal = eNextHorizontal.next;
            }
            if (eNextHorizontal.top.y == eNextHorizontal.prev.bottom.y) {
                e = eNextHorizontal;
                continue;
            }

            if (e.prev.bottom.x < eNextHorizontal.bottom.x) {
                return e;
            }

            return eNextHorizontal;
        }
    }

    static boolean isHorizontal(SweepEdge e) {
        return e.delta.y == 0;
    }

    /**
     * Returns min x, min y, max x, max y in word0..word3, skipping leading empty polygons; if
     * every polygon is empty the byte constructor's box is returned.
     */
    public static LongQuad boundsOf(DefaultSequence polygons) {
        int startIndex, i;
        long x;
        long y;
        LongQuad bounds = new LongQuad();
        int len = polygons.getCount();
        for (startIndex = 0; startIndex < len; startIndex++) {
            if (polygons.get(startIndex).getCount() != 0) {
                break;
            }
        }
        if (startIndex == len) {
            return new LongQuad((byte) 0);
        }
        bounds.word0 = bounds.word2 = polygons.get(startIndex).get(0).x;
        bounds.word1 = bounds.word3 = polygons.get(startIndex).get(0).y;
        for (i = startIndex; i < len; i++) {
            for (int j = 0; j < polygons.get(i).getCount(); j++) {
                if (polygons.get(i).get(j).x < bounds.word0) {
                    x = polygons.get(i).get(j).x;
                    bounds.word0 = x;
                } else if (polygons.get(i).get(j).x > bounds.word2) {
                    x = polygons.get(i).get(j).x;
                    bounds.word2 = x;
                }
                if (polygons.get(i).get(j).y < bounds.word1) {
                    y = polygons.get(i).get(j).y;
                    bounds.word1 = y;
                } else if (polygons.get(i).get(j).y > bounds.word3) {
                    y = polygons.get(i).get(j).y;
                    bounds.word3 = y;
                }
            }
        }
        return bounds;
    }

    /**
     * Orients the edge so bottom holds the larger or equal y of its two ring points, then computes
     * its slope and tags it with frameUid.
     */
    private static void setTriangle(SweepEdge edge, int frameUid) {
        long y1 = edge.currentPoint().y;
        long y2 = edge.next.currentPoint().y;
        LongPoint currPt = edge.currentPoint();
        if (y1 >= y2) {
            edge.bottom = currPt;
            edge.top = edge.next.currentPoint();
        } else {
            edge.top = currPt;
            edge.bottom = edge.next.currentPoint();
        }
        computeSlope(edge);
        edge.winding = frameUid;
    }

    /**
     * Follows one bound from edge in the ring direction chosen by isRight and returns the edge
     * after the bound's end. An edge with state -2 takes a separate path that may queue an extra
     * event holding only a high edge and recurse from the neighbouring edge.
     */
    private SweepEdge advanceEdge(SweepEdge edge, boolean isRight) {
        SweepEdge e;
        if (edge.state == -2) {
            e = edge;
            if (isRight) {
                while (e.top.y == e.next.bottom.y) {
                    e = e.next;
                }
                while ((e != edge) && (e.slope == -3.4e+38)) {
                    e = e.prev;
                }
            } else {
                while (e.top.y == e.prev.bottom.y) {
                    e = e.prev;
                }
                while ((e != edge) && (e.slope == -3.4e+38)) {
                    e = e.next;
                }
            }
            if (e == edge) {
                if (isRight) {
                    e = e.next;
                } else {
                    e = e.prev;
                }
            } else {
                SweepEdge edgeNext;
                if (isRight) {
                    edgeNext = edge.next;
                } else {
                    edgeNext = edge.prev;
                }

                TreeNode8 newTn = new TreeNode8();
                newTn.next = null;
                newTn.value = edgeNext.bottom.y;
                newTn.low = null;
                newTn.high = edgeNext;
                edgeNext.balance = 0;
                e = advanceEdge(edgeNext, isRight);
                insertEvent(newTn);
            }
            return e;
        }

        // A horizontal starting edge gets its x ends swapped when its bottom x doesn't meet the
        // neighbouring edge it joins.
        if (edge.slope == -3.4e+38) {
            SweepEdge eNext = isRight ? edge.prev : edge.next;
            if (eNext.slope == -3.4e+38) {
                if ((eNext.bottom.x != edge.bottom.x)
                        && (eNext.top.x != edge.bottom.x)) {
                    swapEndpoints(edge);
                }
            } else if (eNext.bottom.x != edge.bottom.x) {
                swapEndpoints(edge);
            }
        }

        SweepEdge nextE, prevE;
        // Extends the bound while each edge's top meets the next edge's bottom y, stopping before
        // a state -2 edge; a trailing horizontal is dropped from the bound when the last
        // non-horizontal edge before it has a top x further right than the following edge's top.
        if (isRight) {
            e = edge;
            while (e.top.y == e.next.bottom.y) {
                nextE = e.next;
                if (nextE.state == -2) {
                    break;
                }
                e = nextE;
            }
            if ((e.slope == -3.4e+38) && (e.next.state != -2)) {
                nextE = e;
                do {
                    nextE = nextE.prev;
                } while (nextE.slope == -3.4e+38);
                if (nextE.top.x > e.next.top.x) {
                    e = nextE;
                }
            }
            // chain the edges from edge up to e via sortedNext
            nextE = edge;
            while (nextE != e) {
                nextE.sortedNext = nextE.next;
                if ((nextE.slope == -3.4e+38) && (nextE != edge) &&
                        ((nextE.bottom.x != nextE.prev.top.x))) {
                    swapEndpoints(nextE);
                }
                nextE = nextE.next;
            }
            // The end edge itself isn't reached by the loop, so it needs the same horizontal
            // direction check.
            if ((nextE.slope == -3.4e+38) && (nextE != edge) &&
                    (nextE.bottom.x != nextE.prev.top.x)) {
                swapEndpoints(nextE);
            }
            return e.next;
        }
        /* isRight == false */
        e = edge;
        // Mirror of the forward walk above; here an equal top x also ends the bound at the earlier
        // non-horizontal edge.
        while (e.top.y == e.prev.bottom.y) {
            prevE = e.prev;
            if (prevE.state == -2) {
                break;
            }
            e = prevE;
        }

        if ((e.slope == -3.4e+38) && (e.prev.state != -2)) {
            prevE = e;
            do {
                prevE = prevE.next;
            } while (prevE.slope == -3.4e+38);

            if ((prevE.top.x == e.prev.top.x) || (prevE.top.x > e.prev.top.x)) {
                e = prevE;
            }
        }
        // chain the edges from edge down to e via sortedNext
        prevE = edge;
        while (prevE != e) {
            prevE.sortedNext = prevE.prev;
            if ((prevE.slope == -3.4e+38) && (prevE != edge) &&
                    (prevE.bottom.x != prevE.next.top.x)) {
                swapEndpoints(prevE);
            }
            prevE = prevE.prev;
        }
        if ((prevE.slope == -3.4e+38) && (prevE != edge) &&
                (prevE.bottom.x != prevE.next.top.x)) {
            swapEndpoints(prevE);
        }
        return e.prev;
    }

    /**
     * Keeps the list in descending value order; a new node goes ahead of existing nodes with the
     * same value, e.g. inserting 5 into 9,5,2 gives 9,5(new),5,2.
     */
    private void insertEvent(TreeNode8 newTn) {
        if (eventHead == null) {
            eventHead = newTn;
        } else if (newTn.value >= eventHead.value) {
            newTn.next = eventHead;
            eventHead = newTn;
        } else {
            TreeNode8 another = eventHead;
            while ((another.next != null) &&
                    (newTn.value < another.next.value)) {
                another = another.next;
            }
            newTn.next = another.next;
            another.next = newTn;
        }
    }

    /**
     * Sets ring links and the current point, and marks the edge with state -1.
     */
    private static void linkEdge(SweepEdge e, SweepEdge next, SweepEdge prev, LongPoint pt) {
        e.next = next;
        e.prev = prev;
        e.setPoint(pt);
        e.state = -1;
    }

    /**
     * True only when p2 lies strictly between p1 and p3 along x, or along y when p1 and p3 share
     * x, and no two points coincide; collinearity itself isn't tested here.
     */
    static boolean isConvexTurn(LongPoint p1, LongPoint p2, LongPoint p3) {
        if (LongPoint.equalValues(p1, p3) || LongPoint.equalValues(p1, p2) ||
                LongPoint.equalValues(p3, p2))
            return false;
        if (p1.x != p3.x) {
            return (p2.x > p1.x) == (p2.x < p3.x);
        }
        return (p2.y > p1.y) == (p2.y < p3.y);
    }

    /**
     * Sets collinearFlag to the given value, which triangulateContour reads during collinear
     * removal.
     */
    public final void clearFlag(boolean flag) {
        collinearFlag = flag;
    }

    /**
     * Call after all contours are added and before polling: rewinds the event cursor, rebuilds the
     * y stack from every event's y, and resets each bound edge to its bottom point with state -1.
     * With no events it returns before touching yStack or activeEdges.
     */
    final void processEvents() {
        TreeNode8 tn;
        tn = eventHead;
        eventCursor = tn;
        if (tn == null) return;
        yStack = null;
        while (tn != null) {
            pushY(tn.value);

            if (tn.low != null) {
                tn.low.setPoint(tn.low.bottom);
                tn.low.state = -1;
            }
            if (tn.high != null) {
                tn.high.setPoint(tn.high.bottom);
                tn.high.state = -1;
            }
            tn = tn.next;
        }
        activeEdges = null;
    }

    /**
     * Inserts y into the descending stack without duplicates; e.g. 10,5 plus 7 gives 10,7,5, and
     * pushing 5 again changes nothing.
     */
    final void pushY(long y) {
        if (yStack == null) {
            yStack = new ChainNode(y, null);
            return;
        }
        if (y > yStack.key) {
            yStack = new ChainNode(y, yStack);
            return;
        }

        ChainNode node = yStack;
        while (node.next != null && (y <= node.next.key)) {
            node = node.next;
        }
        if (y == node.key) {
            return; // ie skip duplicates
        }
        ChainNode newNode = new ChainNode(y, node.next);
        node.next = newNode;
    }

    /**
     * Returns the cursor event only when its y equals currentY and advances past it; otherwise
     * returns null without moving, so callers must ask in descending y order.
     */
    final TreeNode8 pollEvent(long currentY) {
        if (eventCursor == null) {
            return null;
        }
        TreeNode8 tn = eventCursor;
        if (tn.value == currentY) {
            eventCursor = tn.next;
            return tn;
        }
        return null;
    }

    /**
     * An edge with no neighbours that isn't the head is treated as not in the list; clearing its
     * links makes a second call return early.
     */
    final void unlinkEdge(SweepEdge edge) {
        SweepEdge next = edge.aetNext;
        SweepEdge prev = edge.aetPrev;
        if ((prev == null) && (next == null) && (edge != activeEdges)) {
            return;         // already unlinked
        }

        if (prev != null) {
            prev.aetNext = next;
        } else {
            activeEdges = next;
        }

        if (next != null) {
            next.aetPrev = prev;
        }
        edge.aetNext = null;
        edge.aetPrev = null;
    }

    /**
     * Puts edge's sortedNext into edge's place in the active list, copying state, side, balance
     * and weights, and moves its current point to its bottom. The new edge's top y is pushed so
     * the sweep stops there, except for horizontals. Throws when the bound has no next edge.
     */
    final SweepEdge updateEdge(SweepEdge edge) {
        SweepEdge nextEdge = edge.sortedNext;

        if (nextEdge == null) {
            throw new GeometryException("UpdateEdgeIntoAEL: invalid call");
        }

        SweepEdge last = edge.aetPrev;
        SweepEdge next = edge.aetNext;

        /* copy edge to sortedNext */
        nextEdge.state = edge.state;
        if (last != null) {
            last.aetNext = nextEdge;
        } else {
            activeEdges = nextEdge;
        }
        if (next != null) {
            next.aetPrev = nextEdge;
        }
        nextEdge.side = edge.side;
        nextEdge.balance = edge.balance;
        nextEdge.weightA = edge.weightA;
        nextEdge.weightB = edge.weightB;
        nextEdge.setPoint(nextEdge.bottom);
        nextEdge.aetPrev = last;
        nextEdge.aetNext = next;
        if (!isHorizontal(nextEdge)) {
            pushY(nextEdge.top.y);
        }

        return nextEdge;
    }

    final TreeNode3 addTriangle() {
        TreeNode3 newPoly = new TreeNode3();

        // The -1 is overwritten with the slot index once the node is added, e.g. 0 for the first.
        newPoly.height = -1;
        newPoly.isRed = false;
        newPoly.isLeaf = false;
        newPoly.parent = null;
        newPoly.left = null;
        newPoly.right = null;

        triangles.add(newPoly);
        newPoly.height = triangles.getCount() - 1; // index
        return newPoly;
    }

    final boolean hasEvents() {
        return eventCursor != null;
    }

    /**
     * Precondition: the stack is non-empty (check hasY first), since yStack.key is read directly.
     */
    final long popY() {
        ChainNode n = yStack;
        long y = yStack.key;
        yStack = n.next;
        return y;
    }

    final boolean hasY() {
        return yStack != null;
    }

    public final boolean getFlag() {
        return collinearFlag;
    }

    /**
     * Skips when either edge has equal aetNext and aetPrev, which covers an edge with no
     * neighbours. Adjacent pairs rewire four links; otherwise the two edges exchange neighbours,
     * and whichever then lacks aetPrev becomes the list head.
     */
    final void swapEdges(SweepEdge edge1, SweepEdge edge2) {
        if ((edge1.aetNext == edge1.aetPrev) ||
                (edge2.aetNext == edge2.aetPrev)) return;

        if (edge1.aetNext == edge2) {
            SweepEdge next = edge2.aetNext;
            if (next != null)
                next.aetPrev = edge1;
            SweepEdge prev = edge1.aetPrev;
            if (prev != null)
                prev.aetNext = edge2;
            edge2.aetPrev = prev;
            edge2.aetNext = edge1;
            edge1.aetPrev = edge2;
            edge1.aetNext = next;
        } else if (edge2.aetNext == edge1) {
            SweepEdge next = edge1.aetNext;
            if (next != null)
                next.aetPrev = edge2;
            SweepEdge prev = edge2.aetPrev;
            if (prev != null)
                prev.aetNext = edge1;
            edge1.aetPrev = prev;
            edge1.aetNext = edge2;
            edge2.aetPrev = edge1;
            edge2.aetNext = next;
        } else {
            SweepEdge next = edge1.aetNext;
            SweepEdge prev = edge1.aetPrev;
            edge1.aetNext = edge2.aetNext;
            if (edge1.aetNext != null)
                edge1.aetNext.aetPrev = edge1;
            edge1.aetPrev = edge2.aetPrev;
            if (edge1.aetPrev != null)
                edge1.aetPrev.aetNext = edge1;
            edge2.aetNext = next;
            if (edge2.aetNext != null)
                edge2.aetNext.aetPrev = edge2;
            edge2.aetPrev = prev;
            if (edge2.aetPrev != null)
                edge2.aetPrev.aetNext = edge2;
        }

        if (edge1.aetPrev == null) {
            activeEdges = edge1;
        } else if (edge2.aetPrev == null) {
            activeEdges = edge2;
        }
    }

    /**
     * Leaves a null in the slot instead of removing it, so indices stored in other nodes' height
     * stay valid.
     */
    final void removeTriangle(int id) {
        TreeNode3 polyInfo = (TreeNode3) triangles.get(id);
        polyInfo.left = null;
        triangles.set(id, null);
    }

    /**
     * Feeds every contour through triangulateContour; returns true if at least one was accepted.
     */
    public final boolean addPolygons(DefaultSequence polygons, int frameUid) {
        boolean result = false;
        for (int i = 0; i < polygons.getCount(); ++i) {
            if (triangulateContour(polygons.get(i), frameUid, true)) {
                result = true;
            }
        }
        return result;
    }

    public final boolean triangulateContour(VfCollection contour, int frameUid, boolean isHole) {
        int edgeCount, lastVertexIndex;
        boolean leftBoundForward;
        TreeNode8 tn;
        EdgeArray edgeList;
        SweepEdge nextEdge;
        SweepEdge lastEdge;
        SweepEdge activeBound;
        SweepEdge e;

        // Trims trailing copies of the first vertex, then trailing repeats; e.g.
        // (0,0),(4,0),(4,4),(0,0) leaves index 2, three vertices, which passes the check below.
        lastVertexIndex = contour.getCount() - 1;
        while ((lastVertexIndex > 0) &&
                LongPoint.equalValues((contour.get(lastVertexIndex)),
                        (contour.get(0)))) {
            --lastVertexIndex;
        }
        while ((lastVertexIndex > 0) &&
                LongPoint.equalValues((contour.get(lastVertexIndex)),
                        (contour.get(lastVertexIndex - 1)))) {
            --lastVertexIndex;
        }
        if (lastVertexIndex < 2) {
            return false;
        }

        // Build edges
        edgeList = new EdgeArray(lastVertexIndex + 1);
        for (int i = 0; i <= lastVertexIndex; i++) {
            edgeList.add(new SweepEdge());
        }
        e = edgeList.get(1);
        e.setPoint(contour.get(1));

        useRangeCheck = checkRange(contour.get(0), useRangeCheck);
        useRangeCheck = checkRange(contour.get(lastVertexIndex), useRangeCheck);
        LongPoint cp = contour.get(0);
        // Links edge i to i+1 and i-1, wrapping at both ends, with vertex i as its current point;
        // each vertex also passes through checkRange.
        linkEdge(edgeList.get(0), edgeList.get(1), edgeList.get(lastVertexIndex), cp);
        lastEdge = edgeList.get(lastVertexIndex);
        nextEdge = edgeList.get(0);
        edgeCount = lastVertexIndex - 1;
        cp = contour.get(lastVertexIndex);
        linkEdge(lastEdge, nextEdge, edgeList.get(edgeCount), cp);
        for (; edgeCount > 0; edgeCount--) {
            useRangeCheck = checkRange(contour.get(edgeCount), useRangeCheck);
            cp = contour.get(edgeCount);
            linkEdge(edgeList.get(edgeCount), edgeList.get(edgeCount + 1), edgeList.get(edgeCount - 1), cp);
        }

        // Start Removing Collinear Edges
        e = edgeList.get(0);
        activeBound = e;
        nextEdge = activeBound;
        while (true) {
            if (!LongPoint.equalValues(
                    e.currentPoint(), e.next.currentPoint())) {
                if (e.prev == e.next) {
                    break;
                } else if (!pointOnLine(e.prev.currentPoint(),
                        e.currentPoint(), e.next.currentPoint(), useRangeCheck)
                        || collinearFlag && isConvexTurn((e.prev.currentPoint()),
                                (e.currentPoint()),
                                (e.next.currentPoint()))) {
                    e = e.next;
                    if (e == nextEdge) {
                        break;
                    }
                    continue;
                }

                if (e == activeBound) {
                    activeBound = e.next;
                }
                e = removeEdge(e).prev;
            } else {
                if (e == e.next) {
                    break;
                }
                if (e == activeBound) {
                    activeBound = e.next;
                }
                e = removeEdge(e);
            }

            nextEdge = e;
        }

        // Collinear edges Removed
        if (e.prev == e.next) {
            return false;
        }
        // Orients every remaining edge; loop stays true only if every vertex shares activeBound's
        // y, meaning the contour is one horizontal line.
        e = activeBound;
        boolean loop = true;
        do {
            setTriangle(e, frameUid);
            e = e.next;
            if (loop && (e.currentPoint().y !=
                    activeBound.currentPoint().y)) {
                loop = false;
            }
        }
        while (e != activeBound);

        // all points are collinear
        if (loop) {
            return false;
        }

        //e now contains the activeBound edge
        resultPolygons.add(edgeList);
        lastEdge = e.prev;
        // A zero-length edge just before activeBound moves the minimum search start one edge
        // forward.
        if (LongPoint.equalValues(lastEdge.bottom, lastEdge.top)) {
            e = e.next;
        }
        SweepEdge firstMinimum = null;
        // Finds minima around the ring, one event each, until findNextDiagonal returns the first
        // minimum again.
        while (true) {
            activeBound = findNextDiagonal(e);
            if (activeBound == firstMinimum) {
                break;
            }
            if (firstMinimum == null) {
                firstMinimum = activeBound;
            }
            tn = new TreeNode8();
            tn.next = null;
            tn.value = activeBound.bottom.y;

            // The edge with the smaller slope becomes low; leftBoundForward records whether low
            // runs forward through next links. Sides are 0 and 1, and balance is -1 when low
            // directly precedes high, else 1, with high taking the opposite.
            if (activeBound.slope < activeBound.prev.slope) {
                tn.low = activeBound.prev;
                tn.high = activeBound;
                leftBoundForward = false;
            } else {
                tn.low = activeBound;
                tn.high = activeBound.prev;
                leftBoundForward = true;
            }
            tn.low.side = 0;
            tn.high.side = 1;
            if (tn.low.next == tn.high) {
                tn.low.balance = -1;
            } else {
                tn.low.balance = 1;
            }
            tn.high.balance = -tn.low.balance;

            // Each bound is advanced to its end, once more if the returned edge has state -2; a
            // bound that starts with state -2 is dropped from the event, at most one side.
            e = advanceEdge(tn.low, leftBoundForward);
            if (e.state == -2) {
                e = advanceEdge(e, leftBoundForward);
            }
            nextEdge = advanceEdge(tn.high, !leftBoundForward);
            if (nextEdge.state == -2) {
                nextEdge = advanceEdge(nextEdge, !leftBoundForward);
            }
            if (tn.low.state == -2) {
                tn.low = null;
            } else if (tn.high.state == -2) {
                tn.high = null;
            }

            insertEvent(tn);

            // Continues the search from the edge after whichever bound ran forward through next
            // links.
            if (!leftBoundForward) {
                e = nextEdge;
            }
        }

        return true;
    }
}
