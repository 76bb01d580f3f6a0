package app.layout2;

/**
 * Style property keyed by the name -aw-border-insideh-color.
 */
final class InsideHorizontalBorderColorProperty extends StyleProperty
{
	InsideHorizontalBorderColorProperty()
	{
		super("-aw-border-insideh-color");
	}
}
