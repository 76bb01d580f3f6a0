/*
 * Both constructors ignore their arguments, so instances keep no points.
 */
package app.layout;


final class RangePair
{
  RangePair(int x1, int y1, int x2, int y2)
  {
  }

  RangePair(Point p1, Point p2)
  {
  }
}
