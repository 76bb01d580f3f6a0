/*
 * Base for types that duplicate themselves through clone; the checked CloneNotSupportedException
 * becomes an IllegalStateException.
 */
package app.layout2;

abstract class CopyableBase implements Cloneable
{
	abstract int getSize();

	protected Object cloneObject()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	CopyableBase copy()
	{
		return (CopyableBase) cloneObject();
	}
}
