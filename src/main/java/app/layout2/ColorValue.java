/*
 * Wraps a Color2 as CSS value kind 2 and keeps its own reference for getColor; appendCssText picks
 * the text form from the alpha.
 */
package app.layout2;

import app.core.Color2;

/**
 * A CSS color (kind 2), written as "transparent", "#rrggbb" when opaque, or rgba() otherwise.
 */
final class ColorValue extends CssValue {
    private Color2 color;

    ColorValue(Color2 color) {
        super(2, color);
        this.color = color;
    }

    final Color2 getColor() {
        return this.color;
    }

    @Override
    final void appendCssText(StringBuilder builder) {
        if (this.color.isTransparent()) {
            builder.append("transparent");
        } else if (this.color.getAlpha() == 255) {
            // %02x pads each component to two lowercase hex digits, so a red of 10 is written as
            // "0a".
            builder.append(String.format("#%02x%02x%02x", this.color.getRed(), this.color.getGreen(), this.color.getBlue()));
        } else {
            // Alpha is scaled from 0..255 to 0..1 and rounded to three decimals: an alpha of 128
            // gives 128 / 255 = 0.50196, which is 502 after multiplying by 1000 and rounding, so
            // 0.502.
            builder.append("rgba(").append(this.color.getRed()).append(',').append(this.color.getGreen()).append(',')
                    .append(this.color.getBlue()).append(',')
                    .append(CssLengthValue.formatNumber(Math.round(this.color.getAlpha() / 255.0 * 1000) / 1000.0))
                    .append(')');
        }
    }
}
