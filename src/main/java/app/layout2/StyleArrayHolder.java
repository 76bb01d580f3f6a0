/*
 * Holds an array of styles together with two integer values, which default to 1 and 2 and can be
 * changed freely.
 */
package app.layout2;

final class StyleArrayHolder
{
	private Color3[] styleArray;
	private int primaryValue = 1;
	private int secondaryValue = 2;

	final boolean isEmptyArray()
	{
		// A null array and a zero-length array both count as empty.
		return styleArray == null || styleArray.length == 0;
	}

	final void setSecondaryValue(int value)
	{
		secondaryValue = value;
	}

	final void setPrimaryValue(int value)
	{
		primaryValue = value;
	}

	final void setStyleArray(Color3[] value)
	{
		styleArray = value;
	}

	final int getSecondaryValue()
	{
		return secondaryValue;
	}

	final int getPrimaryValue()
	{
		return primaryValue;
	}

	final Color3[] getStyleArray()
	{
		return styleArray;
	}
}
