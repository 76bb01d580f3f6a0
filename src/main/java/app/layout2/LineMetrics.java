/*
 * Computes a paragraph's line box. measure resolves label metrics and takes the text width from
 * the run font size or, failing that, from measuring sample text. It adds a share of that width to
 * the height and the default ascent, then turns the sum into a line spacing according to the line
 * rule.
 */
package app.layout2;

import app.core.FloatPacker;
import app.core.MathUtil;

/**
 * Line metrics measured for a paragraph.
 */
final class LineMetrics {
  private StyledBox source;
  private double top;
  private double ascent;
  private double bottom;
  private double leading;
  private double width;
  private boolean hasWidth;

  private LineMetrics(StyledBox paragraph) {
    source = paragraph;
  }

  /**
   * Measures the line spacing for the given paragraph.
   */
  static LineMetrics measure(StyledBox paragraph, int line) {
    ListLabelMetrics props = ListLabelMetrics.create(
        paragraph, paragraph.createStyleWithFlags(259), paragraph.createStyleWithFlags(275), line);
    props.resolve();
    double heightPts = props.getHeight();
    double defaultAscent = props.getDefaultAscent();
    double measuredWidth = computeWidth(props);
    double initialFontMetric;
    if (MathUtil.isZero(measuredWidth)) {
      initialFontMetric = measureText(paragraph, props.getSampleText());
    } else {
      initialFontMetric = measuredWidth;
    }
    int bDirection = props.getAlignment();
    double ascent;
    switch (bDirection) {
      // Alignment 0 adds the full width, 1 adds half and 2 adds none; any other value throws. With
      // height 10, default ascent 2, width 6 and alignment 1, the sum is 10 + 2 + 3 = 15.
      case 0:
        ascent = initialFontMetric;
        break;
      case 1:
        ascent = initialFontMetric / 2.0;
        break;
      case 2:
        ascent = 0.0;
        break;
      default:
        throw new IllegalArgumentException();
    }
    double accumulator = heightPts + defaultAscent + ascent;
    int lineRule = props.getLineRule();
    double lineSpacing;
    // Rule 0 snaps up to the first tick scale not below the sum (ticks 12 and 18 give 18) and
    // keeps defaultAscent when no tick reaches it; rule 1 adds the width of a space; other rules
    // use the sum as is.
    if (lineRule == 0) {
      ScaleSetting[] ticks = AxisTicks.computeTicks(paragraph, true, line);
      lineSpacing = defaultAscent;
      for (ScaleSetting t : ticks) {
        if (t.getScale() >= accumulator) {
          lineSpacing = t.getScale();
          break;
        }
      }
    } else if (lineRule == 1) {
      lineSpacing = measureText(paragraph, " ") + accumulator;
    } else {
      lineSpacing = accumulator;
    }
    LineMetrics result = new LineMetrics(paragraph);
    result.ascent = defaultAscent;
    result.top = lineSpacing;
    // leading is the sum minus the width, and bottom is the spacing beyond the sum: for sum 15,
    // width 6 and spacing 18 they are 9 and 3.
    result.leading = accumulator - initialFontMetric;
    result.bottom = lineSpacing - accumulator;
    result.width = initialFontMetric;
    result.hasWidth = !MathUtil.isZero(measuredWidth);
    return result;
  }

  /**
   * Measures text width using the font and size from the paragraph's
   * character properties.
   */
  private static double measureText(StyledBox paragraph, String text) {
    paragraph.getListLabel();
    CharacterProperties recProps = paragraph.createRenderer();
    // Sizes that are zero or negative default to 10.0.
    double fontSize = recProps.getFontSizeHalfPt() > 0.0 ? recProps.getFontSizeHalfPt() : 10.0;
    return paragraph.getDocument().getSettings()
        .createFont(recProps.getFontForText(), (float) fontSize, recProps.computeAutoFlags())
        .measureWidth(text);
  }

  private static double computeWidth(ListLabelMetrics props) {
    ShapeBase range = props.getRange();
    double initialFontMetric = props.getRunProperties() != null ? props.getRunProperties().getFontSizeHalfPt() : 0.0;
    double signed = 0.0;
    // Without a range or a positive run font size the width is 0. Otherwise the font size is
    // divided by FloatPacker.highFloat of the packed size and multiplied by the low 32 bits read
    // as a float: size 10, high 20 and low 40 give 20.
    if (range != null && initialFontMetric > 0.0) {
      long packedSize = range.getTransformedRect().getPackedSize();
      float mmFactor = (float) initialFontMetric / FloatPacker.highFloat(packedSize);
      signed = Float.intBitsToFloat((int) packedSize) * mmFactor;
    }
    return signed;
  }

  static LineMetrics measureDefault(StyledBox paragraph) {
    return measure(paragraph, 1);
  }

  final double getTop() {
    return top;
  }

  final double getBottom() {
    return bottom;
  }

  final double measureString(String text) {
    return measureText(source, text);
  }

  final double getAscent() {
    return ascent;
  }

  final double getLeading() {
    return leading;
  }

  final double getWidth() {
    return width;
  }

  final boolean hasWidthValue() {
    return hasWidth;
  }
}
