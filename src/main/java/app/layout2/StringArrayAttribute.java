/*
 * Holds a string array; copy gives the clone its own new array with the same elements, so element
 * changes to either array stay separate.
 */
package app.layout2;

final class StringArrayAttribute  extends ChildWalker
{
	@Override
	final CopyableNode copy()
	{
		StringArrayAttribute copy = (StringArrayAttribute)super.copy();

		if (values != null)
		{
			copy.values = new String[values.length];

			for (int i = 0; i < values.length; i++)
				copy.values[i] = values[i];
		}

		return copy;
	}

	private String[] values;

	final void setValues(String[] value)
	{
		values = value;
	}

	final String[] getValues()
	{
		return values;
	}
}
