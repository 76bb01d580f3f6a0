/*
 * Extends the rectangle at index 0 of the array so it covers a coordinate horizontally, vertically
 * or both, moving only the edge nearest that coordinate; a coordinate already inside the bounds
 * leaves the rectangle as it is.
 */
package app.layout;


/**
 * Grows the first rectangle so that it reaches a given coordinate.
 */
final class BoundsClamp2 {
  public static void clampHorizontal(Rect3[] bounds, float clamp)
  {
    if (clamp < bounds[0].getLeft()) {
      // Width is read from the right edge before left moves: left 10, right 50, clamp 4 gives
      // width 46, then left 4.
      bounds[0].setWidth(bounds[0].getRight() - clamp);
      bounds[0].setLeft(clamp);
    } else if (clamp > bounds[0].getRight()) {
      bounds[0].setWidth(clamp - bounds[0].getLeft());
    }
  }

  public static void clampBoth(Rect3[] bounds, Point clamp)
  {
    clampHorizontal(bounds, clamp.getX());
    clampVertical(bounds, clamp.getY());
  }

  public static void clampVertical(Rect3[] bounds, float clamp)
  {
    if (clamp < bounds[0].getTop()) {
      bounds[0].setHeight(bounds[0].getBottom() - clamp);
      bounds[0].setTop(clamp);
    } else if (clamp > bounds[0].getBottom()) {
      // Only the bottom edge grows here; top stays fixed.
      bounds[0].setHeight(clamp - bounds[0].getTop());
    }
  }
}
