/*
 * Ordered, growable list of property sets that can be iterated, deep-copied and hashed by content.
 * As a Navigable it reports no further step, and next() returns a new list of resolved copies,
 * which needs every item to be a ShapeProps.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

final class NodeList4 implements Navigable, Iterable<PropertySet4>
{
	private ArrayList<PropertySet4> items;

	final ShapeProps getNode(int v)
	{
		// An item of any other type makes this cast throw ClassCastException.
		return (ShapeProps)items.get(v);
	}

	final void addFirst(PropertySet4 item)
	{
		items.add(0, item);
	}

	final void add(PropertySet4 item)
	{
		Lists.addAndGetIndex(items, item);
	}

	final int getCount()
	{
		return items.size();
	}

	/**
	 * A new list holding a deep clone of every item, so the copy shares no formats with this one.
	 */
	final NodeList4 deepCopy()
	{
		NodeList4 copy = new NodeList4();
		for (PropertySet4 item : items)
		{
			copy.add(item.deepClone());
		}
		return copy;
	}

	NodeList4()
	{
		items = new ArrayList<PropertySet4>();
	}

	@Override
	public final int hashCode()
	{
		int num = 0;
		for (PropertySet4 prop : items)
		{
			if (prop != null) 
			{
				// Order-sensitive mix: each non-null item multiplies the running value by 0x18D
				// and then XORs in its hash. Null items are skipped, so an all-null or empty list
				// hashes to 0.
				num = num * 0x18D ^ prop.hashCode();
			}
		}
		return num;
	}

	@Override
	public final Iterator<PropertySet4> iterator()
	{
		return items.iterator();
	}

	@Override
	public final boolean hasNext()
	{
		return false;
	}

	@Override
	public final Navigable next()
	{
		NodeList4 clone;
		int num;
		for (clone = new NodeList4(), num = 0; num < items.size(); num++)
		{
			// Goes through getNode, so the same cast rule applies to each item.
			clone.add(getNode(num).copyResolved());
		}
		return clone;
	}
}
