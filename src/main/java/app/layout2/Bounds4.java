/*
 * Holds a rectangle as four doubles (top, left, width and height), stored and returned without any
 * checks.
 */
package app.layout2;

final class Bounds4
{
	private double height;
	private double top;
	private double width;
	private double left;

	final void setHeight(double value)
	{
		height = value;
	}

	final void setTop(double value)
	{
		top = value;
	}

	final void setWidth(double value)
	{
		width = value;
	}

	final void setLeft(double value)
	{
		left = value;
	}

	/**
	 * Returns the value given to setHeight, or 0 if it was never set.
	 */
	final double getHeightValue()
	{
		return height;
	}

	final double getTop()
	{
		return top;
	}

	final double getWidth()
	{
		return width;
	}

	final double getLeft()
	{
		return left;
	}
}
