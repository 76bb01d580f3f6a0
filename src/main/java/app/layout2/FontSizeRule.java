/*
 * Defines the font-size property with medium as its initial value. When a single value is given,
 * it rewrites keyword and percentage sizes as lengths and resolves relative units against the
 * context.
 */
package app.layout2;

import app.core.Casts;
import app.core.MathUtil;
import app.core.ObjectUtils;

final class FontSizeRule extends AttributeBase {
   FontSizeRule() {
      super("font-size", true, CssValue.MEDIUM, MatcherFactory.allOf(MatcherFactory.anyOf(CssValue.XX_SMALL, CssValue.X_SMALL, CssValue.SMALL, CssValue.MEDIUM, CssValue.XX_LARGE, CssValue.X_LARGE, CssValue.LARGE, CssValue.XXX_LARGE, CssValue.LARGER, CssValue.SMALLER), MatcherFactory.ANY_LENGTH, MatcherFactory.LOOSE_HEAVY));
   }

   // Maps keyword and percentage sizes to explicit lengths.
   private static CssValue normalizeFontSize(CssValue value) {
      switch(value.getType()) {
      // Type 0 holds keywords. points stays -1 for larger and smaller, which are rewritten
      // directly as relative factors, and for any unlisted keyword, which passes through
      // unchanged.
      case 0:
         double points = -1.0;
         if (value.isEqualTo(CssValue.XX_SMALL)) {
            points = 7.0;
         } else if (value.isEqualTo(CssValue.X_SMALL)) {
            points = 7.5;
         } else if (value.isEqualTo(CssValue.SMALL)) {
            points = 10.0;
         } else if (value.isEqualTo(CssValue.MEDIUM)) {
            points = 12.0;
         } else if (value.isEqualTo(CssValue.LARGE)) {
            points = 13.5;
         } else if (value.isEqualTo(CssValue.X_LARGE)) {
            points = 18.0;
         } else if (value.isEqualTo(CssValue.XX_LARGE)) {
            points = 24.0;
         } else if (value.isEqualTo(CssValue.XXX_LARGE)) {
            points = 36.0;
         } else if (value.isEqualTo(CssValue.LARGER)) {
            value = new LengthValue(1.2, 7);
         } else if (value.isEqualTo(CssValue.SMALLER)) {
            // 0.8333... is 1/1.2, so smaller undoes one step of larger.
            value = new LengthValue(0.8333333333333334, 7);
         }

         if (points > 0.0) {
            value = new LengthValue(points, 4);
         }
         break;
      case 5:
         // A percentage becomes the same kind of relative factor: 150% gives LengthValue(1.5, 7).
         double factor = ((CssPercentValue)value).getNumber() / 100.0;
         value = new LengthValue(factor, 7);
      }

      return value;
   }

   @Override
   protected final ValueList resolveValue(ValueList values, ConnectorSpec context) {
      if (values.getCount() == 1) {
         CssValue original = values.first();
         CssValue normalized = normalizeFontSize(original);
         // normalizeFontSize returns its argument itself when nothing changed, so a new list is
         // built only for a rewritten value.
         if (!ObjectUtils.isSameObject(normalized, original)) {
            values = new ValueList(normalized);
         }

         LengthValue length = (LengthValue)Casts.cast(values.first(), LengthValue.class);
         // Only unit codes 7 to 9 are resolved; x-large, already LengthValue(18.0, 4), is kept as
         // is.
         if (length != null && length.getUnit() >= 7 && length.getUnit() <= 9) {
            double resolved = CssConverter.resolveLength(length, context.getStartPoint(), CssConverter.getFontSize(context.getEndPoint()));
            // A result of -Double.MAX_VALUE counts as unresolved, and the relative length is then
            // returned instead.
            if (!MathUtil.areEqual(resolved, -1.7976931348623157E308)) {
               values = new ValueList(new LengthValue(resolved, 4));
            }
         }
      }

      return values;
   }
}
