/*
 * Holds packed points for a polyline record and builds its brush as a polyline from them. The flag
 * that isEmpty returns is recomputed each time values are set and is true when all points are
 * nearly equal.
 */
package app.core;

final class PointValues extends PaintRecord {

  private long[] values;
  private boolean valid;

  private static boolean allEqual(long[] value) {
    // With fewer than two points, the record counts as empty.
    if (value.length < 2) {
      return true;
    }

    long s = value[0];
    for (long v : value) {
      if (!MathUtil.nearlyEqual(s, v)) {
        return false;
      }
    }
    return true;
  }

  private void setValues(long[] points) {
    this.values = points;
    this.valid = allEqual(this.values);
  }

  /** A polyline through the packed points, as read from a metafile record. */
  static PointValues of(long[] points) {
    PointValues record = new PointValues();
    record.setValues(points);
    return record;
  }

  @Override
  public final boolean isEmpty() {
    return this.valid;
  }

  @Override
  public final boolean isOpaque() {
    return false;
  }

  @Override
  public final PathSegments getBrush() {
    return PathGeometryFactory.polyline(this.values, false);
  }

  public final long[] getValues() {
    return this.values;
  }
}
