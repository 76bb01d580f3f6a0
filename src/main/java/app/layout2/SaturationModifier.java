/*
 * Color transform that multiplies a color's HSL saturation by the factor from getStrokeWidth and
 * writes the same factor as the satMod attribute.
 */
package app.layout2;

import app.core.Color2;
import app.core.HslColor;

final class SaturationModifier extends DashedStrokeStyle
{
    @Override
    public final void apply(String text, AttributeWriter ic)
    {
    		DashedStrokeStyle.writeAttribute(
    				"satMod", 
    				text, 
    				this.getStrokeWidth(),
    				ic
    		);
    }

    @Override
    public final int getOrder()
    {
        return 24;
    }

    @Override
    public final Color2 transform(Color2 inputColor)
    {
        HslColor hsl = new HslColor(inputColor);
        // Only alpha is carried over directly; lightness and hue pass through the HSL round trip.
        // Example: saturation 0.5 times factor 1.2 gives 0.6, with no clamping in this method.
        double scaled = hsl.getSaturation() * this.getStrokeWidth();
        Color2 result = new Color2(inputColor.getAlpha(), HslColor.fromHsl(hsl.getLightness(), scaled, hsl.getHue()));
        return result;
    }

	@Override
	protected final DashedStrokeStyle createCopy()
	{
		return new SaturationModifier();
	}
}
