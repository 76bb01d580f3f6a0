/*
 * Defines the "page" attribute with flag false, CssValue.AUTO and MatcherFactory.NORMAL.
 */
package app.layout2;

final class PageFormat extends AttributeBase
{
	PageFormat()
	{
		super("page", false, CssValue.AUTO, MatcherFactory.NORMAL);
	}
}
