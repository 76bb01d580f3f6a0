/*
 * Computes glyph advances and string totals for one font at one size, with subclasses supplying
 * each raw advance through glyphAdvance. The constructor reads the font's ascent, descent and
 * width metrics, optionally rounds them to thousandths of the em or rebalances them for bold
 * fonts, and stores them through the setters after the font's unscaleToUnits. Getters do not match
 * setters by name: getAscent returns what setWidth stored, getDescent what setAscent stored,
 * getLineGap what setDescent stored and getSize what setLineGap stored.
 */
package app.core;

public abstract class AbstractGlyphMetrics implements FontMetricsAccessor {
  private float leading;
  private float xHeight;
  private float descent;
  private float ascent;
  private float lineGap;
  private CodePointIterator text;
  private FontProgram font;
  private float boldWidth;
  private boolean adjusted;
  /**
   * Read only through fontScale; the constructor takes the entry for the font's getPsName result,
   * and a name not in the table yields 0.
   */
  private static KeyDoubleDictionary<String> fontScales;

  public static float fontScale(final String s) {
    if (!AbstractGlyphMetrics.fontScales.containsKey(s)) {
      return 0.0f;
    }
    return (float) AbstractGlyphMetrics.fontScales.get(s);
  }

  // Rounds a font-unit value to whole thousandths of the em.
  private static float roundToEmThousandths(final float n, final int n2) {
    final float unitsPerEm = n2;
    // With 2048 units per em, 1234 is 602.54 thousandths, which rounds to 603 and maps back to
    // 1234.944.
    return (float) DecimalMath.roundToDigits(n * 1000.0f / unitsPerEm, 0) * unitsPerEm / 1000.0f;
  }

  // Scales a font-unit value to the given size, truncated to a multiple of 1/4096.
  protected static float scaleToFixed(float n, final int n2, final float n3) {
    n = (float) DecimalMath.roundToDigits(n * 1000.0f / n2, 0) * n3 / 1000.0f * 4096.0f;
    // At 2048 units per em and size 12, 1234 becomes 7.236, then 29638.656 in 4096ths; the int
    // cast truncates toward zero to 29638, about 7.2358.
    return (float)(int)n / 4096.0f;
  }

  @Override
  public float getAscent() {
    return this.leading;
  }

  @Override
  public void setAscent(final float n) {
    this.lineGap = n;
  }

  @Override
  public void setDescent(final float ascent) {
    this.ascent = ascent;
  }

  @Override
  public float getDescent() {
    return this.lineGap;
  }

  @Override
  public float getKerning(final String s, final float n) {
    // The one iterator field is given the new string on every call; an empty string sums to 0.
    this.text.setText(s);
    final CodePointIterator codePointIterator = this.text;
    codePointIterator.iterator();
    float total = 0.0f;
    while (codePointIterator.hasNext()) {
      total += this.getHeight(codePointIterator.next().intValue(), n);
    }
    return total;
  }

  @Override
  public float getLineGap() {
    return this.ascent;
  }

  @Override
  public float getWidth(final int n, final float n2) {
    return this.glyphAdvance(n, n2);
  }

  @Override
  public float getHeight(final int n, final float n2) {
    // getKerning sums this rather than getWidth, so an extra of 0.004 at size 12 adds 0.048 per
    // code point; a zero extra makes this equal getWidth.
    return this.glyphAdvance(n, n2) + n2 * this.boldWidth;
  }

  @Override
  public void setLineGap(final float ascent) {
    this.descent = ascent;
  }

  @Override
  public void setWidth(final float leading) {
    this.leading = leading;
  }

  @Override
  public float getWeight() {
    return this.xHeight;
  }

  @Override
  public void setWeight(final float xHeight) {
    this.xHeight = xHeight;
  }

  @Override
  public float getSize() {
    return this.descent;
  }

  protected AbstractGlyphMetrics(final FontProgram font, final float n, final boolean b, final boolean b2, final boolean adjusted) {
    this.text = new CodePointIterator("");
    this.font = font;
    this.boldWidth = (b ? fontScale(font.getPsName()) : 0.0f);
    float metricsAscent = font.getMetricsAscent();
    float metricsDescent = font.getMetricsDescent();
    float metricsWidth = font.getMetricsWidth();
    this.adjusted = adjusted;
    if (adjusted) {
      // The gap, width minus (ascent + descent), is rounded on its own; rebuilding the width from
      // the three rounded parts keeps them summing exactly to it.
      final float n2 = roundToEmThousandths(metricsWidth - (metricsAscent + metricsDescent), this.font.getUnitsPerEm());
      metricsAscent = roundToEmThousandths(metricsAscent, this.font.getUnitsPerEm());
      metricsDescent = roundToEmThousandths(metricsDescent, this.font.getUnitsPerEm());
      metricsWidth = metricsAscent + metricsDescent + n2;
    }
    // Runs on every path with the possibly rounded ascent and descent, so getWeight reports the
    // ascent and getAscent the descent.
    this.setVerticalMetrics(metricsAscent, metricsDescent, n);
    if (b2 && font.isBold()) {
      // Example with ascent 1800, descent 500 and 2048 units per em: the excess 252 splits 126 and
      // 126, giving 1926 and 626; the extra is max(690 - 252, 0) = 438 and the total 2990. A total
      // under the em makes the excess negative.
      final float n3 = metricsAscent + metricsDescent;
      final int n4 = (int)(n3 - this.font.getUnitsPerEm());
      final int n5 = n4 / 2;
      final int max = Math.max((int)(n3 * 0.3) - n4, 0);
      final float n6 = metricsAscent + n5;
      final float n7 = metricsDescent + (n4 - n5);
      final float n8 = n6 + n7 + max;
      float n9 = (float)(int)(n7 * 2.0f);
      // The descent doubles only if the ascent still fits in the total: above, 1252 + 1926 = 3178
      // exceeds 2990, so 626 stays.
      if (!(n9 + n6 <= n8)) {
        n9 = n7;
      }
      // Ignores the width read from the font, and returns so the plain segments below are not set
      // over these.
      this.setSegments(n6, n9, n8, n);
      return;
    }
    this.setSegments(metricsAscent, metricsDescent, metricsWidth, n);
  }

  private void setVerticalMetrics(final float n, final float n2, final float n3) {
    this.setWeight(this.font.unscaleToUnits(n, n3));
    this.setWidth(this.font.unscaleToUnits(n2, n3));
  }

  /**
   * Afterwards getLineGap, getSize and getDescent report the first, second and third argument
   * after unscaleToUnits.
   */
  private void setSegments(final float n, final float n2, final float n3, final float n4) {
    this.setDescent(this.font.unscaleToUnits(n, n4));
    this.setLineGap(this.font.unscaleToUnits(n2, n4));
    this.setAscent(this.font.unscaleToUnits(n3, n4));
  }

  protected abstract float glyphAdvance(final int p0, final float p1);

  protected final boolean isAdjusted() {
    return this.adjusted;
  }

  protected final FontProgram getFont() {
    return this.font;
  }

  static {
    AbstractGlyphMetrics.fontScales = new KeyDoubleDictionary<String>();
    AbstractGlyphMetrics.fontScales.put("FangSong", 0.004);
    AbstractGlyphMetrics.fontScales.put("KaiTi", 0.004);
    AbstractGlyphMetrics.fontScales.put("MS Gothic", 0.004);
    AbstractGlyphMetrics.fontScales.put("MS Mincho", 0.004);
    AbstractGlyphMetrics.fontScales.put("MS PGothic", 0.004);
    AbstractGlyphMetrics.fontScales.put("MS PMincho", 0.004);
    AbstractGlyphMetrics.fontScales.put("MS UI Gothic", 0.004);
    AbstractGlyphMetrics.fontScales.put("NSimSun", 0.004);
    AbstractGlyphMetrics.fontScales.put("SimHei", 0.004);
    AbstractGlyphMetrics.fontScales.put("SimSun", 0.004);
    AbstractGlyphMetrics.fontScales.put("SimSun-ExtB", 0.004);
    AbstractGlyphMetrics.fontScales.put("Lucida Console", 8.0E-4);
  }
}
