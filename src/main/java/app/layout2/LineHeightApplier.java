/*
 * Copies a style's line-height onto paragraph properties. It chooses between a percentage, a
 * unitless factor and an absolute length, and leaves the paragraph untouched when the value cannot
 * be used.
 */
package app.layout2;

import app.core.Casts;
import app.core.MathUtil;

final class LineHeightApplier {
    static void apply(ComputedStyle style, ParagraphProperties3 paragraph) {
        Declaration property = style.getProperty("line-height");
        if (property == null) {
            return;
        }

        // A value list with more or fewer than one item is ignored.
        if (property.getValue().getCount() != 1) {
            return;
        }

        FieldDispatcher2 dispatcher = (FieldDispatcher2) Casts.cast(property, FieldDispatcher2.class);
        // Only a FieldDispatcher2 whose source starts with a type 5 percentage takes this branch;
        // 150 gives 150 / 100 * 12 = 18, with 2 passed to setHangingIndentTwips.
        boolean flag = dispatcher != null && dispatcher.getSource().first().getType() == 5;
        if (flag) {
            CssValue value = dispatcher.getSource().first();
            paragraph.setHangingIndentTwips(2);
            paragraph.setLineSpacing(((CssPercentValue) value).getNumber() / 100.0 * 12.0);
        } else {
            CssValue value = property.getValue().first();
            double fontSize;
            switch (value.getType()) {
                case 3:
                    double factor = ((CssLengthValue) value).getNumber();
                    // A unitless factor is multiplied by the font size, which defaults to 12.
                    if (factor > 0.0 && !MathUtil.areEqual(
                            fontSize = (property = style.getProperty("font-size")) != null
                                    ? CssConverter.getFontSizeValue(property.getValue())
                                    : 12.0, -1.7976931348623157E308)) {
                        // With factor 1.5 and no font-size, the spacing is 12 * 1.5 = 18; zero or
                        // negative factors are ignored.
                        paragraph.setHangingIndentTwips(0);
                        paragraph.setLineSpacing(fontSize * factor);
                    }
                    break;
                case 5:
                    // A percentage reached without a FieldDispatcher2 is ignored.
                    break;
                default:
                    // Other types are converted as lengths and skipped when the converter returns
                    // the most negative finite double.
                    double length = CssConverter.getLength(value);
                    if (!MathUtil.areEqual(length, -1.7976931348623157E308)) {
                        paragraph.setHangingIndentTwips(0);
                        paragraph.setLineSpacing(length);
                    }
                    break;
            }
        }
    }
}
