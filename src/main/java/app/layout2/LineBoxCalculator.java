/*
 * Builds a tab stop for a styled box from its indent metrics and its list label width. It returns
 * null when the box has no defined value or widow control is off.
 */
package app.layout2;

final class LineBoxCalculator {
  

  /**
   * Label text width in the label's font, plus the first-line value in twentieths; for example, a
   * first line of 240 adds 12.
   */
  private static double computeLineSpan(StyledBox box) {
    ListLabelAttributes notes = box.getListLabel();
    ParagraphFormat format = box.getLinkedGroup(false);
    app.core.FontLayout font = box.getDocument().getSettings().createFont(notes.getAttributeHelper().getFontForText(),
        (float)notes.getAttributeHelper().getFontSize(), 0);
    double h = font.measureWidth(notes.getLabelTextPrimary()) + format.getFirstLine() / 20D;
    return h;
  }

  static TabStop createLayoutBox(StyledBox x) {
    if (!x.hasDefinedValue()) {
      return null;
    }
    
    TabStop out;
    ParagraphFormat format = x.getLinkedGroup(false);
    if (!format.isWidowControl()) {
      return null;
    }
    double base = x.getMetrics().getLeftIndentPoints()+x.getMetrics().getFirstLineIndentPoints();
    double spec1 = 0D;
    
    if (format.getRightIndent() != 0 || format.getFirstLine() != 0) {
      if (format.getFirstLine() != 0) {
        spec1 = computeLineSpan(x);
      }
      // The larger of right indent / 20 and the label span is added to base; for example, right
      // indent 360, no first line and base 18 give 36.
      spec1 = Math.max(format.getRightIndent()/20D, spec1)+base;
    } else {
      spec1 = x.getMetrics().getLeftIndentPoints();
    }
    // A stop at or before the base indent gets 2 as its second argument, one further right gets 0.
    if(spec1<=base) {
    out = new TabStop(spec1, 2, 0);
    }else {
      out = new TabStop(spec1, 0, 0);

    }
    return out;
  }
}
