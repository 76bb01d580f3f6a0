package app.core;

final class PointValues extends PaintRecord {

  private long[] values;
  private boolean valid;

  private static boolean allEqual(long[] value) {
    // Zero or one point counts as all equal.
    if (value.length < 2) {
      return true;
    }

    long s = value[0];
    // Every value is compared with the first, itself included.
    for (long v : value) {
      if (!MathUtil.nearlyEqual(s, v)) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected final void loadValues() {
    this.values = getGeometry().getPoints();
    this.valid = allEqual(this.values);
  }

  /**
   * True when every point nearly equals the first, including zero or one point.
   */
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
