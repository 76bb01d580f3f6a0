/*
 * A ValueList of CSS values; DEFAULT holds just NONE, and isDefaultFill tests for exactly that
 * single value.
 */
package app.layout2;

class ElementStyle extends ValueList
{
	static ElementStyle DEFAULT = new ElementStyle(CssValue.NONE);

	ElementStyle(CssValueList list)
	{
		super(list);
	}

	ElementStyle(CssValue value)
	{
		super(value);
	}

	final boolean isDefaultFill()
	{
		return getCount() == 1 && first().isEqualTo(CssValue.NONE);
	}		
}
