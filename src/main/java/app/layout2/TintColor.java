package app.layout2;

import app.core.Color2;
import app.core.ColorMath;
import app.core.MathUtil;

/**
 * The tint color transform (a:tint): moves each color channel toward white. The tint factor is
 * kept as the stroke width; 1 leaves the color as it is and 0 gives white.
 */
final class TintColor extends DashedStrokeStyle {
    TintColor() {
    }

    TintColor(double tint) {
        setStrokeWidth(tint);
    }

    /**
     * Works in linear light like the shade transform: the distance of the linearised channel from
     * white is scaled by the factor.
     */
    private int tintChannel(int channel) {
        double value = 1.0 - (1.0 - ColorMath.srgbToLinear(channel)) * getStrokeWidth();
        return ColorMath.linearToSrgbByte(MathUtil.clamp(value, 0.0, 1.0));
    }

    @Override
    public final void apply(String key, AttributeWriter w) {
        writeAttribute("tint", key, getStrokeWidth(), w);
    }

    /** Transforms are ordered by element name; tint comes last. */
    @Override
    public final int getOrder() {
        return 27;
    }

    @Override
    public final Color2 transform(Color2 c) {
        return new Color2(c.getAlpha(), tintChannel(c.getRed()), tintChannel(c.getGreen()), tintChannel(c.getBlue()));
    }

    @Override
    protected final DashedStrokeStyle createCopy() {
        return new TintColor();
    }
}
