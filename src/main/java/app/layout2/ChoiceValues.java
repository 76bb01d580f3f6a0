/*
 * Maps index 0 or 1 to one of two fixed values per getter; any other index throws
 * IllegalArgumentException.
 */
package app.layout2;

final class ChoiceValues
{
	static int getFirstValue(int i)
	{
		switch (i)
		{
		case 0:
			return 29;
		case 1:
			return 43;
		default:
			throw new IllegalArgumentException();
		}
	}

	static int getSecondValue(int i)
	{
		switch (i)
		{
		case 0:
			return 38;
		case 1:
			return 42;
		default:
			throw new IllegalArgumentException();
		}
	}
}
