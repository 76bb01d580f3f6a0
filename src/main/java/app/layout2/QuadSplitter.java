/*
 * Subtracts one axis-aligned rectangle from another, returning the parts of the first not covered
 * by the second. Points travel as packed longs: the low 32 bits hold x as float bits and
 * PackedPoint.getY reads y. clipQuad settles the trivial cases, and splitQuad cuts the first
 * rectangle along the top and bottom edges of the covering area into up to four pieces: top,
 * bottom, left and right. Pieces thinner than 0.0001 in either direction are dropped.
 */
package app.layout2;

import app.core.FixedMath;
import app.core.Lists;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.Rectangle;

import java.util.ArrayList;

final class QuadSplitter
{
    /**
     * Picks the point with the smallest x, breaking near-ties in x (MathUtil.approxEquals) by the
     * smaller y; maxValue mirrors this. Only the first four entries are examined.
     */
    private static long minValue(long[] points)
    {
        long best = points[0];

        for (int i = 0; i < 4; i++)
        {
            long point = points[i];

            if (java.lang.Float.intBitsToFloat((int) best) > java.lang.Float.intBitsToFloat((int) point) ||

                (MathUtil.approxEquals(java.lang.Float.intBitsToFloat((int) best), java.lang.Float.intBitsToFloat((int) point)) && PackedPoint.getY(best) > PackedPoint.getY(point)))

            {
                best = point;
            }
        }

        return best;
    }

    /**
     * Width or height below 0.0001 counts as empty.
     */
    private static boolean isDegenerate(Rectangle rect)
    {
        return rect.getWidth() < 0.0001f || rect.getHeight() < 0.0001f;
    }

    private static Rectangle[] splitQuad(Rectangle a, Rectangle b)
    {
        ArrayList<Rectangle> pieces = new ArrayList<Rectangle>();

        // aEdges holds the edges of b, the covering area, and bEdges those of a; aMin and aMax are
        // b's edges with the smallest and largest start y.
        ArrayList<LongRange> aEdges = edgesOf(b);
        ArrayList<LongRange> bEdges = edgesOf(a);

        LongRange aMin = minEdge(aEdges);
        LongRange aMax = maxEdge(aEdges);

        ArrayList<Long> topX = new ArrayList<Long>();
        ArrayList<Long> bottomX = new ArrayList<Long>();

        // For each of a's edges not reported as overlapping b's top or bottom edge, the first
        // intersection point is collected into topX or bottomX.
        for (LongRange edge : bEdges)
        {
            if (!aMin.overlaps(edge))
            {
                long[] hit = aMin.intersect(edge);
                if (hit.length > 0) Lists.addAndGetIndex(topX, hit[0]);
            }

            if (!aMax.overlaps(edge))
            {
                long[] hit = aMax.intersect(edge);
                if (hit.length > 0) Lists.addAndGetIndex(bottomX, hit[0]);
            }
        }

        topX.size();
        bottomX.size();

        // a's own top and bottom edges; a top or bottom piece is made only when neither end of
        // that edge is a corner of b.
        LongRange topSpan = minEdge(bEdges);
        LongRange bottomSpan = maxEdge(bEdges);

        // topX and bottomX must each hold at least two points from here on, or get throws
        // IndexOutOfBoundsException.
        if (!containsValue(b, topSpan.getStart()) && !containsValue(b, topSpan.getEnd()))
        {
            Rectangle top = makeQuad(
                topX.get(0),
                topX.get(1),
                topSpan.getStart(),
                topSpan.getEnd()
            );

            if (!isDegenerate(top)) Lists.addAndGetIndex(pieces, top);
        }

        if (!containsValue(b, bottomSpan.getStart()) && !containsValue(b, bottomSpan.getEnd()))
        {
            Rectangle bottom = makeQuad(
                bottomX.get(0),
                bottomX.get(1),
                bottomSpan.getStart(),
                bottomSpan.getEnd()
            );

            if (!isDegenerate(bottom)) Lists.addAndGetIndex(pieces, bottom);
        }

        // The left and right pieces pair the first or second hit on b's top edge with the matching
        // hit on its bottom edge, plus the nearer end of each of b's edges.
        Rectangle left = makeQuad(
            topX.get(0),
            bottomX.get(0),
            closerPoint(topX.get(0), aMin.getStart(), aMin.getEnd()),
            closerPoint(bottomX.get(0), aMax.getStart(), aMax.getEnd())
        );

        if (!isDegenerate(left)) Lists.addAndGetIndex(pieces, left);

        Rectangle right = makeQuad(
            topX.get(1),
            bottomX.get(1),
            closerPoint(topX.get(1), aMin.getStart(), aMin.getEnd()),
            closerPoint(bottomX.get(1), aMax.getStart(), aMax.getEnd())
        );

        if (!isDegenerate(right)) Lists.addAndGetIndex(pieces, right);

        Rectangle[] result = new Rectangle[pieces.size()];

        for (int i = 0; i < pieces.size(); i++)
        {
            result[i] = pieces.get(i);
        }

        return result;
    }

    /**
     * Builds the rectangle from the min point to the max point, not the full bounding box of all
     * four. Example: (1,5), (1,2), (4,7), (4,3) give min (1,2) and max (4,7), so x 1, y 2, width
     * 3, height 5.
     */
    private static Rectangle makeQuad(long a, long b, long c, long d)
    {
        long[] all = new long[] { a, b, c, d };

        long min = minValue(all);
        long max = maxValue(all);

        float width = java.lang.Float.intBitsToFloat((int) max) - java.lang.Float.intBitsToFloat((int) min);
        float height = PackedPoint.getY(max) - PackedPoint.getY(min);

        return new Rectangle(
            java.lang.Float.intBitsToFloat((int) min),
            PackedPoint.getY(min),
            width,
            height
        );
    }

    /**
     * Returns whichever of p1 and p2 lies nearer origin by straight-line distance; on a tie p2 is
     * returned.
     */
    private static long closerPoint(long origin, long p1, long p2)
    {
        double dist1 = Math.sqrt(
            Math.pow(java.lang.Float.intBitsToFloat((int) origin) - java.lang.Float.intBitsToFloat((int) p1), 2) +
            Math.pow(PackedPoint.getY(origin) - PackedPoint.getY(p1), 2)
        );

        double dist2 = Math.sqrt(
            Math.pow(java.lang.Float.intBitsToFloat((int) origin) - java.lang.Float.intBitsToFloat((int) p2), 2) +
            Math.pow(PackedPoint.getY(origin) - PackedPoint.getY(p2), 2)
        );

        return dist1 < dist2 ? p1 : p2;
    }

    /**
     * True when target matches one of rect's corners by PackedPoint.equal.
     */
    private static boolean containsValue(Rectangle rect, long target)
    {
        for (Object corner : Lists.toLongList(FixedMath.corners(rect)))
        {
            if (PackedPoint.equal((Long) corner, target)) return true;
        }

        return false;
    }

    /**
     * Returns the edge whose start has the largest y. It starts from the first edge even if that
     * edge is invalid; only valid edges can replace it, and ties keep the earlier edge. minEdge is
     * the same with the smallest y.
     */
    private static LongRange maxEdge(ArrayList<LongRange> edges)
    {
        LongRange best = edges.get(0);

        for (LongRange edge : edges)
        {
            if (edge.isValid() && PackedPoint.getY(edge.getStart()) > PackedPoint.getY(best.getStart()))
            {
                best = edge;
            }
        }

        return best;
    }

    /**
     * Four edges joining consecutive corners in the order FixedMath.corners gives them, the last
     * closing back to corner 0.
     */
    private static ArrayList<LongRange> edgesOf(Rectangle rect)
    {
        ArrayList<Long> corners = Lists.toLongList(FixedMath.corners(rect));
        ArrayList<LongRange> edges = new ArrayList<LongRange>();

        Lists.addAndGetIndex(edges, new LongRange(corners.get(0), corners.get(1)));
        Lists.addAndGetIndex(edges, new LongRange(corners.get(1), corners.get(2)));
        Lists.addAndGetIndex(edges, new LongRange(corners.get(2), corners.get(3)));
        Lists.addAndGetIndex(edges, new LongRange(corners.get(3), corners.get(0)));

        return edges;
    }

    private static LongRange minEdge(ArrayList<LongRange> edges)
    {
        LongRange best = edges.get(0);

        for (LongRange edge : edges)
        {
            if (edge.isValid() && PackedPoint.getY(edge.getStart()) < PackedPoint.getY(best.getStart()))
            {
                best = edge;
            }
        }

        return best;
    }

    private static long maxValue(long[] points)
    {
        long best = points[0];

        for (int i = 0; i < 4; i++)
        {
            long point = points[i];

            if (java.lang.Float.intBitsToFloat((int) best) < java.lang.Float.intBitsToFloat((int) point) ||

                (MathUtil.approxEquals(java.lang.Float.intBitsToFloat((int) best), java.lang.Float.intBitsToFloat((int) point)) && PackedPoint.getY(best) < PackedPoint.getY(point)))

            {
                best = point;
            }
        }

        return best;
    }

    /**
     * Returns null when either rectangle is degenerate or they do not intersect, an empty array
     * when b covers a, and otherwise the split pieces; a b reaching past a is first cut down to
     * the overlap.
     */
    static Rectangle[] clipQuad(Rectangle a, Rectangle b)
    {
        Rectangle[] result = null;

        if (!isDegenerate(a) && !isDegenerate(b))
        {
            if (!a.intersects(b))
            {
                // no overlap
            }
            else if (b.contains(a))
            {
                result = new Rectangle[0];
            }
            else if (a.contains(b))
            {
                result = splitQuad(a, b);
            }
            else
            {
                Rectangle overlap = Rectangle.intersection(a, b);
                result = splitQuad(a, overlap);
            }
        }

        return result;
    }
}
