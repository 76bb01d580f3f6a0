/*
 * Keeps polygon vertices in order as Position objects whose getX holds a packed point, x in the
 * low 32 bits and y read by PackedPoint.getY, and whose getY holds a per-vertex value that
 * clearFlags zeroes. Points arrive as packed longs and leave through toArray, toRawArray or
 * rotatedFrom; contains and reverse work on the toArray form. Index-checked accessors throw
 * IllegalArgumentException when out of range.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.FixedMath;
import app.core.FloatMatrix;
import app.core.LongList;
import app.core.Lists;
import app.core.PackedPoint;
import app.core.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

// Mutable list of polygon vertices with coordinate helpers
final class Polygon
{
  private ArrayList<Position> vertices;
  
  Polygon()
  {
    this(new long[0]);
  }
  
  Polygon(float width, float height)
  {
    this(new Rectangle(0, 0, width, height));
  }
  
  Polygon(Rectangle rect)
  {
    this(new long[] {PackedPoint.pack(rect.getLeft(), rect.getTop()), 
      PackedPoint.pack(rect.getRight(), rect.getTop()), 
      PackedPoint.pack(rect.getRight(), rect.getBottom()), 
      PackedPoint.pack(rect.getLeft(), rect.getBottom()) });
  }
  
  Polygon(long[] points)
  {
    Objects.requireNonNull(points, "points");
    vertices = new ArrayList(points.length);
    for (int i = 0; i < points.length; i++) {
      addVertex(new Position(points[i]));
    }
  }
  
  Polygon(long[] points, byte flags)
  {
    this(points);
    reverse(true);
  }
  
  // Even-odd test: counts edge crossings of a ray from the point
  private static boolean isInside(long[] points, long q)
  {
    // Fewer than three points enclose nothing.
    if (points.length < 3) {
      return false;
    }
    // Starting p at the last vertex makes the first edge the closing one, from last to first.
    long p = PackedPoint.pack(Float.intBitsToFloat((int)points[(points.length - 1)]), PackedPoint.getY(points[(points.length - 1)]));
    boolean inside = false;
    for (int i = 0; i < points.length; i++)
    {
      long c = PackedPoint.pack(Float.intBitsToFloat((int)points[i]), PackedPoint.getY(points[i]));
      long s = c;
      long e = p;
      if (Float.intBitsToFloat((int)c) > Float.intBitsToFloat((int)p))
      {
        s = p;
        e = c;
      }
      // Counts the edge only when q's x lies in the half-open span between its ends, so a vertex
      // shared by two edges is crossed once.
      if (((Float.intBitsToFloat((int)c) < Float.intBitsToFloat((int)q)) ? 1 : 0) ==
        ((Float.intBitsToFloat((int)q) <= Float.intBitsToFloat((int)p)) ? 1 : 0))
      {
        float v1 = PackedPoint.getY(q) - PackedPoint.getY(s);
        float v2 = Float.intBitsToFloat((int)e) - Float.intBitsToFloat((int)s);
        float v3 = PackedPoint.getY(e) - PackedPoint.getY(s);
        float v4 = Float.intBitsToFloat((int)q) - Float.intBitsToFloat((int)s);
        // Cross-multiplied slope test, true when q's y is below the edge at q's x, so parity flips
        // for each edge above q. For the square (0,0),(2,0),(2,2),(0,2) and q (1,1), only the edge
        // at y 2 flips it, giving inside.
        if (v1 * v2 < v3 * v4) {
          inside = !inside;
        }
      }
      p = c;
    }
    return inside;
  }
  
  final int wrapIndex(int i)
  {
    // Plain modulo: size 4 and i 5 give 1, but a negative i stays negative and an empty polygon
    // throws ArithmeticException.
    return i % vertices.size();
  }
  
  final void addPoints(LongList list)
  {
    for (int i = 0; i < list.size(); i++) {
      addEncoded(list.get(i));
    }
  }
  
  final void reverse(boolean isClockwise)
  {
    // The list is reversed only when FixedMath.isClockwise reports the current points as not
    // clockwise.
    boolean clockwise = FixedMath.isClockwise(toArray());
    if (clockwise) {
      return;
    }
    Collections.reverse(vertices);
  }
  
  final void addEncoded(long encoded)
  {
    addVertex(new Position(encoded));
  }
  
  final int indexOf(Position pos)
  {
    return vertices.indexOf(pos);
  }
  
  final void setVertex(int i, Position pos)
  {
    if ((i < 0) || (i >= vertices.size())) {
      throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
    }
    vertices.set(i, pos);
  }
  
  final int indexOfMaxX()
  {
    int index = 0;
    float box = -3.4028235E+38F;
    for (int i = 0; i < vertices.size(); i++)
    {
      // Compares the y component (PackedPoint.getY) of each packed point; the first largest wins
      // and an empty polygon returns 0.
      long point = getVertex(i).getX();
      if (PackedPoint.getY(point) <= box) {
        continue;
      }
      box = PackedPoint.getY(point);
      index = i;
    }
    return index;
  }
  
  final int indexOfMinX()
  {
    int index = 0;
    float box = Float.MAX_VALUE;
    for (int i = 0; i < vertices.size(); i++)
    {
      // Compares the y component; the first smallest wins and an empty polygon returns 0.
      long point = getVertex(i).getX();
      if (PackedPoint.getY(point) >= box) {
        continue;
      }
      box = PackedPoint.getY(point);
      index = i;
    }
    return index;
  }
  
  final int indexOfMaxY()
  {
    int index = 0;
    float box = -3.4028235E+38F;
    for (int i = 0; i < vertices.size(); i++)
    {
      long point = (long)getVertex(i).getX();
      // Compares the x component, the float in the low 32 bits; the first largest wins.
      if (Float.intBitsToFloat((int)point) <= box) {
        continue;
      }
      box = Float.intBitsToFloat((int)point);
      index = i;
    }
    return index;
  }
  
  final int indexOfMinY()
  {
    int index = 0;
    float box_x = Float.MAX_VALUE;
    float box_y = Float.MAX_VALUE;
    for (int i = 0; i < vertices.size(); i++)
    {
      long point = getVertex(i).getX();
      // Keeps the smallest x, breaking ties by smaller y: (1,5) followed by (1,2) picks the
      // second.
      if ((Float.intBitsToFloat((int)point) >= box_x) && 
        ((Float.intBitsToFloat((int)point) != box_x) || (PackedPoint.getY(point) >= box_y))) {
        continue;
      }
      box_x = Float.intBitsToFloat((int)point);
      box_y = PackedPoint.getY(point);
      index = i;
    }
    return index;
  }
  
  final int size()
  {
    return vertices.size();
  }
  
  final Polygon copy()
  {
    // Builds new Position objects from repacked points instead of sharing this polygon's vertices.
    long[] pts = toArray();
    return new Polygon(pts);
  }
  
  final boolean isRect()
  {
    for (Position v : vertices) {
      // True only when every vertex value equals 1; an empty polygon also returns true.
      if (v.getY() != 1) {
        return false;
      }
    }
    return true;
  }
  
  final void clearFlags()
  {
    for (Position v : vertices) {
      v.setY(0);
    }
  }
  
  final long[] toRawArray()
  {
    long[] arr = new long[vertices.size()];
    for (int i = 0; i < vertices.size(); i++) {
      arr[i] = CoordinateCodec.encode(((Position)vertices.get(i)).getX());
    }
    return arr;
  }
  
  final long[] toArray()
  {
    long[] arr = new long[vertices.size()];
    for (int i = 0; i < vertices.size(); i++)
    {
      long point = ((Position)vertices.get(i)).getX();
      arr[i] = PackedPoint.pack(Float.intBitsToFloat((int)point), PackedPoint.getY(point));
    }
    return arr;
  }
  
  final void insertVertex(int i, Position vertex)
  {
    // i equal to size is rejected, so appending must go through addVertex or insertAll.
    if ((i < 0) || (i >= vertices.size())) {
      throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
    }
    vertices.add(i, vertex);
  }
  
  final void insertAll(int i, ArrayList<Position> list)
  {
    vertices.addAll(i, list);
  }
  
  final void addVertex(Position pos)
  {
    Lists.addAndGetIndex(vertices, pos);
  }
  
  final boolean contains(long pt)
  {
    long[] pts = toArray();
    return isInside(pts, pt);
  }
  
  final Position getVertex(int i)
  {
    if ((i < 0) || (i >= vertices.size())) {
      throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
    }
    return vertices.get(i);
  }
  
  final ArrayList<Position> rotatedFrom(int i)
  {
    // Starts at i and wraps: vertices A,B,C,D with i 2 give C,D,A,B. The list holds the same
    // Position objects, so changes to them reach this polygon.
    ArrayList<Position> lst = new ArrayList(vertices.size());
    for (int j = 0; j < vertices.size(); j++) {
      Lists.addAndGetIndex(lst, getVertex((i + j) % vertices.size()));
    }
    return lst;
  }
  
  final void removeVertex(int i)
  {
    if ((i < 0) || (i >= vertices.size())) {
      throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: index");
    }
    vertices.remove(i);
  }
  
  final void transform(FloatMatrix mat)
  {
    // A null or identity matrix changes nothing; otherwise each vertex is mapped in place.
    if ((mat == null) || (mat.isIdentity())) {
      return;
    }
    for (Position v : vertices) {
      v.setX(mat.mapPackedPoint(v.getX()));
    }
  }
}
