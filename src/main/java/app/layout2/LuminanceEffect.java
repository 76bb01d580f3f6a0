/*
 * Colour effect that sets luminance to its stroke-width value while keeping alpha, and writes that
 * value out as an lum attribute with order 17.
 */
package app.layout2;

import app.core.Color2;
import app.core.HslColor;

final class LuminanceEffect extends DashedStrokeStyle {
    @Override
    public final void apply(String value, AttributeWriter writer) {
        writeAttribute("lum", value, getStrokeWidth(), writer);
    }

    @Override
    public final int getOrder() {
        return 17;
    }

    @Override
    public final Color2 transform(Color2 color) {
        // Converting to HSL changes only luminance, so hue and saturation come from the input
        // colour; alpha is carried over separately.
        HslColor adjuster = new HslColor(color);
        adjuster.setLuminance(getStrokeWidth());
        return new Color2(color.getAlpha(), adjuster.getRgb());
    }

    @Override
    protected final DashedStrokeStyle createCopy() {
        return new LuminanceEffect();
    }
}
