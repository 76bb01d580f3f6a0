/*
 * A mutable integer rectangle stored as an origin plus a size, with right and bottom derived as x
 * + width and y + height. It converts to and from packed longs, rounded float rectangles and
 * Android's Rect. intersect returns the shared EMPTY instance when there is no overlap. isEmpty is
 * true only when all four fields are zero, so a zero-size rectangle away from the origin does not
 * count as empty.
 */
package app.core;

import android.graphics.Rect;

public final class IntRect {
  private int x;
  
  private int y;
  
  private int width;
  
  private int height;
  
  public IntRect() {
    this.x = 0;
    this.y = 0;
    this.width = 0;
    this.height = 0;
  }
  
  public IntRect(int sx, int sy, int w, int h) {
    this.x = sx;
    this.y = sy;
    this.width = w;
    this.height = h;
  }
  
  // Both longs hold two ints: the low half first, the high half second.
  public IntRect(long origin, long size) {
    this.x = (int)origin;
    this.y = (int)(origin >> 32L);
    this.width = (int)size;
    this.height = (int)(size >>> 32L);
  }
  
  public static IntRect ofLtrb(int xMin, int yMin, int xMax, int yMax) {
    return new IntRect(xMin, yMin, xMax - xMin, yMax - yMin);
  }
  
  public static IntRect intersect(IntRect a, IntRect b) {
    int xMin = Math.max(a.x, b.x);
    int yMin = Math.max(a.y, b.y);
    int xMax = Math.min(a.getRight(), b.getRight());
    int yMax = Math.min(a.getBottom(), b.getBottom());
    // Touching edges still give a result: (0,0,10,10) and (10,0,5,5) make xMin = xMax = 10 and
    // return (10,0,0,5), which isEmpty reports as not empty.
    return (xMax >= xMin && yMax >= yMin) ? ofLtrb(xMin, yMin, xMax, yMax) : EMPTY;
  }
  
  /**
   * Treats two nulls as equal; equals only reaches it with a non-null argument.
   */
  private static boolean rectsEqual(IntRect a, IntRect b) {
    if (a == b)
      return true; 
    return (a != null && b != null && a.x == b.x && a.y == b.y && a.width == b.width && a.height == 
      b.height);
  }
  
  /**
   * Each edge is rounded on its own, so the size may differ from a rounded size: minX 0.4 and maxX
   * 2.6 give left 0 and width 3.
   */
  public static IntRect roundOf(Rectangle rect) {
    return ofLtrb(Math.round(rect.getMinX()), Math.round(rect.getMinY()), Math.round(rect.getMaxX()), Math.round(rect.getMaxY()));
  }
  
  /**
   * Makes width and height non-negative by moving the origin to the other edge: (5, 5, -3, 2)
   * becomes (2, 5, 3, 2).
   */
  public final void normalize() {
    if (this.width < 0) {
      this.x += this.width;
      this.width = -this.width;
    }
    if (this.height < 0) {
      this.y += this.height;
      this.height = -this.height;
    }
  }

  public final int getBottom() {
    return this.y + this.height;
  }
  
  public final int getHeight() {
    return this.height;
  }
  
  public final int getLeft() {
    return this.x;
  }
  
  public final int getRight() {
    return this.x + this.width;
  }
  
  public final long getPackedSize() {
    return LongOps.fromInts(this.width, this.height);
  }
  
  public final int getTop() {
    return this.y;
  }
  
  public final int getWidth() {
    return this.width;
  }
  
  public final int getX() {
    return this.x;
  }
  
  public final int getY() {
    return this.y;
  }
  
  public final boolean isEmpty() {
    return (this.height == 0 && this.width == 0 && this.x == 0 && this.y == 0);
  }
  
  /**
   * The comparisons are strict, so rectangles that only share an edge do not intersect.
   */
  public final boolean intersects(IntRect u) {
    return (u.x < this.x + this.width && this.x < u.x + u.width && u.y < this.y + this.height && this.y < u.y + u.height);
  }
  
  /**
   * The comparisons are inclusive on every side, so a rectangle contains itself.
   */
  public final boolean contains(IntRect u) {
    return (this.x <= u.x && u.x + u.width <= this.x + this.width && this.y <= u.y && u.y + u.height <= this.y + this.height);
  }
  
  public final long getPackedOrigin() {
    return LongOps.fromInts(this.x, this.y);
  }
  
  public final Rect toRect() {
    return new Rect(this.x, this.y, this.x + this.getWidth(), this.y + this.getHeight());
  }
  
  @Override
  public final boolean equals(Object obj) {
    return (obj instanceof IntRect && rectsEqual(this, (IntRect)obj));
  }
  
  /**
   * y, width and height are each mixed with shifted copies of themselves at different offsets
   * before the XOR, while x goes in as is.
   */
  @Override
  public final int hashCode() {
    int i = this.y;
    long hash = ((i << 13) | (i >> 19)) ^ this.x ^ ((this.width << 26) | (this.width >> 6)) ^ ((this.height << 7) | (this.height >> 25));
    return (int)hash;
  }
  
  @Override
  public final String toString() {
    return "{X=" + this.x + ",Y=" + this.y + ",Width=" + this.width + ",Height=" + this.height + "}";
  }
  
  /**
   * Returned by intersect for disjoint inputs; all its fields are zero, so its isEmpty is true.
   */
  public static final IntRect EMPTY = new IntRect();
}
