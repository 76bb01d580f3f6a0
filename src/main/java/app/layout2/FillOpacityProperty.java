/*
 * Declares fill-opacity with a default length value of 1.0 and the LIGHT matcher.
 */
package app.layout2;

final class FillOpacityProperty extends AttributeBase
{
	FillOpacityProperty()
	{
		super
		(
			"fill-opacity",
			true,
			new CssLengthValue(1.0),
			MatcherFactory.LIGHT
		);
	}
}
