package app.layout2;

import app.core.Color2;
import app.core.MathUtil;

/**
 * Scales only the red channel by the value, rounded. Alpha, green and blue pass through unchanged.
 */
final class RedModFilter extends ColorTransform
{
    @Override
    public final void write(final String prefix, final AttributeWriter writer) {
        ColorTransform.writeValue("redMod", prefix, this.getValue(), writer);
    }
    
    @Override
    public final int getType() {
        return 21;
    }
    
    /**
     * For example, red 200 with value 0.5 gives 100.
     */
    @Override
    public final Color2 apply(final Color2 color) {
        return new Color2(color.getAlpha(), MathUtil.roundToInt(color.getRed() * this.getValue()), color.getGreen(), color.getBlue());
    }
    
    @Override
    protected final ColorTransform createInstance() {
        return new RedModFilter();
    }
}
