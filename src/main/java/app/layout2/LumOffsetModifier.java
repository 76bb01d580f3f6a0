/*
 * Colour modifier that adds the getStrokeWidth value to a colour's HSL luminance while keeping its
 * alpha, and writes itself as a lumOff attribute with that same value.
 */
package app.layout2;

import app.core.Color2;
import app.core.HslColor;

final class LumOffsetModifier extends DashedStrokeStyle {
    @Override
    public final void apply(String value, AttributeWriter writer) {
        DashedStrokeStyle.writeAttribute("lumOff", value, getStrokeWidth(), writer);
    }

    @Override
    public final int getOrder() {
        return 19;
    }

    @Override
    public final Color2 transform(Color2 color) {
        HslColor hsl = new HslColor(color);
        hsl.setLuminance(hsl.getLuminance() + getStrokeWidth());
        return new Color2(color.getAlpha(), hsl.toRgb());
    }

    @Override
    protected final DashedStrokeStyle createCopy() {
        return new LumOffsetModifier();
    }
}
