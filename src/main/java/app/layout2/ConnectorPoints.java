/*
 * Computes the two end points of a connector between two rectangles and wraps them, with the
 * rectangles, in a SpanMetrics, with each point packed into a long by PackedPoint. createConnector
 * picks by mode. Mode 7 on either side, or 0 on both, aims the ends at each other's facing edges.
 * Other modes pin an end to one of nine fixed points on its rectangle, and a mode 0 end takes the
 * other end's point clamped into its own rectangle.
 */
package app.layout2;

import app.core.PackedPoint;
import app.core.Rectangle;

final class ConnectorPoints
{
    /**
     * Treats x and y separately. Example on x: A spans 0 to 10 and B spans 20 to 30, so the ends
     * are 10 and 20; if B spans 6 to 20 instead, the ranges overlap on 6 to 10 and both ends sit
     * at 8.
     */
    private static SpanMetrics connectEdges(Rectangle rangeA, Rectangle rangeB)
    {
        // Points on the facing edges, or the middle of the overlap.
        float sourceF, targetF;
        
        if (rangeA.getRight() < rangeB.getLeft())
        {
            sourceF = rangeA.getRight();
            targetF = rangeB.getLeft();
        }
        else if (rangeA.getLeft() > rangeB.getRight())
        {
            sourceF = rangeA.getLeft();
            targetF = rangeB.getRight();
        }
        else
        {
            // Touching ranges, where A's right equals B's left, count as overlapping and land
            // here.
            sourceF = targetF = (Math.max(rangeA.getLeft(),  rangeB.getLeft())
                      +  Math.min(rangeA.getRight(), rangeB.getRight())) / 2f;
        }

        float sourceY, targetY;

        if (rangeA.getBottom() < rangeB.getTop())
        {
            sourceY = rangeA.getBottom();
            targetY = rangeB.getTop();
        }
        else if (rangeA.getTop() > rangeB.getBottom())
        {
            sourceY = rangeA.getTop();
            targetY = rangeB.getBottom();
        }
        else
        {
            sourceY = targetY = (Math.max(rangeA.getTop(),  rangeB.getTop())
                      +  Math.min(rangeA.getBottom(), rangeB.getBottom())) / 2;
        }
        
        return new SpanMetrics(
                PackedPoint.pack(sourceF, sourceY),
                PackedPoint.pack(targetF, targetY),
                rangeA, rangeB);
    }
    
    private static long clampPoint(Rectangle rectangle, long v)
    {
        // x is taken as the float in the low 32 bits of v, while y is read through
        // PackedPoint.getY. Example: for a rectangle spanning 0 to 10 by 0 to 5, the point (14,
        // -2) becomes (10, 0), and a point already inside is unchanged.
        float x = Float.intBitsToFloat((int) v);
        x = Math.min(Math.max(x, rectangle.getLeft()), rectangle.getRight());
        final float vy = PackedPoint.getY(v);
        final float y = Math.min(Math.max(vy, rectangle.getTop()), rectangle.getBottom());
        return PackedPoint.pack(x, y);
    }
    
    private static long getConnectorPoint(int positionId, Rectangle rectangle)
    {
        // Ids form a 3 by 3 grid: 9, 8, 10 along the top, 5, 4, 6 through the vertical middle, and
        // 2, 1, 3 along the bottom, each row ordered left, centre, right.
        switch (positionId)
        {
            case 9:
                return PackedPoint.pack(rectangle.getLeft(),
                        rectangle.getTop());
            case 8:
                return PackedPoint.pack(rectangle.getLeft() + rectangle.getWidth() / 2f,
                        rectangle.getTop());
            case 10:
                return PackedPoint.pack(rectangle.getRight(),
                        rectangle.getTop());
            case 4:
                return PackedPoint.pack(rectangle.getLeft() + rectangle.getWidth() / 2f,
                        rectangle.getTop() + rectangle.getHeight() / 2f);
            case 5:
                return PackedPoint.pack(rectangle.getLeft(),
                        rectangle.getTop() + rectangle.getHeight() / 2f);
            case 6:
                return PackedPoint.pack(rectangle.getRight(),
                        rectangle.getTop() + rectangle.getHeight() / 2f);
            case 2:
                return PackedPoint.pack(rectangle.getLeft(),
                        rectangle.getBottom());
            case 1:
                return PackedPoint.pack(rectangle.getLeft() + rectangle.getWidth() / 2f,
                        rectangle.getBottom());
            case 3:
                return PackedPoint.pack(rectangle.getRight(),
                        rectangle.getBottom());
        }
        // Any id outside 1 to 6 and 8 to 10 throws, including 0 and 7; createConnector routes 0
        // and 7 elsewhere before calling this.
        throw new IllegalStateException("Unexpected connector point.");
    }
    
    public static SpanMetrics createConnector(
            Rectangle rectA, Rectangle rectB,
            int modeA, int modeB)
    {
        // Mode 7 wins over any mode on the other side, so (7, 3) ignores fixed point 3.
        if ((modeA == 7) || (modeB == 7))
        {
            return connectEdges(rectA, rectB);
        }
        else if ((modeA == 0) && (modeB == 0))
        {
            return connectEdges(rectA, rectB);
        }
        else
        {
            // Mode 0 clamps the other end's point into the rectangle.
            long sourceF, targetF;
            
            // When modeA is 0, modeB cannot be 0 here, so B's fixed point is computed first and
            // A's point is clamped toward it.
            if (modeA == 0)
            {
                targetF = getConnectorPoint(modeB, rectB);
                sourceF = clampPoint(rectA, targetF);
            } else {
                sourceF = getConnectorPoint(modeA, rectA);
                if (modeB == 0)
                {
                    targetF = clampPoint(rectB, sourceF);
                }
                else
                {
                    targetF = getConnectorPoint(modeB, rectB);
                }
            }
            return new SpanMetrics(sourceF, targetF, rectA, rectB);
        }
    }
}
