/*
 * Holds a width, a height and an integer scale, with value equality and a field-for-field copy.
 * equals first runs the shared hash-and-class check, then compares the scale exactly and the two
 * doubles through MathUtil.areEqual. hashCode XORs the two double hashes with the scale.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.Preconditions;

final class Dimensions implements Cloneable {
  private double width;
  private double height;
  /**
   * A new instance starts at scale 1, with zero width and height.
   */
  private int scale = 1;

  private Object cloneSelf() {
    try {
      return this.clone();
    } catch (CloneNotSupportedException ex) {
      // Not reached in practice, because the class implements Cloneable. The checked exception is
      // turned into an unchecked one, so copy needs no throws clause.
      throw new IllegalStateException(ex);
    }
  }

  final double getWidth() {
    return this.width;
  }

  final double getHeight() {
    return this.height;
  }

  final void setWidth(double width) {
    this.width = width;
  }

  final void setHeight(double height) {
    this.height = height;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) {
      return true;
    } else if (!Preconditions.sameHashAndClass(this, other)) {
      return false;
    } else {
      Dimensions dimensions = (Dimensions) other;
      return dimensions.scale == this.scale && MathUtil.areEqual(dimensions.width, this.width) && MathUtil.areEqual(dimensions.height, this.height);
    }
  }

  final void setScale(int scale) {
    this.scale = scale;
  }

  final int getScale() {
    return this.scale;
  }

  @Override
  public final int hashCode() {
    return 0 ^ NumberFormatter.hashDouble(this.width) ^ NumberFormatter.hashDouble(this.height) ^ this.scale;
  }

  final Dimensions copy() {
    // Object.clone copies all three primitive fields, so the copy shares no mutable state with the
    // original.
    return (Dimensions) this.cloneSelf();
  }
}
