/*
 * Reuses ColumnSet2 objects, grouped by the root key of an ElementWriter. A stored set is returned
 * when the writer matches all of its properties; otherwise a new set is built and registered.
 * getFor then writes the writer's properties into the set it returns. Entries stay until clear is
 * called.
 */
package app.layout2;

import app.core.Lists;
import app.core.MapUtil;
import app.core.ArrayAccessor;
import java.util.ArrayList;
import java.util.HashMap;

final class ObjectCache
{
	private Document owner;
	private HashMap<Integer, ArrayList<ColumnSet2>> cache;

	ObjectCache(Document doc)
	{
		owner = doc;
		cache = new HashMap<Integer, ArrayList<ColumnSet2>>();
	}

	private ColumnSet2 findOrCreate(int id, ElementWriter property)
	{
		// applyIfPresent fills pp and reports whether the key was present. When it is absent, a
		// new list is registered, so the search below and the final add use the same list.
		ArrayAccessor<ArrayList<ColumnSet2>> pp = new ArrayAccessor<ArrayList<ColumnSet2>>(null);
		boolean n = !MapUtil.applyIfPresent(cache, property.getRoot().getKey(), pp);
		ArrayList<ColumnSet2> collection = pp.get();
		if (n)
		{
			collection = new ArrayList<ColumnSet2>();
			MapUtil.add(cache, property.getRoot().getKey(), collection);
		}
		// The search runs newest first and skips sets whose index is greater than the writer
		// root's index, so a match can only be a set at or before that position.
		for (int i = collection.size() - 1; i >= 0; i--)
		{
			ColumnSet2 pi = collection.get(i);
			if (property.getRoot().getIndex() < pi.getIndex())
			{
				continue;
			}
			if (property.matchesAll(pi))
			{
				return pi;
			}
		}
		// The new set is built from the element that the document's node map finds for id, tagged
		// with the root's index, and appended so later calls can find it.
		Element root = owner.getNodeMap().findListByIndex(id);
		ColumnSet2 key = new ColumnSet2(root, property.getRoot().getIndex());
		Lists.addAndGetIndex(collection, key);
		return key;
	}

	final ColumnSet2 getFor(int id, ElementWriter property)
	{
		ColumnSet2 sp = findOrCreate(id, property);
		// The writer's properties are written into the set even when it was reused.
		property.writeTo(sp);
		return sp;
	}

	final void clear()
	{
		cache.clear();
	}
}
