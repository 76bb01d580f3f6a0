/*
 * A style property registered under the CSS name border-right-color.
 */
package app.layout2;

final class RightBorderColorProperty extends StyleProperty
{
	RightBorderColorProperty()
	{
		super("border-right-color");
	}
}
