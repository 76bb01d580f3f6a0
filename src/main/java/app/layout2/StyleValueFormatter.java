/*
 * Color transform that takes a color's complement by rotating its hue half a turn, and writes
 * itself as the value followed by ":comp".
 */
package app.layout2;

import app.core.Color2;
import app.core.StringUtils2;

final class StyleValueFormatter extends ComparableOrder
{
    public StyleValueFormatter()
    {
    }

    @Override
    public final ColorTransform copy()
    {
        // The class holds no state, so a new instance is a full copy.
        return new StyleValueFormatter();
    }

    @Override
    public final void apply(String value, AttributeWriter writer)
    {
        writer.write(StringUtils2.format("{0}:comp", value), null);
    }

    @Override
    public final int getOrder()
    {
        return 6;
    }

    @Override
    public final Color2 transform(Color2 color)
    {
        // shift by half a turn and wrap back into range
        app.core.HslColor filler = new app.core.HslColor(color);
        double hue = filler.getHue() + 0.5D;
        // Example: hue 0.75 becomes 1.25 and wraps to 0.25, while 0.5 gives exactly 1.0, which is
        // kept.
        filler.setHue(hue <= 1.0D ? hue : hue - 1.0D);
        return filler.toColor();
    }
}
