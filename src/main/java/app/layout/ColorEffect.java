/*
 * Holds a set of color adjustments (offsets, brightness, contrast, hue, saturation and two invert
 * bits) as numbered entries in the SheetViewSettings store taken from a SheetContext, so each
 * getter reads the store directly rather than a field. hasChanges compares those entries with the
 * defaults the getters read with. equals and hashCode combine a subset of them with baseValue and
 * whether a transform exists. loadFrom builds the transform from a stored color, and copyFrom
 * copies a transform from another effect.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;

public class ColorEffect
{
	ColorSpec			shape;
	/**
	 * hasChanges treats any value other than 100000 as a change; equals and hashCode compare it
	 * directly.
	 */
	int					baseValue	= 100000;
	ColorTransform		transform	= null;
	ArrayList			extraData	= null;
	String				tag			= null;
	int					index		= -1;
	String				name		= null;
	private SheetViewSettings	mgr;

	ColorEffect(SheetContext fct)
	{
		mgr = fct.getProperties();
	}

	public void setBrightness(double val)
	{
		mgr.setFloat(257, (float)val);
	}

	public void setBlueOffset(double blueOffset)
	{
		mgr.setFloat(259, (float)blueOffset);
	}

	/**
	 * The transform is copied into a new object through the mapper, but extraData is assigned by
	 * reference, so both effects share one list; baseValue and the stored entries are not copied.
	 */
	void copyFrom(ColorEffect o, ReferenceMapper mapper)
	{
		if(o.transform != null)
		{
			this.transform = new ColorTransform();
			this.transform.copyFrom(o.transform, mapper);
		}

		this.extraData = o.extraData;
	}

	public void setContrast(double val)
	{
		mgr.setFloat(266, (float)val);
	}

	/**
	 * Each check uses the same default that the matching getter passes to the store, so an entry
	 * that was never written counts as unchanged.
	 */
	boolean hasChanges()
	{
		if(this.transform != null)
			return true;

		if(getRedOffset() != 0 || getBrightness() != 0 || getGreenOffset() != 0 || getBlueOffset() != 0)
			return true;

		if(baseValue != 100000)
			return true;

		if(getHueRaw() != 65536)
			return true;

		if(mgr.getInt(265, 0) != 0)
			return true;

		if(getContrast() != 1)
			return true;

		if(isInvertRed() || isInvertGreen())
			return true;

		return false;
	}

	public double getRedOffset()
	{
		return mgr.getFloat(256, 0F);
	}

	int getHueRaw()
	{
		return mgr.getInt(264, 65536);
	}

	void setHueRaw(int value)
	{
		mgr.setInt(264, 0, value);
	}

	@Override
	public boolean equals(Object obj)
	{
		ColorEffect ef = ObjectLookup.castOrNull(obj, ColorEffect.class);

		if(ef == null)
			return false;

		// XOR returns false when exactly one side has a transform; two transforms are never
		// compared by content, and contrast and the invert bits take no part in equality.
		if(transform == null ^ ef.transform == null)
			return false;

		if(this.getRedOffset() != ef.getRedOffset() // 0
				| this.getBrightness() != ef.getBrightness() // 0
				| this.getGreenOffset() != ef.getGreenOffset() // 0
				| this.getBlueOffset() != ef.getBlueOffset())
		{ // 0
			return false;
		}

		if(this.baseValue != ef.baseValue)
			return false;

		if(this.getHueRaw() != ef.getHueRaw()) // 65536
			return false;

		if(this.mgr.getInt(265, 0) != ef.mgr.getInt(265, 0))
			return false;

		return true;
	}

	// Raw values at or above 32768 * 100 / 50 use an inverse scale
	public void setHue(double val)
	{
		int value = 0;
		// Maps -100..100 onto 0..100 first: val 0 gives 50 and raw 3276800/50 = 65536, the
		// getter's default; -50 gives 25 and raw 32768; 50 gives 75 and raw 131072. At val 100 the
		// divisor is zero, so the double quotient is infinite and the cast yields
		// Integer.MAX_VALUE.
		val = (val + 100) / 2;

		if(val >= 50)
		{
			value = (int)(32768 * 100 / (100 - val));
		}
		else
			value = (int)(val * (double)131072 / 100);

		mgr.setInt(264, 0, value);
	}

	public void setGreenOffset(double val)
	{
		mgr.setFloat(258, (float)val);
	}

	public boolean isInvertRed()
	{
		return mgr.getBit(319, 1, false);
	}

	public boolean isInvertGreen()
	{
		return mgr.getBit(319, 2, false);
	}

	public void setRedOffset(double val)
	{
		mgr.setFloat(256, (float)val);
	}

	public double getGreenOffset()
	{
		return mgr.getFloat(258, 0F);
	}

	public double getBlueOffset()
	{
		return mgr.getFloat(259, 0F);
	}

	public double getHue()
	{
		// Reverses setHue: raw 65536 gives 100 - 100/2 = 50 and returns 0, raw 32768 gives 25 and
		// returns -50, and raw 0 returns -100.
		double value = mgr.getInt(264, 65536);

		if(value == 0)
			value = 0;
		else if(value >= 65536)
			value = 100 - 100 / ((double)value / 32768);
		else
			value = value * 100 / (double)131072;

		return 2 * value - 100;
	}

	public void setInvertRed(boolean val)
	{
		mgr.setBit(319, 1, val);
	}

	public double getBrightness()
	{
		return mgr.getFloat(257, 0F);
	}

	double getSaturation()
	{
		// Raw 16384 gives 16384/32768*100 = 50.0; setSaturation truncates the reverse product to
		// an int.
		return PowerMath.round(mgr.getInt(265, 0) / ((double)32768) * 100, 2);
	}

	public void setInvertGreen(boolean val)
	{
		mgr.setBit(319, 2, val);
	}

	void setSaturation(double val)
	{
		mgr.setInt(265, 0, (int)(val * (double)32768 / 100));
	}

	public double getContrast()
	{
		return mgr.getFloat(266, 1F);
	}

	void loadFrom()
	{
		// When key 263 is absent, transform keeps whatever it held before.
		if(mgr.contains(263))
		{
			Color2 cross = mgr.getColor(263, Color2.TRANSPARENT);

			transform = new ColorTransform();
			transform.source = new ColorSpec(true, 2, cross.getValue());

			transform.target = new ColorSpec(true, 2, cross.getValue());
			// Source and target start from the same color; only the target gets property 2 set to
			// 0.
			transform.target.ensureProperties().putValue(2, 0);
		}
	}

	boolean hasOverride()
	{
		if(this.tag != null || this.index != -1 || !StringUtil.isEmpty(this.name))
			return true;
		else
			return false;
	}

	@Override
	public int hashCode()
	{
		int h = (transform == null) ? 0 : 1;
		// Adding 0.0 turns -0.0 into 0.0, so offsets that equals treats as equal also hash alike.
		h = 31 * h + Double.valueOf(getRedOffset() + 0.0).hashCode();
		h = 31 * h + Double.valueOf(getBrightness() + 0.0).hashCode();
		h = 31 * h + Double.valueOf(getGreenOffset() + 0.0).hashCode();
		h = 31 * h + Double.valueOf(getBlueOffset() + 0.0).hashCode();
		h = 31 * h + baseValue;
		h = 31 * h + getHueRaw();
		h = 31 * h + mgr.getInt(265, 0);
		return h;
	}
}
