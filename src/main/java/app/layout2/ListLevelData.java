/*
 * Holds a list's items and its levels of layout entities, storing and returning the given list
 * references without copying them.
 */
package app.layout2;

import java.util.ArrayList;

final class ListLevelData
{
	private ArrayList<ArrayList<LayoutEntity>> levels;
	private ArrayList<PositionedNode> listItems;

	final void setListItems(ArrayList<PositionedNode> nodes)
	{
		listItems = nodes;
	}

	final void setLevels(ArrayList<ArrayList<LayoutEntity>> levels)
	{
		this.levels = levels;
	}

	final ArrayList<PositionedNode> getListItems()
	{
		return listItems;
	}

	final ArrayList<ArrayList<LayoutEntity>> getLevels()
	{
		return levels;
	}
}
