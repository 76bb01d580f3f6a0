/*
 * Defines list-style-position, accepting inside or outside, with outside as the initial value.
 */
package app.layout2;

final class ListStylePositionProperty extends AttributeBase
{
	ListStylePositionProperty()
	{
		super("list-style-position", true, CssValue.OUTSIDE, MatcherFactory.anyOf(CssValue.INSIDE, CssValue.OUTSIDE));
	}
}
