package app.layout2;

import app.core.PackedPoint;

/**
 * The clean-up pass over a merged wrap contour: drops a vertex that repeats the one before it and a
 * vertex that lies on the straight line between its neighbours, so the wrap polygon keeps only its
 * corners. A polygon is never cut below three vertices.
 */
final class PolygonSimplifier
{
  /** Cross products this close to 0 (in square points) count as a straight line. */
  private static final double EPSILON = 1e-6;

  private PolygonSimplifier()
  {
  }

  static void process(Polygon polygon)
  {
    boolean removed = true;
    while (removed && polygon.size() > 3)
    {
      removed = false;
      for (int i = 0; i < polygon.size() && polygon.size() > 3; i++)
      {
        long previous = polygon.getVertex(polygon.wrapIndex(i - 1 + polygon.size())).getX();
        long current = polygon.getVertex(i).getX();
        long next = polygon.getVertex(polygon.wrapIndex(i + 1)).getX();
        if (PackedPoint.equal(previous, current) || isStraight(previous, current, next))
        {
          polygon.removeVertex(i);
          removed = true;
          i--;
        }
      }
    }
  }

  private static boolean isStraight(long a, long b, long c)
  {
    double ax = Float.intBitsToFloat((int)a), ay = PackedPoint.getY(a);
    double bx = Float.intBitsToFloat((int)b), by = PackedPoint.getY(b);
    double cx = Float.intBitsToFloat((int)c), cy = PackedPoint.getY(c);
    double cross = (bx - ax) * (cy - ay) - (by - ay) * (cx - ax);
    return Math.abs(cross) < EPSILON;
  }
}
