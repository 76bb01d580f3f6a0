/*
 * Compares two ValueItem objects by getSize alone, returning -1, 1 or 0, so items of equal size
 * tie.
 */
package app.layout;

import java.util.Comparator;

/**
 *
 * Orders items by ascending sort key
 */
class ValueComparator2 implements Comparator
{
	@Override
	public int compare(Object obj1, Object obj2)
	{
		// Both arguments must be ValueItem instances, or the cast throws ClassCastException.
		ValueItem vi1 = (ValueItem)obj1;
		ValueItem vi2 = (ValueItem)obj2;

		if (vi1.getSize() < vi2.getSize())
			return -1;
		if (vi1.getSize() > vi2.getSize())
			return 1;

		return 0;
	}
}
