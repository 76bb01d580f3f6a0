/*
 * The constructor takes three values and stores none of them.
 */
package app.layout2;

public final class GridSpec
{
	GridSpec(int space, int paragraph, boolean enabled)
	{
	}
}
