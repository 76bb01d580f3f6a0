/*
 * Holds a CSS angle in degrees. Its text is the number formatted by NumberFormatHelper to two
 * decimals, followed by "deg".
 */
package app.layout2;

import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.StringBuilders;

final class AngleValue extends CssValue
{
	private double degrees;
	
	AngleValue(double d)
	{
		super(10, d);
		this.degrees = d;
	}
	
	@Override
	final void appendCssText(StringBuilder builder)
	{
		StringBuilders.appendFormatted(builder, "{0}deg", NumberFormatHelper.formatDoubleTwo(this.degrees));
	}
	
	@Override
	protected final boolean valueEquals(CssValue other)
	{
		if (!(other instanceof AngleValue))
		{
			return false;
		}
		final AngleValue angle = (AngleValue)other;
		// Values of any other type never match. Angles match when they are within 0.005 degrees of
		// each other, so 12.001 and 12.004 are equal.
		return MathUtil.isClose(this.degrees, angle.degrees, 0.005);
	}
	
	@Override
	final double getMinValue()
	{
		return this.degrees;
	}
}
