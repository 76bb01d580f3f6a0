/*
 * Turns path callbacks into PDF path operators: checkPath resets state for a new path, the first
 * point becomes a moveto and later points become lineto, each curve writes its three points with
 * c, and verifyPath writes h to close a path once something has been drawn. lastPoint holds the
 * previous end point, so a curve that starts there adds no lineto.
 */
package app.core;

public final class PathWriter implements ValueChecker {

  private PdfStreamObject2 out;
  private long lastPoint = 0;
  private boolean first;

  public PathWriter(PdfStreamObject2 out) {
    this.out = out;
  }

  private void writeCurve(long[] points) {
    for (int loop = 0; loop < 3; loop++) {
      out.writeNumber(points[loop]);
      if (loop < 2) {
        out.writeString(" ");
      }
    }
    out.writeString(" c ");
  }

  private void writeLineTo(long p0) {
    out.writeNumber(p0);
    out.writeString(" l ");
  }

  private void writeMoveTo(long p0) {
    out.writeNumber(p0);
    out.writeString(" m ");
  }

  @Override
  public final boolean checkPath(Path2 r) {
    first = true;
    lastPoint = 0;
    return true;
  }

  @Override
  public final boolean verifyPath(Path2 r) {
    if (!first && r.isClosed()) {
      out.writeName("h");
    }
    return true;
  }

  @Override
  public final boolean checkColor(PackedColor c) {
    if (first) {
      writeMoveTo(c.getFirstRaw());
      first = false;
    } else if (!PointFactory.equal(lastPoint, c.getFirstRaw())) {
      writeLineTo(c.getFirstRaw());
    }
    writeCurve(new long[]{c.getSecond(), c.getThird(), c.getFourthRaw()});
    lastPoint = c.getFourthRaw();
    return true;
  }

  @Override
  public final boolean checkSegment(LineSegment l) {

    int pointCount = l.getPoints().size();
    if (pointCount <= 0) {
      return true;
    }
    LongList points = l.getPoints();
    for (int loop = 0; loop < pointCount; loop++) {
      // Only the first point of the whole path becomes a moveto; in later segments every point,
      // including their first, is a lineto.
      if (first) {
        writeMoveTo(points.get(0));
        first = false;
      } else {
        writeLineTo(points.get(loop));
      }
    }
    lastPoint = points.get(pointCount - 1);

    return true;
  }
}
