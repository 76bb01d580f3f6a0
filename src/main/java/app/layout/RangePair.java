package app.layout;

import app.layout.draw.core.shape.ChartSize;

/**
 * Holds no state, because both constructors ignore their arguments.
 */
final class RangePair
{
  RangePair(int x1, int y1, int x2, int y2)
  {
  }

  RangePair(ChartSize p1, ChartSize p2)
  {
  }
}
