package app.layout2;

/**
 * Layout node with a fixed depth of 4.
 */
final class SolidFillProperty extends LayoutNode10
{
	@Override
	final int depth()
	{
		return 4;
	}
}
