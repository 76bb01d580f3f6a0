package app.layout2;

import app.core.Color2;
import app.core.MathUtil;

/**
 * Scales the green component of a color by the modifier value (a:greenMod).
 */
final class GreenModifier extends DashedStrokeStyle {
    @Override
    public final void apply(String color, AttributeWriter writer) {
        writeAttribute("greenMod", color, getStrokeWidth(), writer);
    }

    @Override
    public final int getOrder() {
        return 10;
    }

    /**
     * Only green is multiplied by the stroke width and then clamped by clampRange. Alpha, red and
     * blue pass through unchanged.
     */
    @Override
    public final Color2 transform(Color2 color) {
        return new Color2(color.getAlpha(), color.getRed(),
                MathUtil.clampRange(color.getGreen() * getStrokeWidth()), color.getBlue());
    }

    @Override
    protected final DashedStrokeStyle createCopy() {
        return new GreenModifier();
    }
}
