/*
 * Keeps one GroupInfo per GroupNode2, storing a new one on first lookup so later lookups get that
 * same object.
 */
package app.layout2;

import app.core.MapUtils;
import java.util.HashMap;

final class KeyedCache
{
	private HashMap<GroupNode2, GroupInfo> cache;

	final GroupInfo getOrCreate(GroupNode2 parent)
	{
		GroupInfo info = MapUtils.mapGetOrNull(cache, parent);

		if (info == null)
		{
			info = new GroupInfo();
			cache.put(parent, info);
		}

		return info;
	}

	KeyedCache()
	{
		cache = new HashMap<>();
	}
}
