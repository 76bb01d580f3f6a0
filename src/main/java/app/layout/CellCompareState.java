/*
 * Holds a snapshot of a cell's position, nesting and formatting flags so that it can be compared
 * with another snapshot.
 */
package app.layout;

class CellCompareState
{
  boolean changed;
  CellStyle2 style = null;
  
  FontInfo fontInfo = null;
  boolean merged = false;
  int startIndex = -1;
  boolean quoted = false;
  BorderSet borders = null;
  Point2D point = null;
  
  int row = 0;
  int column = 0;
  
  int level = 0;
  
  int index = 0;
  int depth = 0;
  
  boolean bold = false;
  boolean italic = false;
  boolean underline = false;
  boolean strike = false;
  boolean wrap = false;
  boolean shrink = false;
  
  /**
   * Equal only when row, column, level, index and depth all match, both border sets are null or
   * equalTo each other, and both points are null or match; style, font and the boolean flags play
   * no part.
   */
  boolean isSameAs(CellCompareState other)
  {
      if ((row != other.row) || (column != other.column) || (level != other.level) || (index != other.index) || (depth != other.depth))
      {
          return false;
      }
      if (borders == null)
      {
          if (other.borders != null)
              return false;
      }
      else if ((other.borders == null) || (!borders.equalTo(other.borders)))
      {
          return false;
      }
      Point2D ownPoint = point;
      Point2D otherPoint = other.point;
      if (ownPoint == null) {
          if (otherPoint != null)
              return false;
      }
      else {
          if (otherPoint == null) {
              return false;
          }
          if (!ownPoint.matches(otherPoint)) {
              return false;
          }
      }
      return true;
  }
}
