package app.layout2;

/** 
 * Represents a scale setting.
 */
final class ScaleSetting
{
	/** 
	 * Gets the scale.
	 */
	final double getScale()
	{
		return scale;
	}
	private double scale;

	private int level;
	/** 
	 * Gets the level.
	 */
	final int getLevel()
	{
		return level;
	}

	private int index;
	/** 
	 * Gets the index.
	 */
	final int getIndex()
	{
		return index;
	}

	private boolean fromSpec;
	/** 
	 * True if this setting was created from a directly given scale value.
	 */
	final boolean isFromSpec()
	{
		return fromSpec;
	}

	private static double toScale(double d)
	{
		// Rounds the twip value to a whole number and divides by 20. For example, 241.6 twips
		// rounds to 242, giving 12.1.
		return app.core.MathUtil.round(app.core.CoordinateCodec.toTwips(d)) / 20.0;
	}

	/** 
	 * Creates a setting from the given tab stop.
	 */
	ScaleSetting(TabStop fl)
	{
		this.scale = toScale(fl.getPosition());
		this.level = fl.getAlignment();
		this.index = fl.getLeader();
		fromSpec = false;
	}

	ScaleSetting(double value)
	{
		this.scale = toScale(value);
		// A directly given value has no tab stop behind it, so level and index are 0.
		this.level = 0;
		this.index = 0;
		fromSpec = true;
	}

	final boolean isLargerThan(double other)
	{
		// Both sides are compared after conversion to twips.
		return app.core.CoordinateCodec.toTwips(scale) > app.core.CoordinateCodec.toTwips(other);
	}
}
