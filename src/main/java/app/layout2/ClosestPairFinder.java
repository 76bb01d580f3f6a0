/*
 * Compares every vertex of the first polygon with every vertex of the second and keeps the pair
 * with the smallest FixedMath.distance. The search runs once, in the constructor, and the getters
 * return its result along with the start and end indexes passed in, which the search does not use.
 */
package app.layout2;

import app.core.FixedMath;

/**
 * Finds the indexes of the closest pair of vertices of two contours.
 */
final class ClosestPairFinder {
    private int startIndex;
    private int endIndex;
    /**
     * Stays Float.MAX_VALUE, with both indexes 0, when either polygon is empty.
     */
    private float bestDistance = Float.MAX_VALUE;
    private int bestIndex1;
    private int bestIndex2;

    ClosestPairFinder(Polygon points, Polygon points2, int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        findClosestPair(points, points2);
    }

    private void findClosestPair(Polygon points, Polygon points2) {
        for (int i = 0; i < points.size(); i++) {
            for (int j = 0; j < points2.size(); j++) {
                float distance = FixedMath.distance(points.getVertex(i).getX(), points2.getVertex(j).getX());
                // A strict comparison keeps the first pair found on a tie, so the lowest i, then
                // the lowest j, wins.
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestIndex1 = i;
                    bestIndex2 = j;
                }
            }
        }
    }

    final int getEndIndex() {
        return endIndex;
    }

    final int getStartIndex() {
        return startIndex;
    }

    final int getBestIndex2() {
        return bestIndex2;
    }

    final int getBestIndex1() {
        return bestIndex1;
    }

    final float getBestDistance() {
        return bestDistance;
    }
}
