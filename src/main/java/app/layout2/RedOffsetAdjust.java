/*
 * Color adjustment that writes itself as a redOff attribute. When transforming, it adds the stroke
 * width scaled by 255 to the red channel and leaves alpha, green and blue unchanged.
 */
package app.layout2;

import app.core.Color2;
import app.core.MathUtil;

/// <summary>
    ///     Transforms a color by offsetting its red component.
    /// </summary>
    final class RedOffsetAdjust extends DashedStrokeStyle {
        @Override
        public final void apply(String attrValue, AttributeWriter idField) {
            DashedStrokeStyle.writeAttribute("redOff", attrValue, getStrokeWidth(),
                idField);
        }

        @Override
        public final int getOrder() {
            return 22;
        }

        @Override
        public final Color2 transform(Color2 baseColor) {
            // A stroke width of 0.2 gives an offset of round(51.0) = 51, so red 100 becomes 151.
            return new Color2(baseColor.getAlpha(),
                baseColor.getRed() + MathUtil.roundToInt(
                    getStrokeWidth() * (double)255),
                baseColor.getGreen(), baseColor.getBlue());
        }

        @Override
        protected final DashedStrokeStyle createCopy() {
            return new RedOffsetAdjust();
        }
    }
