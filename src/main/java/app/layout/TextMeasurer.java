/*
 * Measures text in pixels at the display dpi from font grids that FontRegistry loads by name and
 * style. Widths go through one cached method, used kerned by textWidth and unkerned by
 * plainTextWidth; the cell helpers take a cell style's text run. splitToWidth finds the index
 * where text stops fitting a width by estimating from the average character width and then
 * stepping one character at a time. The static helpers read the dpi on each call instead of the
 * field.
 */
package app.layout;

import app.font.cff.Grid;
import app.font.cff.FontRegistry;
import java.util.HashMap;

/**
 * Widths are cached per font, text and kerning, and splits per font, text and width. Nothing here
 * removes entries from any cache.
 */
class TextMeasurer implements ImageAccess {
  /**
   * Used when a null text run is passed for width measurement.
   */
  private TextRun defaultFont = null;
  private int dpi = 96;
  private HashMap widthCache = new HashMap();
  private HashMap plainWidthCache = new HashMap();
  private HashMap splitCache = new HashMap();

  TextMeasurer(Context2 myContext) {
    defaultFont = myContext.getWorkbook().getDefaultFont();
    dpi = UnitConverter2.getDpi();
  }

  /**
   * The pixels left after the kerned prefix and a 4-pixel margin; width 100 and a 60-pixel prefix
   * give 36.
   */
  private int remainingWidth(TextRun brush, String value, int width, int splitIndex) {
    String progress = "";
    progress += value.substring(0, splitIndex+0);

    return width - textWidth(brush, progress) - 4;
  }

  private int measureTextWidth(TextRun brush, String value, boolean kernChars) {
    if (value == null || value.length() == 0) {
        return 0;
    }

    // The key uses the run as passed, which may be null, and the raw text, before zero-width
    // characters are removed.
    CacheKey textWidthKey = new CacheKey(brush, value);
    HashMap cache = kernChars ? widthCache : plainWidthCache;
    Object cachedX = cache.get(textWidthKey);

    if (cachedX != null) {
        return ((Integer)cachedX).intValue();
    }

    // Zero-width space and zero-width non-joiner are removed so they add no width.
    String cleanedValue = StringUtil.replace(StringUtil.replace(value, "\u200b", ""), "\u200c", "");

    if (brush == null) {
        brush = defaultFont;
    }

    Grid font = FontRegistry.getInstance().loadGrid(brush.getFontName(), brush.getFontStyle(), false);

    float pts = (float) brush.getSize();
    float widthSum = kernChars ? font.measureKerned(cleanedValue, pts) : font.measureIdeal(cleanedValue, pts);
    int rWidth = app.font.cff.UnitConverter.pointsToRoundedPixelsAtDpi(widthSum, dpi);
    cache.put(textWidthKey, rWidth);

    return rWidth;
  }

  /**
   * Indent width is the width of "O" times the indent; indent 3 with an 8-pixel "O" gives 24.
   */
  int measureRepeated(CellStyle2 cellStyle) {
    if (cellStyle.getIndent() == 0)
      return 0;

    return measureCell(cellStyle, "O") * cellStyle.getIndent();
  }

  int measureCell(CellStyle2 cellStyle, String cellText) {
    return textWidth(cellStyle.getTextRun(), cellText);
  }

  /**
   * Averages the ideal advances of the ten digits '0' to '9', then halves and adds 1; an average
   * of 7 gives 4.5.
   */
  float digitWidth(TextRun brush) {
    Grid font = FontRegistry.getInstance().loadGrid(brush.getFontName(), brush.getFontStyle(), false);

    float averageW = 0.0f;
    for (int digit = 48; digit < 58; digit++) {
      averageW += font.measureIdeal(String.valueOf((char) digit), (float) brush.getSize());
    }

    averageW /= 10.0f;
    averageW /= 4.0f;
    averageW *= 2.0f;
    averageW += 1.0f;
    return averageW;
  }

  String[] splitToWidth(TextRun brush, String itemText, int maxWidth) {
    CacheKey splitWidthKey = new CacheKey(brush, itemText, maxWidth);
    Object result = splitCache.get(splitWidthKey);
    if (result != null) {
      return (String[])result;
    }
    int labW = textWidth(brush, itemText);
    int splitInd = -1;
    String[] rValue;

    // Text narrower than the limit, or exactly as wide, ends with no split.
    if (labW < maxWidth) {
      splitInd = -1;  //no split
    } else if (labW == maxWidth) {
      splitInd = 0;
    } else {
      int targetInd = itemText.length();
      float averageCharWidth = labW / (float) targetInd;

      // For text wider than 1600 pixels the width of "A" replaces the average.
      if (labW > 1600) {
        averageCharWidth = textWidth(brush, "A");
      }

      // First guess: 300 pixels over 30 characters is 10 per character, so a limit of 120 gives
      // index 12, capped at the text length.
      splitInd = (int) (maxWidth / averageCharWidth);
      if (splitInd > targetInd) {
        splitInd = targetInd;
      }

      int remW = remainingWidth(brush, itemText, maxWidth, splitInd);

      // Refines only when the guess is off by more than one average character: it grows the index
      // until the space runs out and then steps back one, or shrinks it until the space is no
      // longer negative.
      if (Math.abs(remW) > averageCharWidth) {
        if (remW > 0) {
          while (remW > 0) {
            splitInd++;

            remW = remainingWidth(brush, itemText, maxWidth, splitInd);
          }

          if (remW <= 0)
            splitInd--;
        } else {
          while (remW < 0) {
            splitInd--;

            remW = remainingWidth(brush, itemText, maxWidth, splitInd);
          }
        }
      }
    }
    // An index of 0 or at the end gives the whole text and null.
    if (splitInd > 0 && splitInd < itemText.length()) {
      rValue = new String[] {
          (itemText.substring(0, splitInd+0)),
          (itemText.substring(splitInd)) };
    } else {
      rValue = (new String[] { itemText, null });
    }

    // Later calls with the same run, text and width return this same array object.
    splitCache.put(splitWidthKey, rValue);

    return rValue;
  }

  int textWidth(TextRun brush, String value) {
      return measureTextWidth(brush, value, true);
  }

  int cellTextWidth(CellStyle2 cellStyle, String value) {
    return plainTextWidth(cellStyle.getTextRun(), value);
  }

  /**
   * At 96 dpi, 72 pixels give 54 points.
   */
  double toPoints(int w) {
      return (w * 72.0) / dpi;
  }

  /**
   * Truncates: at 96 dpi, 12 points give 16 pixels and 12.5 points give 16.
   */
  int toPixels(double points) {
      return (int) ((points * dpi) / 72.0);
  }

  int plainTextWidth(TextRun brush, String value) {
      return measureTextWidth(brush, value, false);
  }

  /**
   * The size of text in the installed font of that face, size (points) and style bits, in pixels
   * at the display resolution (UnitConverter2.getDpi()): the kerned width and the font's line
   * height.
   */
  /**
   * Same as charAdvance(font, ch, size): style is the style bits the face was looked up with
   * (FontRegistry.loadGrid already picked the face for them).
   */
  static float charAdvance(Grid font, char ch, double size, int style) {
    return charAdvance(font, ch, (float) size);
  }

  /** The advance of ch in font at size points, in pixels at the display resolution. */
  static float charAdvance(Grid font, char ch, float size) {
    return font.measureIdeal(String.valueOf(ch), size) * UnitConverter2.getDpi() / 72f;
  }

  static Size measure(String fontName, float size, String text, int style) {
    Grid font = FontRegistry.getInstance().loadGrid(fontName, style, false);
    float scale = UnitConverter2.getDpi() / 72f;
    return new Size(font.measureKerned(text, size) * scale, font.getLineHeight(size) * scale);
  }
}
