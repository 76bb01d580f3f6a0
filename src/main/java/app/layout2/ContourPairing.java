package app.layout2;

import app.core.FixedMath;

/**
 * The closest pair of vertices of two contours of a list: the contour at startIndex and the one
 * at endIndex, the index of the nearest vertex in each, and their distance. The first pair found
 * wins on equal distances.
 */
final class ContourPairing
{
    private final int startIndex;
    private final int endIndex;
    private int bestIndex1 = -1;
    private int bestIndex2 = -1;
    private float bestDistance = Float.MAX_VALUE;

    ContourPairing(Polygon first, Polygon second, int startIndex, int endIndex)
    {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        for (int i = 0; i < first.size(); i++)
        {
            for (int j = 0; j < second.size(); j++)
            {
                float distance = FixedMath.distance(first.getVertex(i).getX(), second.getVertex(j).getX());
                if (distance < bestDistance)
                {
                    bestDistance = distance;
                    bestIndex1 = i;
                    bestIndex2 = j;
                }
            }
        }
    }

    final int getStartIndex()
    {
        return startIndex;
    }

    final int getEndIndex()
    {
        return endIndex;
    }

    /** The nearest vertex of the contour at startIndex. */
    final int getBestIndex1()
    {
        return bestIndex1;
    }

    /** The nearest vertex of the contour at endIndex. */
    final int getBestIndex2()
    {
        return bestIndex2;
    }

    final float getBestDistance()
    {
        return bestDistance;
    }
}
