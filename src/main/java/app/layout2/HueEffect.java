package app.layout2;

import app.core.NumberFormatter;

/** 
 * a:hue color change effect.
 */
class HueEffect extends ComparableOrder
{
	/** 
	 * Copies this effect.
	 */
	@Override
	public final ColorTransform copy()
	{
		HueEffect effect = new HueEffect();
		effect.hue = hue;
		return effect;
	}

	/** 
	 * Writes this effect as an element with the given prefix.
	 */
	@Override
	public final void apply(String pictureType, AttributeWriter graphics)
	{
		// Writes the hue's milliseconds as the val attribute, so hue must be set before this is
		// called.
		graphics.writeElement(app.core.StringUtils2.format("{0}:hue", pictureType), DrawingNamespaces.qualifyName(pictureType, "val"), hue.getMillis());
	}

	private ClockTime hue;
	/** 
	 * Sets the hue.
	 */
	public final void setHue(ClockTime value)
	{
		hue = value;
	}

	/** 
	 * Applies the hue to the given color.
	 */
	@Override
	public final app.core.Color2 transform(app.core.Color2 color)
	{
		app.core.HslColor hsl = new app.core.HslColor(color);
		// The minutes are taken as degrees and scaled to a 0-1 fraction. For example, 90 gives
		// 0.25.
		hsl.setHue((double)hue.getMinutes() / 360.0D);
		// The original alpha is kept; only RGB comes from the HSL result.
		return new app.core.Color2(color.getAlpha(), hsl.toRgb());
	}

	@Override
	public final int getOrder()
	{
		// 12 is also used as the hash seed below.
		return 12;
	}

	@Override
	public boolean equals(Object obj)
	{
		HueEffect effect = app.core.Casts.tryCast(obj, HueEffect.class);
		// Hues are equal when both are null or isEqualTo holds. The base class must also agree.
		return effect != null && (hue == null && effect.hue == null || hue != null && hue.isEqualTo(effect.hue)) && super.equals(obj);
	}

	@Override
	public int hashCode()
	{
		return hue != null ? 12 ^ app.core.NumberFormatter.hash(hue.getMillis()) : 12;
	}
}
