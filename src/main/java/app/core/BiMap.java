/*
 * Keeps a two-way mapping between string keys and values. forward maps each key to its value and
 * reverse maps each value back to a key, and put updates both so lookups work either way. getKey
 * and getValue return the match or the fallback, and throw IllegalStateException when there is no
 * match and the fallback is null.
 */
package app.core;

import java.util.HashMap;

public final class BiMap<TValue>
{

	private OrderedMap<TValue> forward = new OrderedMap<TValue>(true);

	private HashMap<TValue, String> reverse = new HashMap<TValue, String>();

	public BiMap()
	{
	}

	private boolean tryGetKey(TValue value, ArrayAccessor<String> result)
	{
		result.set(value != null ? MapUtils.mapGetOrNull(reverse, value) : null);
		return result.get() != null;
	}

	private boolean tryGetValue(String name, ArrayAccessor<TValue> result)
	{
		// A null name reports no match without consulting forward.
		if (name != null && forward.containsKey(name))
		{
			result.set(forward.get(name));
			return true;
		}
		result.set(null);
		return false;
	}

	public final String getKey(TValue value, String fallback)
	{
		ArrayAccessor<String> vs = new ArrayAccessor<String>(null);
		boolean result = this.tryGetKey(value, vs);
		String strvalue = (String)vs.get();
		if (result)
		{
			return strvalue;
		}
		else if (fallback != null)
		{
			return fallback;
		}
		else
		{
			throw new IllegalStateException("A key for the specified value is missed and the default key value is not provided.");
		}
	}

	public final TValue getValue(String name, TValue fallback)
	{
		ArrayAccessor<TValue> vs = new ArrayAccessor<TValue>(null);
		boolean result = this.tryGetValue(name, vs);
		TValue strvalue = vs.get();
		if (result)
		{
			return strvalue;
		}
		else if (fallback != null)
		{
			return fallback;
		}
		else
		{
			throw new IllegalStateException("A value for the specified key is missed and the default value is not provided.");
		}
	}

	public final void put(String name, TValue value)
	{
		if (name != null && forward.containsKey(name))
		{
			TValue old = forward.get(name);
			// Drop the old value's reverse entry only while it still names this key, ignoring
			// case, since another key may have claimed that value. A missing entry gives null,
			// which never matches.
			if (name.equalsIgnoreCase(reverse.get(old)))
			{
				reverse.remove(old);
			}
		}
		forward.put(name, value);
		MapUtil.add(reverse, value, name);
	}
}
