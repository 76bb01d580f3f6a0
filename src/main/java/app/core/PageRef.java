/*
 * A Position with a page index that stays -1 until setIndex is called.
 */
package app.core;

public class PageRef extends Position
{
	private int index = -1;

	public final int getIndex()
	{
		return index;
	}

	public final void setIndex(int index)
	{
		this.index = index;
	}
}
