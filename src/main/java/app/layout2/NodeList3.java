/*
 * An ordered list of ListFormat2 items with structural equality: compareItems requires equal
 * length, then compares items pairwise with isSameListFormat, sharing one visited-pair set across
 * the whole comparison.
 */
package app.layout2;

import app.core.Lists;
import app.core.Pair;
import app.core.UniqueSet;
import java.util.ArrayList;
import java.util.Iterator;

final class NodeList3 implements Iterable<ListFormat2>
{
	NodeList3()
	{
		items = new ArrayList<ListFormat2>();
	}

	final void add(ListFormat2 lf)
	{
		Lists.addAndGetIndex(items, lf);
	}

	public final boolean equals(NodeList3 obj)
	{
		return compareItems(obj, new UniqueSet<Pair>());
	}

	final boolean compareItems(NodeList3 otherList, UniqueSet<Pair> visitedPairs)
	{
		if (items.size() != otherList.items.size())
			return false;

		for (int i = 0; i < items.size(); i++)
		{
			if (!items.get(i).isSameListFormat(otherList.get(i), visitedPairs))
				return false;
		}

		return true;
	}

	final void clear()
	{
		items.clear();
	}

	final ListFormat2 get(int index)
	{
		return items.get(index);
	}

	final int getCount() { return items.size(); }

	@Override
	public final int hashCode()
	{
		int value = 0;
		for(ListFormat2 item : items)
			value = value * 397 ^ item.hashCode();
		return value;
	}
	
	@Override
	public final Iterator<ListFormat2> iterator()
	{
		return items.iterator();
	}

	private ArrayList<ListFormat2> items;
}
