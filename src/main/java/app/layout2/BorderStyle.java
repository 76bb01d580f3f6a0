/*
 * Turns a space-separated border value into a BorderStyle, then into a LineFormat. parseStyle
 * sorts each token into fill, width or color, and createModel copies those fields and, when
 * padding is false, adds a capped distance.
 */
package app.layout2;

import app.core.Color2;
import app.core.MathUtil;
import app.core.SequenceConstants;
import app.core.StringUtils2;

final class BorderStyle {
  private double width;
  private int color;
  private Color2 fill;

  private BorderStyle() {
    fill = Color2.TRANSPARENT;
  }

  static LineFormat createDefault(BorderStyle style) {
    return createModel(style, 0.0, false);
  }

  static LineFormat createModel(BorderStyle style, double pointSize, boolean padding) {
    LineFormat border = new LineFormat();
    if (style != null) {
      border.setStyle(style.color);
      border.setTheme(style.fill);
      border.setWeight(OdfStyleUtil.toEighthPoints(border, style.width));
    }
    if (!padding) {
      // Example: pointSize 0.5 gives 14.17 before scaleToInt; pointSize 2 gives 56.69, which is
      // capped to 31.
      double padF = pointSize * 28.34645669291339;
      if (padF > 31.0) {
        padF = 31.0;
      }
      int padPt8 = MathUtil.scaleToInt(padF);
      border.setDistance(padPt8);
    }
    // A border equal to the default, ignoring its parent, is flagged as selected.
    if (border.equalsIgnoreParent(LineFormat.defaultInstance)) {
      border.setSelected(true);
    }
    return border;
  }

  static BorderStyle parseStyle(BorderStyle style, String value) {
    BorderStyle result = style;
    if (result == null) {
      result = new BorderStyle();
    }
    // "none" only resets color; width and fill keep any values they already had.
    if ("none".equals(value)) {
      result.color = 0;
    } else {
      String[] parts = StringUtils2.splitChar(value, ' ');
      for (int i = 0; i < parts.length; i++) {
        String part = StringUtils2.trim(parts[i]);
        // A length that converts to zero twips becomes 0.0034in, so a zero width is stored as a
        // small nonzero one.
        if (LengthParser.isValidLength(part) && LengthParser.toTwips(part) == 0) {
          part = "0.0034in";
        }
        if (StringUtils2.contains(part, "#", SequenceConstants.SENSITIVITY_CASE_SENSITIVE) || "transparent".equals(part)) {
          result.fill = OdfStyleUtil.parseColor(part);
        } else if (LengthParser.isValidLength(part)) {
          result.width = LengthParser.toCentimetres(part);
        } else if (result.color == 0) {
          result.color = StyleValueMapper.fieldTypeFromName(part);
        }
      }
    }
    return result;
  }

  final int getColor() {
    return color;
  }

  final double getWidth() {
    return width;
  }

  final Color2 getFill() {
    return fill;
  }
}
