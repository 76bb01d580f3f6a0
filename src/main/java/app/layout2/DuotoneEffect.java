package app.layout2;

import app.core.ObjectUtils;

/**
 * The duotone effect of a picture fill (a:duotone): the picture is recolored between two colors
 * by luminance. ShapeEffectReader.readDuotone makes it; its type id is 11.
 */
final class DuotoneEffect extends CloneableValue {
  private Color3 firstColor;
  private Color3 secondColor;

  @Override
  final int typeId() {
    return 11;
  }

  @Override
  final CloneableValue copy() {
    DuotoneEffect dst = (DuotoneEffect) this.copyShallow();
    // The copy gets its own colors.
    if (this.firstColor != null) {
      dst.firstColor = this.firstColor.copyColor();
    }
    if (this.secondColor != null) {
      dst.secondColor = this.secondColor.copyColor();
    }
    return dst;
  }

  final Color3 getFirstColor() {
    return firstColor;
  }

  final void setFirstColor(Color3 value) {
    this.firstColor = value;
  }

  final Color3 getSecondColor() {
    return secondColor;
  }

  final void setSecondColor(Color3 value) {
    this.secondColor = value;
  }

  @Override
  public final boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    DuotoneEffect other = (DuotoneEffect) obj;
    return ObjectUtils.equalsNullSafe(other.firstColor, this.firstColor)
        && ObjectUtils.equalsNullSafe(other.secondColor, this.secondColor);
  }

  @Override
  public final int hashCode() {
    return super.hashCode() ^ (firstColor == null ? 0 : firstColor.hashCode())
        ^ (secondColor == null ? 0 : 31 * secondColor.hashCode());
  }
}
