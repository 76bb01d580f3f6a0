/*
 * Stores attributes by integer key in an indexed collection, and chains each new map to a shared
 * defaults map through a Snapshot entry added at construction. Reads and writes go straight to
 * that collection. copy builds a separate map whose format state (key 2) and child list (key 3)
 * are copied instead of shared.
 */
package app.layout2;

import app.core.ChildList;
import app.core.IntList;

final class AttributeMap2 implements Cloneable
{
	/**
	 * This field is assigned before the static block runs, so the defaults instance's own
	 * constructor wraps null in its Snapshot. That is why Snapshot checks map for null.
	 */
	private static AttributeMap2 DEFAULTS = new AttributeMap2();

	private IndexedCollection entries = new AttributeMap3();

	static
	{
		DEFAULTS.set(0, 0);
		DEFAULTS.set(1, 7);
		DEFAULTS.set(2, new FormatState2());
		DEFAULTS.set(3, null);
	}

	private static final class Snapshot implements Chainable, Cloneable
	{
		private AttributeMap2 map;

		Snapshot(AttributeMap2 map)
		{
			this.map = map;
		}

		private Object cloneSelf()
		{
			try
			{
				return clone();
			}
			catch (CloneNotSupportedException ex)
			{
				throw new IllegalStateException(ex);
			}
		}

		@Override
		public final Chainable getParent()
		{
			// Each call returns a fresh snapshot holding a copy of the wrapped map, or holding
			// null when this snapshot wraps null.
			Snapshot snapshot = (Snapshot) cloneSelf();

			if (map != null)
			{
				snapshot.map = map.copy();
			}

			return snapshot;
		}

		@Override
		public final IndexedCollection getResult()
		{
			if (map != null)
			{
				return map.entries;
			}

			return null;
		}
	}

	AttributeMap2()
	{
		attachParent(DEFAULTS);
	}

	private Object cloneInternal()
	{
		try
		{
			return clone();
		}
		catch (CloneNotSupportedException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	final int size()
	{
		return entries.getCount();
	}

	final boolean checkWidth()
	{
		IntList keys = new IntList();
		final FormatState2 format = (FormatState2) get(2);

		// The key array holds 15 only when there is no usable format state; otherwise an empty
		// array is matched.
		if (format == null || format.isEmpty())
		{
			keys.add(15);
		}

		return entries.matchKeys(keys.toArray(), null);
	}

	final void set(int index, Object value)
	{
		entries.setAt(index, value);
	}

	final boolean containsKey(int index)
	{
		return entries.hasIndex(index);
	}

	final Object get(int index)
	{
		return entries.getAt(index);
	}

	final Object getIndexed(int index)
	{
		return entries.removeAt(index);
	}

	final void attachParent(AttributeMap2 snapshot)
	{
		entries.addItem(new Snapshot(snapshot));
	}

	final AttributeMap2 copy()
	{
		AttributeMap2 copy = (AttributeMap2) cloneInternal();
		// Object.clone copies fields shallowly, so entries is replaced before the sets below.
		// Without this, those sets would write into this map's collection.
		copy.entries = entries.reverse();

		final FormatState2 format = (FormatState2) get(2);

		if (format != null)
		{
			copy.set(2, format.copy());
		}

		final ChildList list = (ChildList) get(3);

		if (list != null)
		{
			copy.set(3, ListHolder.copyItems(list));
		}

		return copy;
	}

	final void removeSecond()
	{
		entries.remove(1);
	}
}
