/*
 * A stroke style of order 5 that writes its stroke width as the "blueOff" attribute and adds that
 * width, scaled to 0 to 255, to the blue channel of each transformed colour.
 */
package app.layout2;

import app.core.Color2;
import app.core.MathUtil;

final class BlueOffsetFilter extends DashedStrokeStyle
{
	@Override
	public final int getOrder()
	{
		return 5;
	}
	
	@Override
	public final void apply(String value, AttributeWriter styles)
	{
		writeAttribute("blueOff", value, getStrokeWidth(), styles);
	}
	
	@Override
	public final Color2 transform(Color2 source)
	{
		// A width of 0.2 adds round(51.0) = 51 to blue; alpha, red and green pass through
		// unchanged.
		return new Color2
			(
				source.getAlpha(),
				source.getRed(),
				source.getGreen(),
				(source.getBlue() + MathUtil.round(getStrokeWidth() * 255.0))
			);
	}
	
	@Override
	protected final DashedStrokeStyle createCopy()
	{
		return new BlueOffsetFilter();
	}
}
