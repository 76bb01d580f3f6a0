/*
 * Clamps a source control to a target's value times a scale. The constructor flag decides whether
 * the maximum or the step is read and written.
 */
package app.layout2;

final class ScaleFitter
{

	public ScaleFitter(ValueControl source, ValueControl target, float scale, boolean wrapEnabled)
	{
		this.source = source;
		this.target = target;
		this.scale = scale;
		this.useHeight = wrapEnabled;
	}

	private ValueControl source;

	private ValueControl target;
	private float scale;
	private boolean useHeight;

	private float pickDimension(ValueControl control)
	{
		return this.useHeight ? control.getMaximum() : control.getStep();
	}

	private boolean isScaleNeeded()
	{
		if (Float.isInfinite(pickDimension(this.target)))
		{
			return true;
		}

		if (Float.isInfinite(pickDimension(this.source)))
		{
			return false;
		}

		return Math.abs(pickDimension(this.source)) <= Math.abs(pickDimension(this.target) * this.scale);
	}

	/**
	 * Writes only when the source exceeds the scaled target. With target 100 and scale 0.5, a
	 * source of 80 is set to 50 and true is returned, while a source of 40 returns false. An
	 * infinite target never writes.
	 */
	public final boolean applyScale()
	{
		if (isScaleNeeded())
			return false;

		if (this.useHeight)
		{
			source.setValue(target.getMaximum() * scale);
		}
		else
		{
			source.setScale(target.getStep() * scale);
		}

		if (target.isEnabled())
		{
			source.setEnabled(true);
		}

		return true;
	}

	public final float getScale()
	{
		return this.scale;
	}

	public final ValueControl getTarget()
	{
		return this.target;
	}

	public final ValueControl getSource()
	{
		return this.source;
	}
}
