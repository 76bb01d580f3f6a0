/*
 * Style property bound to the "border-bottom-width" name through its base class.
 */
package app.layout2;

final class BorderBottomWidthProperty extends BaseStyleProperty
{
	BorderBottomWidthProperty()
	{
		super("border-bottom-width");
	}
}
