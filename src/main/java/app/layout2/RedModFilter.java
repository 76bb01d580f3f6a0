/*
 * A colour modifier of order 21 that scales the red channel by its stroke-width value and writes
 * that value as a redMod attribute.
 */
package app.layout2;

import app.core.Color2;
import app.core.MathUtil;

final class RedModFilter extends DashedStrokeStyle
{
    @Override
    public final void apply(final String prefix, final AttributeWriter writer) {
        writeAttribute("redMod", prefix, this.getStrokeWidth(), writer);
    }
    
    @Override
    public final int getOrder() {
        return 21;
    }
    
    @Override
    public final Color2 transform(final Color2 color) {
        // Red 200 with a factor of 0.5 becomes 100 after rounding; alpha, green and blue pass
        // through unchanged.
        return new Color2(color.getAlpha(), MathUtil.roundToInt(color.getRed() * this.getStrokeWidth()), color.getGreen(), color.getBlue());
    }
    
    @Override
    protected final DashedStrokeStyle createCopy() {
        return new RedModFilter();
    }
}
