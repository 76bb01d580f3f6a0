/*
 * Value type for a span along one axis at a fixed position. It gives packed start and end points,
 * and it is equal to another range only when all three floats match.
 */
package app.layout2;

import app.core.PackedPoint;

final class TextRange2 {
  private float position;
  private float start;
  private float length;

  public TextRange2() {}

  TextRange2(float position, float start, float length) {
    this.position = position;
    this.start = start;
    this.length = length;
  }

  final long getStartPoint() {
    return PackedPoint.pack(this.position, this.start);
  }

  /**
   * The end is the start plus the length. Position 2, start 10 and length 5 pack as (2, 15).
   */
  final long getEndPoint() {
    return PackedPoint.pack(this.position, this.start + this.length);
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof TextRange2) {
      TextRange2 range = (TextRange2) obj;
      if (this.position == range.position
          && this.start == range.start
          && this.length == range.length) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Adding 0.0f turns -0.0f into 0.0f. This way 0 and -0, which equals treats as equal, also get
    // the same hash.
    return (Float.floatToIntBits(this.length + 0.0f) * 397
            ^ Float.floatToIntBits(this.position + 0.0f)) * 397
        ^ Float.floatToIntBits(this.start + 0.0f);
  }
}
