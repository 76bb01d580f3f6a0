/*
 * Stroke base state: width starts at 1 and mode at 0, and only width has a setter.
 */
package app.core;

public abstract class StrokeSettings
{
	private float width;
	private int mode;

	protected StrokeSettings()
	{
		mode = 0;
		width = 1;
	}

	final float getWidth() { return width; }
	final int getMode() { return mode; }

	final void setWidth(float n) { width = n; }
}
