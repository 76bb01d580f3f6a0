/*
 * Red-channel colour adjustment with order 20. transform keeps alpha, green and blue and sets red
 * to the stroke width times 255, so a width of 1.0 gives 255 and 0 gives 0.
 */
package app.layout2;

import app.core.Color2;
import app.core.MathUtil;

final class RedColorProperty extends DashedStrokeStyle
{
	@Override
	public final void apply(String value, AttributeWriter writer)
	{
		DashedStrokeStyle.writeAttribute("red", value, getStrokeWidth(), writer);
	}

	@Override
	public final int getOrder()
	{
		return 20;
	}

	@Override
	public final Color2 transform(Color2 color)
	{
		return new Color2(color.getAlpha(), MathUtil.toInt(getStrokeWidth() * 255.0D), color.getGreen(), color.getBlue());
	}

	@Override
	protected final DashedStrokeStyle createCopy()
	{
		return new RedColorProperty();
	}
}
