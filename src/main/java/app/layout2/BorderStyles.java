package app.layout2;

import app.core.Color2;

/**
 * Writes Word borders as CSS border declarations. Side codes are those BorderDescriptor2 reads
 * back: 0 bottom, 1 left, 2 right, 3 top, 4 inside horizontal and 5 inside vertical. The
 * "-aw-border-*" extension properties carry what plain CSS loses: the Word style keyword and the
 * exact line width.
 */
final class BorderStyles {
  private static final String[] SIDE_NAMES = {"bottom", "left", "right", "top", "insideh", "insidev"};

  // Indexed by border style code; the keywords BorderDescriptor2 maps back to the same codes.
  // Code 4 has no keyword and falls back to the CSS name.
  private static final String[] AW_STYLE_NAMES = {
    "none", "single", "thick", "double", null, "hairline", "dot", "dash-large-gap", "dot-dash",
    "dot-dot-dash", "triple", "thin-thick-small-gap", "thick-thin-small-gap",
    "thin-thick-thin-small-gap", "thin-thick-medium-gap", "thick-thin-medium-gap",
    "thin-thick-thin-medium-gap", "thin-thick-large-gap", "thick-thin-large-gap",
    "thin-thick-thin-large-gap", "wave", "double-wave", "dash-small-gap", "dash-dot-stroker",
    "emboss3d", "engrave3d", "outset", "inset"};

  private BorderStyles() {
  }

  /**
   * Returns the line width of a border in points, 0 when it is not styled.
   */
  static double borderWidth(LineFormat border) {
    return border.isStyled() ? border.getWeight() : 0;
  }

  /**
   * Returns whether a style is drawn as one line (not none and not a compound line).
   */
  static boolean isSingleLineStyle(int style) {
    return style != 0 && LineFormat.computeEffectiveWidth(style, 1.0F) <= 1.0F;
  }

  /**
   * Writes one border on all four sides.
   *
   * @return Whether a border was written.
   */
  static boolean writeAllSides(LineFormat border, CssStyleSheet2 style, boolean extras) {
    if (border == null || !border.isStyled())
      return false;

    for (int side = 0; side < 4; side++)
      writeSide(style, border, side, false, false, extras, false);
    return true;
  }

  /**
   * Writes the bottom, left, right and top borders of a border set (its keys are the side codes).
   *
   * @return Whether any styled border was written.
   */
  static boolean writeCellBorders(CssStyleSheet2 style, BorderSet2 borders, boolean extras) {
    boolean written = false;
    for (int side = 0; side < 4; side++) {
      LineFormat border = borders.getBorder(side);
      if (border.isStyled()) {
        writeSide(style, border, side, false, false, extras, false);
        written = true;
      }
    }
    return written;
  }

  /**
   * Writes the four borders of a table or cell. Start and end are left and right, swapped for a
   * right-to-left box. A null side writes nothing.
   */
  static void writeAllBorders(CssStyleSheet2 style, LineFormat top, LineFormat start, LineFormat bottom,
      LineFormat end, boolean keepZeroWidth, boolean rtl, boolean extras, boolean writeNone) {
    writeSide(style, top, 3, false, keepZeroWidth, extras, writeNone);
    writeSide(style, start, rtl ? 2 : 1, false, keepZeroWidth, extras, writeNone);
    writeSide(style, bottom, 0, false, keepZeroWidth, extras, writeNone);
    writeSide(style, end, rtl ? 1 : 2, false, keepZeroWidth, extras, writeNone);
  }

  /**
   * Writes an inside border (side 4 horizontal, 5 vertical) as "-aw-border-inside*" properties.
   */
  static void writeInsideBorder(CssStyleSheet2 style, LineFormat border, int side) {
    String prefix = "-aw-border-" + SIDE_NAMES[side];
    style.addTextProperty(prefix + "-style", awStyleName(border.getStyle()));
    style.setNumeric(prefix + "-width", border.getEffectiveWidth(), 4);
    style.setCustomProperty(prefix + "-color", lineColor(border));
  }

  /**
   * Writes one side.
   *
   * @param withPadding   Also write the border's distance from the text as the side's padding.
   * @param keepZeroWidth Write a styled zero-width line as 0 instead of its minimum drawn width.
   * @param extras        Also write the Word style keyword and exact width as "-aw-border-*".
   * @param writeNone     Write "none" for a side that is not styled (otherwise nothing).
   */
  static void writeSide(CssStyleSheet2 style, LineFormat border, int side, boolean withPadding,
      boolean keepZeroWidth, boolean extras, boolean writeNone) {
    if (border == null)
      return;

    String prefix = "border-" + SIDE_NAMES[side];
    if (!border.isStyled()) {
      if (writeNone)
        style.addTextProperty(prefix + "-style", "none");
      return;
    }

    style.addTextProperty(prefix + "-style", StyleValueMapper.borderStyleName(border.getStyle()));
    style.setNumeric(prefix + "-width", keepZeroWidth ? border.getWeight() : border.getEffectiveWidth(), 4);
    style.setCustomProperty(prefix + "-color", lineColor(border));
    if (withPadding)
      style.setNumeric("padding-" + SIDE_NAMES[side], border.getDistance(), 4);

    if (extras) {
      style.addTextProperty("-aw-" + prefix + "-style", awStyleName(border.getStyle()));
      style.setNumeric("-aw-" + prefix + "-width", border.getWeight(), 4);
    }
  }

  private static String awStyleName(int style) {
    String name = style >= 0 && style < AW_STYLE_NAMES.length ? AW_STYLE_NAMES[style] : null;
    return name != null ? name : StyleValueMapper.borderStyleName(style);
  }

  // An automatic (transparent) line color is drawn black.
  private static Color2 lineColor(LineFormat border) {
    Color2 color = border.getTheme();
    return color.isTransparent() ? Color2.BLACK : color;
  }
}
