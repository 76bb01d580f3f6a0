package app.layout2;

import app.core.Color2;
import app.core.StringUtils2;

/**
 * A DrawingML sRGB color (a:srgbClr): the color as six hex digits RRGGBB, the legacy spreadsheet
 * color index it may carry, and the transforms of Color3.
 */
final class RecordDecoder extends Color3 {
  private String value = "000000";
  private String legacyIndex;

  /**
   * The color of six hex digits (a leading '#' allowed), opaque; TRANSPARENT when the text is not
   * such a color.
   */
  static Color2 parseColorString(String text) {
    if (text == null) {
      return Color2.TRANSPARENT;
    }
    String hex = text.startsWith("#") ? text.substring(1) : text;
    if (hex.length() != 6) {
      return Color2.TRANSPARENT;
    }
    try {
      int rgb = Integer.parseInt(hex, 16);
      return new Color2(255, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    } catch (NumberFormatException e) {
      return Color2.TRANSPARENT;
    }
  }

  /**
   * The hex digits as written.
   */
  final String getRgb() {
    return this.value;
  }

  final void setValue(String value) {
    this.value = value;
  }

  final String getLegacyIndex() {
    return this.legacyIndex;
  }

  final void setLegacyColorIndex(String legacyIndex) {
    this.legacyIndex = legacyIndex;
  }

  @Override
  protected final Color2 computeColor(ColumnSource source) {
    return parseColorString(this.value);
  }

  @Override
  public final int getKind() {
    return 0;
  }

  @Override
  public final Color3 copyColor() {
    RecordDecoder result = new RecordDecoder();
    result.value = this.value;
    result.legacyIndex = this.legacyIndex;
    this.copyTransformsTo(result);
    return result;
  }

  @Override
  public final boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }
    RecordDecoder other = (RecordDecoder) obj;
    return StringUtils2.equalsNullSafe(other.value, this.value)
        && StringUtils2.equalsNullSafe(other.legacyIndex, this.legacyIndex);
  }

  @Override
  public final int hashCode() {
    return super.hashCode() ^ (this.value != null ? this.value.hashCode() : 0);
  }
}
