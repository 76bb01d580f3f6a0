/*
 * Colour modifier that scales a colour's HSL hue by the stroke-width value, keeps the source
 * alpha, and writes itself as a hueMod attribute.
 */
package app.layout2;

import app.core.Color2;
import app.core.HslColor;

final class HueModFunction extends DashedStrokeStyle
{
	@Override
	public final void apply(String value, AttributeWriter writer)
	{
		DashedStrokeStyle.writeAttribute("hueMod", value, this.getStrokeWidth(), writer);
	}

	@Override
	public final int getOrder()
	{
		return 13;
	}

	@Override
	public final Color2 transform(Color2 color)
	{
		HslColor rgba = new HslColor(color);
		// The hue is multiplied by the factor, so a hue of 120 with factor 0.5 gives 60.
		rgba.setHue(rgba.getHue() * this.getStrokeWidth());
		return new Color2(color.getAlpha(), rgba.toRgb());
	}

	@Override
	protected final DashedStrokeStyle createCopy()
	{
		return new HueModFunction();
	}
}
