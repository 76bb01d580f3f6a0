/*
 * Plain mutable pair of an int number and a text string, with no checks.
 */
package app.layout2;

final class NamedValue3
{

	private int number;
	private String text;

	final int getNumber()
	{
		return number;
	}

	final void setNumber(int i)
	{
		number = i;
	}

	final void setText(String s)
	{
		text = s;
	}

	final String getText()
	{
		return text;
	}
}
