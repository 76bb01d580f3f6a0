package app.layout2;

import app.core.Color2;
import app.core.MathUtil;

/**
 * Shifts the green component of a color by the offset value (a:greenOff).
 */
final class GreenOffset extends DashedStrokeStyle
{
	@Override
	public final int getOrder()
	{
		return 11;
	}

	@Override
	public final void apply(String value, AttributeWriter styles)
	{
		writeAttribute("greenOff", value, getStrokeWidth(), styles);
	}

	@Override
	public final Color2 transform(Color2 source)
	{
		// Example: stroke width 0.2 adds 51, turning green 100 into 151. Like the blue offset, the
		// result is not clamped.
		return new Color2
			(
				source.getAlpha(),
				source.getRed(),
				(source.getGreen() + MathUtil.round(getStrokeWidth() * 255.0)),
				source.getBlue()
			);
	}

	@Override
	protected final DashedStrokeStyle createCopy()
	{
		return new GreenOffset();
	}
}
