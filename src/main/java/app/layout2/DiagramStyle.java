package app.layout2;

import app.core.ObjectUtils;

/**
 * The color replacement effect of a picture fill (a:clrRepl): every pixel takes the given color,
 * keeping its own alpha. ShapeEffectReader.readClrRepl makes it; its type id is 10.
 */
final class DiagramStyle extends CloneableValue {
  private Color3 properties;

  @Override
  final int typeId() {
    return 10;
  }

  @Override
  final CloneableValue copy() {
    DiagramStyle dst = (DiagramStyle) this.copyShallow();
    // The copy gets its own color.
    if (this.properties != null) {
      dst.properties = this.properties.copyColor();
    }
    return dst;
  }

  /**
   * The replacement color.
   */
  final Color3 getProperties() {
    return properties;
  }

  final void setProperties(Color3 properties) {
    this.properties = properties;
  }

  @Override
  public final boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    return ObjectUtils.equalsNullSafe(((DiagramStyle) obj).properties, this.properties);
  }

  @Override
  public final int hashCode() {
    return super.hashCode() ^ (this.properties == null ? 0 : this.properties.hashCode());
  }
}
