/*
 * A colour transform that offsets the second HSL component by getStrokeWidth. It is written out as
 * a 'satOff' attribute with order 25, and createCopy returns a fresh instance.
 */
package app.layout2;

import app.core.Color2;
import app.core.HslColor;
import app.core.MathUtil;

final class ShiftFunction extends DashedStrokeStyle
{
    @Override
    public final void apply(String s, AttributeWriter ic)
    {
        DashedStrokeStyle.writeAttribute("satOff", s, this.getStrokeWidth(), ic);
    }

    @Override
    public final int getOrder()
    {
        return 25;
    }

    @Override
    public final Color2 transform(Color2 o)
    {
        HslColor hc = new HslColor(o);
        Color2 result = new Color2(o.getAlpha(),
                HslColor.fromComponents(hc.getFirst(), hc.getSecond() + this.getStrokeWidth(), hc.getThird()));
        // When the original second component is near zero, only the blue channel is replaced. It
        // is taken from an HSL colour whose second component is five times the offset, keeping the
        // hue, the third component and the alpha.
        if (!MathUtil.isNearZero(hc.getSecond()))
        {
            return result;
        }
        Color2 blueSource = HslColor.fromComponents(hc.getFirst(), this.getStrokeWidth() * 5.0, hc.getThird());
        return new Color2(result.getAlpha(), result.getRed(), result.getGreen(), blueSource.getBlue());
    }

    @Override
    protected final DashedStrokeStyle createCopy()
    {
        return new ShiftFunction();
    }
}
