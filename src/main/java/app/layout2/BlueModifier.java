/*
 * Uses the inherited stroke width as a multiplier on the blue channel. transform rebuilds the
 * color with only blue scaled, and apply writes that same multiplier under the blueMod attribute.
 */
package app.layout2;

import app.core.Color2;
import app.core.MathUtil;

/**
 * Scales the blue component of a color by the modifier value.
 */
final class BlueModifier extends DashedStrokeStyle {
    @Override
    public final void apply(String color, AttributeWriter writer) {
        writeAttribute("blueMod", color, getStrokeWidth(), writer);
    }

    @Override
    public final int getOrder() {
        return 4;
    }

    @Override
    public final Color2 transform(Color2 color) {
        // Example: blue 200 times a width of 0.5 gives 100, which then passes through clampRange.
        return new Color2(color.getAlpha(), color.getRed(), color.getGreen(),
                MathUtil.clampRange(color.getBlue() * getStrokeWidth()));
    }

    @Override
    protected final DashedStrokeStyle createCopy() {
        return new BlueModifier();
    }
}
