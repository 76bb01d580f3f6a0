/*
 * Converts a path's segment stream into a FilledShape of Bezier subpaths, mapping each coordinate
 * through a UnitMapper. convertPath walks the iterator once: a move starts a new subpath, straight
 * lines gather in a point buffer that is flushed as one LineSegment2 before any curve, move or
 * close and at the end, and curves become CurveSegments. The other public methods only choose the
 * iterator and mapper. Any exception is logged and the shape built so far is returned.
 */
package app.layout;

import app.text.codec.ExceptionFormatter;
import app.font.cff.BezierPath;
import app.font.cff.CubicCurve;
import app.font.cff.CurveSegment;
import app.font.cff.FilledShape;
import app.font.cff.LineSegment2;
import app.layout.ShapeOutline;
import app.layout.PathSegmentIterator;

public class PathConverter {
  public static FilledShape convertPath(PathSegmentIterator iter, UnitMapper mapper) {
    FilledShape path = null;
    BezierPath bezPath = null;
    try {
      path = new FilledShape();

      double[] buffer = new double[6];
      // penpos counts the points buffered for the pending line run; px, py is the pen and sx, sy
      // the subpath start.
      int penpos = 0;
      double px = 0;
      double py = 0;
      double sx = 0;
      double sy = 0;
      // lineTo is true right after a move or close, when the next line must first add the pen
      // point as the run's start.
      boolean lineTo = true;
      Point[] polyPoints = new Point[4];

      while (!iter.isDone()) {
        int c = iter.currentSegment(buffer);
        // All six slots are mapped, even those the segment type leaves unused.
        for (int i = 0; i < 6; i++) {
          buffer[i] = mapper.convert((float) buffer[i]);
        }
        switch (c) {
        case 0:
          if (penpos > 0)
            flushSegment(bezPath, polyPoints, penpos, 1);
          bezPath = new BezierPath();
          bezPath.setClosed(false);
          path.addPath(bezPath);
          px = buffer[0];
          py = buffer[1];
          sx = px;
          sy = py;
          lineTo = true;;
          penpos = 0;
          break;
        case 1:
          // For move (0,0), line (5,0), line (5,5) the buffer holds (0,0), (5,0), (5,5) and is
          // flushed as coords 0,0,5,0,5,5.
          if (lineTo == true) {
            polyPoints = appendPoint(polyPoints, penpos, (float) px, (float) py);
            penpos++;
          }
          polyPoints = appendPoint(polyPoints, penpos, (float) buffer[0], (float) buffer[1]);
          px = buffer[0];
          py = buffer[1];
          penpos++;
          lineTo = false;

          break;
        case 2:
          if (penpos > 0)
            flushSegment(bezPath, polyPoints, penpos, 1);

          double x1 = buffer[0];
          double y1 = buffer[1];
          double x2 = buffer[2];
          double y2 = buffer[3];
          // the quadratic segment is raised to the equivalent cubic one
          CubicCurve curve = new CubicCurve();
          double scale = 1.0F;
          curve.setStart(new Point(px * scale, py * scale));
          // Each cubic control lies two thirds of the way from an end point to the quadratic
          // control: start (0,0), control (3,3), end (6,0) give controls (2,2) and (4,2).
          curve.setControl1(new Point((x1 + (px - x1) / 3.0) * scale, (y1 + (py - y1) / 3.0) * scale));
          curve.setControl2(new Point((x1 + (x2 - x1) / 3.0) * scale, (y1 + (y2 - y1) / 3.0) * scale));
          curve.setEnd(new Point(x2 * scale, scale * y2));
          CurveSegment segment = new CurveSegment(curve);

          bezPath.addSegment(segment);
          lineTo = false;
          px = x2;
          py = y2;
          penpos = 0;
          break;
        case 3:
          if (penpos > 0)
            flushSegment(bezPath, polyPoints, penpos, 1);
          // creates a cubic curve as supported by the path class
          CubicCurve cubic = new CubicCurve();
          double factor = 1.0F;
          cubic.setStart(new Point(px * factor, py * factor));
          cubic.setControl1(new Point(buffer[0] * factor, buffer[1] * factor));
          cubic.setControl2(new Point(buffer[2] * factor, buffer[3] * factor));
          cubic.setEnd(new Point(buffer[4] * factor, buffer[5] * factor));
          CurveSegment segment1 = new CurveSegment(cubic);
          bezPath.addSegment(segment1);
          px = buffer[4];
          py = buffer[5];
          lineTo = false;
          penpos = 0;
          break;
        case 4:
          if (penpos > 0)
            flushSegment(bezPath, polyPoints, penpos, 1);
          penpos = 0;
          // The pen position is moved back to the subpath start, so a following line starts
          // from there.
          px = sx;
          py = sy;
          lineTo = true;
          // No closing edge is added as a segment; the subpath is only flagged closed.
          bezPath.setClosed(true);
          break;
        }
        iter.next();
      }
      // Lines still buffered when the iterator ends go into the last subpath.
      if (penpos > 0)
        flushSegment(bezPath, polyPoints, penpos, 1);
    } catch (Exception e) {
      ExceptionFormatter.log(e);
    }

    return path;
  }

  public static FilledShape convertPathDefault(Path2 path) {
    UnitMapper mapper = new UnitMapper();
    mapper.setMode(2);
    return convertPathWith(path, mapper);
  }

  public static FilledShape convertPathWith(Path2 path, UnitMapper mapper) {
    return convertPath(path.getSegmentIterator(null), mapper);
  }

  public static FilledShape convertShape(ShapeOutline shape, UnitMapper mapper) {
    return convertPath(shape.getSegmentIterator(null), mapper);
  }

  /**
   * Copies the first penpos buffered points into a flat x,y float array, so the buffer can be
   * reused for the next run.
   */
  private static void flushSegment(BezierPath bezPath, Point[] polyPoints, int penpos, double scale) {
    Point[] t = new Point[penpos];
    for (int i = 0; i < penpos; i++) {
      t[i] = new Point(polyPoints[i].getX() * scale, polyPoints[i].getY() * scale);
    }
    float[] coords = new float[penpos * 2];
    for (int i = 0; i < penpos; i++) {
      coords[i * 2] = t[i].getX();
      coords[i * 2 + 1] = t[i].getY();
    }
    bezPath.addSegment(new LineSegment2(coords));
  }

  /**
   * Writes the point at index, doubling capacity when full (index 4 on a 4-slot array gives 8
   * slots), and reuses an existing Point in place.
   */
  private static Point[] appendPoint(Point[] array, int index, float x, float y) {
    if (index >= array.length) {
      Point[] newArray = new Point[index << 1];
      System.arraycopy(array, 0, newArray, 0, array.length);
      array = newArray;
    }
    if (array[index] == null) {
      array[index] = new Point(x, y);
    } else {
      array[index].setX(x);
      array[index].setY(y);
    }
    return array;
  }
}
