/*
 * Padding property bound to the "-aw-padding-top" name.
 */
package app.layout2;

final class PaddingTopProperty extends PaddingProperty
{
	PaddingTopProperty()
	{
		super("-aw-padding-top");
	}
}
