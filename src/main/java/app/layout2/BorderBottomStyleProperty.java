/*
 * Declares border-bottom-style; everything else comes from StyleBase.
 */
package app.layout2;

final class BorderBottomStyleProperty extends StyleBase
{
	BorderBottomStyleProperty()
	{
		super("border-bottom-style");
	}
}
