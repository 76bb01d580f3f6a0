package app.layout2;

final class StyleClearer {
  /**
   * Accepts null. Blanks the six theme attributes of the shading (colour, tint and shade of the
   * pattern and of the fill) with empty strings, so only the explicit colours remain.
   */
  private static void clearTextProps(BorderDescriptor border) {
    if (border != null) {
      border.setThemeColor("");
      border.setThemeTint("");
      border.setThemeShade("");
      border.setThemeFill("");
      border.setThemeFillTint("");
      border.setThemeFillShade("");
    }
  }

  /**
   * Clears every key listed in ParseContext.lineFormatKeys; sections use ShapeProps.validKeys instead.
   */
  static void clearDocStyles(LayoutNode doc) {
    BorderDescriptor borders = doc.getData().getShading();
    StyleClearer.clearTextProps(borders);
    for (int key : ParseContext.lineFormatKeys.keys()) {
      LineFormat format = (LineFormat) doc.getData().getValue(key);
      clearStyle(format);
    }
  }

  static void clearSectionStyles(PropertyElement element) {
    StyleClearer.clearTextProps(element.getProperties().getGeometry());
    for (int key : ShapeProps.validKeys) {
      LineFormat format = (LineFormat) element.getProperties().get(key);
      clearStyle(format);
    }
  }

  /**
   * Null formats are skipped, so keys with no stored value are fine.
   */
  private static void clearStyle(LineFormat format) {
    if (format != null) {
      format.setStartArrow("");
      format.setEndArrow("");
      format.setLabel("");
    }
  }

}
