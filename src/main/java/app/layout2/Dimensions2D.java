/*
 * Holds a mutable width and height, with value equality, a matching hash and a copy that gives an
 * independent instance.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.Preconditions;

/**
 * Width and height pair.
 */
final class Dimensions2D {
  private double height;

  private double width;

  @Override
  public final boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (!Preconditions.sameHashAndClass(this, obj))
      return false;
    var other = (Dimensions2D) obj;
    // Both dimensions must match under MathUtil.areEqual, and hashCode hashes the same two fields,
    // so a change to one method must go into the other.
    return MathUtil.areEqual(other.width, width)
        && MathUtil.areEqual(other.height, height);
  }

  final double getHeight() {
    return height;
  }

  final double getWidth() {
    return width;
  }

  @Override
  public final int hashCode() {
    return NumberFormatter.hashDouble(width) ^ 0 ^ NumberFormatter.hashDouble(height);
  }

  final void setHeight(double value) {
    this.height = value;
  }

  final void setWidth(double value) {
    this.width = value;
  }

  public final Dimensions2D copy() {
    // Both fields are primitives, so later setter calls on the copy leave this instance unchanged.
    Dimensions2D copy = new Dimensions2D();
    copy.height = height;
    copy.width = width;
    return copy;
  }
}
