package app.layout2;

import app.core.FloatList;
import java.util.ArrayList;

/**
 * The state of one intersection scan of two contours (see ContourMerger.detectIntersection): the
 * outer contour, whose edges are scanned one at a time, and the inner contour, whose vertices are
 * tested against each edge. For every vertex of both contours it collects the crossing points
 * that must be spliced in after that vertex, ordered by their distance from it.
 *
 * The "second" members speak of the outer contour (the constructor's first argument) and its
 * current edge; the "first" members of the inner contour and its current vertex.
 */
final class ContourPairState
{
    private final Polygon outer;
    private final Polygon inner;

    private final ArrayList<ArrayList<Position>> outerPoints;
    private final ArrayList<FloatList> outerDistances;
    private final ArrayList<ArrayList<Position>> innerPoints;
    private final ArrayList<FloatList> innerDistances;

    /** The current edge of the outer contour runs from outerStart to outerEnd. */
    private int outerStart;
    private int outerEnd;
    /** The coordinate of the outer contour's vertex outerStart. */
    private long outerBound;

    /** The current vertex of the inner contour, the vertex after it, and its coordinate. */
    private int innerStart;
    private int innerEnd;
    private long innerBound;

    /** The crossing of the last two segments tested. */
    private long cut;
    /** Set once a crossing or a shared point was found. */
    private boolean found;

    ContourPairState(Polygon outer, Polygon inner)
    {
        this.outer = outer;
        this.inner = inner;
        this.outerPoints = newPointLists(outer.size());
        this.outerDistances = newDistanceLists(outer.size());
        this.innerPoints = newPointLists(inner.size());
        this.innerDistances = newDistanceLists(inner.size());
    }

    private static ArrayList<ArrayList<Position>> newPointLists(int count)
    {
        ArrayList<ArrayList<Position>> lists = new ArrayList<>(count);
        for (int i = 0; i < count; i++)
        {
            lists.add(new ArrayList<Position>());
        }
        return lists;
    }

    private static ArrayList<FloatList> newDistanceLists(int count)
    {
        ArrayList<FloatList> lists = new ArrayList<>(count);
        for (int i = 0; i < count; i++)
        {
            lists.add(new FloatList());
        }
        return lists;
    }

    /** The inner contour. */
    final Polygon getFirst()
    {
        return inner;
    }

    /** The outer contour. */
    final Polygon getSecond()
    {
        return outer;
    }

    /** Starts the scan of the outer contour's edge that begins at the given vertex. */
    final void markStart(int index)
    {
        outerStart = index;
    }

    /** The vertex where the outer contour's current edge ends. */
    final void setEnd(int index)
    {
        outerEnd = index;
    }

    /** The coordinate of the vertex where the outer contour's current edge begins. */
    final void setReference(long point)
    {
        outerBound = point;
    }

    final int getSecondStart()
    {
        return outerStart;
    }

    final int getSecondEnd()
    {
        return outerEnd;
    }

    final long getSecondBound()
    {
        return outerBound;
    }

    /** Moves to the inner contour's vertex with the given index. */
    final void setSecondIndex(int index)
    {
        innerStart = index;
    }

    /** The vertex after the inner contour's current one. */
    final void setNextIndex(int index)
    {
        innerEnd = index;
    }

    /** The coordinate of the inner contour's current vertex. */
    final void setFirstCoordinate(long point)
    {
        innerBound = point;
    }

    final int getFirstStart()
    {
        return innerStart;
    }

    final int getFirstEnd()
    {
        return innerEnd;
    }

    final long getFirstBound()
    {
        return innerBound;
    }

    final long getCut()
    {
        return cut;
    }

    final void setCut(long point)
    {
        cut = point;
    }

    /** The crossings to insert after the inner contour's vertex with the given index. */
    final ArrayList<Position> getFirstPoints(int index)
    {
        return innerPoints.get(index);
    }

    /** Their distances from that vertex, in the same order. */
    final FloatList getFirstValues(int index)
    {
        return innerDistances.get(index);
    }

    /** The crossings to insert after the outer contour's vertex with the given index. */
    final ArrayList<Position> getSecondPoints(int index)
    {
        return outerPoints.get(index);
    }

    /** Their distances from that vertex, in the same order. */
    final FloatList getSecondValues(int index)
    {
        return outerDistances.get(index);
    }

    /** Notes that the contours meet: a crossing or a shared point was recorded. */
    final void reset()
    {
        found = true;
    }

    /** True once the contours were found to meet. */
    final boolean isFinished()
    {
        return found;
    }
}
