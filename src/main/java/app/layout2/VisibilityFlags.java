/*
 * Holds two boolean flags read by isHidden and isVisible; a new instance starts with hidden false
 * and visible true.
 */
package app.layout2;

final class VisibilityFlags
{
	private boolean hidden = false;
	private boolean visible = true;

	public VisibilityFlags()
	{
	}

	final void setHidden(boolean flag)
	{
		visible = flag;
	}

	final void setVisible(boolean flag)
	{
		hidden = flag;
	}

	final boolean isVisible()
	{
		return visible;
	}

	final boolean isHidden()
	{
		return hidden;
	}
}
