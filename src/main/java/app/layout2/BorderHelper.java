/*
 * Turns off stroking on a chart part when a computed style's borders would not show. This happens
 * when every side's border color matches the background color, or when every side's border style
 * is none. The two tests run one after the other and do not depend on each other.
 */
package app.layout2;

final class BorderHelper {

  /* Sets the uniform border flag when all four border colors match the background color,
   * or when all four border styles match CssValue.NONE.
   */
  static void markUniformBorders(ComputedStyle stylesheet, ChartPart shapeOptions) {
    Declaration bgColor = stylesheet.getProperty("background-color");
    Declaration strokeColor1 = stylesheet.getProperty("border-top-color");
    Declaration strokeColor2 = stylesheet.getProperty("border-right-color");
    Declaration strokeColor3 = stylesheet.getProperty("border-bottom-color");
    Declaration strokeColor4 = stylesheet.getProperty("border-left-color");

    // All five declarations must be present for the color test to run. If any one is missing, only
    // the style test below can clear stroking.
    if (bgColor != null && strokeColor1 != null && strokeColor2 != null && strokeColor3 != null && strokeColor4 != null) {
      if (bgColor.getValue().matchesOther(strokeColor1.getValue()) && bgColor.getValue().matchesOther(strokeColor2.getValue()) 
      && bgColor.getValue().matchesOther(strokeColor3.getValue()) && bgColor.getValue().matchesOther(strokeColor4.getValue())) {
        // Stroking is only ever cleared here, never set back to true. A part that is already
        // unstroked stays that way.
        shapeOptions.setStroked(false);
      }
    }

    Declaration strokeStyle1 = stylesheet.getProperty("border-top-style");
    Declaration strokeStyle2 = stylesheet.getProperty("border-right-style");
    Declaration strokeStyle3 = stylesheet.getProperty("border-bottom-style");
    Declaration strokeStyle4 = stylesheet.getProperty("border-left-style");
    // Either test alone is enough to clear stroking. Each side must be present and must match
    // none, so one missing side skips this test.
    if (strokeStyle1 != null && strokeStyle1.getValue().matchesSingle(CssValue.NONE)
    && strokeStyle2 != null && strokeStyle2.getValue().matchesSingle(CssValue.NONE)
    && strokeStyle3 != null && strokeStyle3.getValue().matchesSingle(CssValue.NONE)
    && strokeStyle4 != null && strokeStyle4.getValue().matchesSingle(CssValue.NONE)) {
      shapeOptions.setStroked(false);
    }
  }
}
