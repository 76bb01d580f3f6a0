/*
 * Wraps a named font at a given size and flag set: it loads its metric grid from the registry and
 * derives its line height, ascent and descent once, at construction. The static measuring helpers
 * scale the grid's metrics by the font's size. The drawable font is resolved lazily on first
 * request and cached, falling back through several attempts.
 */
package app.font.cff;

import app.layout.DrawingFont;
import app.layout.PaintState;
import app.layout.Size;

public class TextFont {
  private static final PaintState fontLibrary;
  private DrawingFont cachedFont;

  private String fontName = "";
  private int flags;
  private float size;
  private Grid metrics;

  private final float lineHeight;
  private final float ascent;
  private final float descent;

  static {
    fontLibrary = new PaintState(PaintState.genericDefault());
    fontLibrary.setFlags(fontLibrary.getFlags() | 0x800);
  }

  public static TextFont create(String name, float size, int flags) {
    return FontRegistry.getInstance().createFont(name, size, flags);
  }

  public static Size measureTextKerned(String text, TextFont font) {
    // Height is the grid's default metric scaled to the font size; width comes from the kerned
    // measurement, while measureTextIdeal uses the ideal one.
    float height = font.getMetrics().scaleMetric(font.getMetrics().getDefaultKey(), font.size);
    float width = font.getMetrics().measureKerned(text, font.size);
    return new Size(width, height);
  }

  public static Size measureTextIdeal(String text, TextFont font) {
    float height = font.getMetrics().scaleMetric(font.getMetrics().getDefaultKey(), font.size);
    float width = font.getMetrics().measureIdeal(text, font.size);
    return new Size(width, height);
  }

  public TextFont(String fontName, float size, int flags) {
    this.flags = flags;
    this.size = size;
    this.metrics = FontRegistry.getInstance().loadGrid(fontName, flags, false);
    this.fontName = fontName;

    // Without usable metrics, ascent and descent are split 80/20 from the line height.
    if (this.metrics.scaleMetric(this.metrics.getDefaultKey(), size) < Float.MIN_VALUE) {
      this.lineHeight = this.metrics.getLineHeight(size);
      this.ascent = this.lineHeight * 0.8f;
      this.descent = this.lineHeight * 0.2f;
    } else {
      this.lineHeight = this.metrics.getLineHeight(size);
      this.ascent = this.metrics.scaleMetric(this.metrics.getAscentKey(), size);
      this.descent = this.metrics.scaleMetric(this.metrics.getDescentKey(), size);
    }
  }

  public DrawingFont resolveFont(boolean keepAllFlags) {
    // The mask 0xb keeps only the flag bits 1, 2 and 8, which isFixedPitch, isSerif and isItalic
    // test.
    int fontFlags = keepAllFlags ? getFlags() : (getFlags() & 0xb);

    // Falls back to the plain, bold and italic styles, then to Arial.
    if (this.cachedFont == null) {
      try {
        this.cachedFont = new DrawingFont(this.getFontName(), this.size, fontFlags, 3, (byte) -128, true);
      } catch (Exception ignore) {
      }

      if (this.cachedFont == null) {
        try {
          this.cachedFont = new DrawingFont(this.getFontName(), this.size, 0);
        } catch (Exception ignore) {
        }
      }

      if (this.cachedFont == null) {
        try {
          this.cachedFont = new DrawingFont(this.getFontName(), this.size, 1);
        } catch (Exception ignore) {
        }
      }

      if (this.cachedFont == null) {
        try {
          this.cachedFont = new DrawingFont(this.getFontName(), this.size, 2);
        } catch (Exception ignore) {
        }
      }

      if (this.cachedFont == null) {
        this.cachedFont = new DrawingFont("Arial", this.size, this.getFlags());
      }
    }
    return this.cachedFont;
  }

  public String getFontName() {
    return this.fontName;
  }

  public float getSize() {
    return this.size;
  }

  public int getFlags() {
    return this.flags;
  }

  public boolean isMonospaced() {
    // True only when this font asks for bit 1 and the grid's own flags lack it.
    return (this.flags & 1) != 0 && (this.metrics.getFlags() & 1) == 0;
  }

  public boolean isFixedPitch() {
    return (this.getFlags() & 1) != 0;
  }

  public boolean isSerif() {
    return (this.getFlags() & 2) != 0;
  }

  public boolean isItalic() {
    return (this.getFlags() & 8) != 0;
  }

  public boolean isSymbolic() {
    return (this.getFlags() & 4) != 0;
  }

  public float getAscent() {
    return this.ascent;
  }

  public float getDescent() {
    return this.descent;
  }

  public Grid getMetrics() {
    return this.metrics;
  }

  /**
   * Resolves with the masked flags when nothing is cached yet.
   */
  public DrawingFont getFont() {
    return resolveFont(false);
  }
}
