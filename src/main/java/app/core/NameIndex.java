/*
 * Assigns each distinct object a name from the shared generator for this index's groupId and
 * remembers it in both directions. Asking again for an equal object returns the same name. Lookups
 * rely on T's equals and hashCode. Iteration walks the name-to-object entries.
 */
package app.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class NameIndex<T>
		implements Iterable<Map.Entry<String, T>> {
	private SortedArrayMap<String, T> nameMap;
	private HashMap<T, String> reverseMap;
	private int groupId;
	private NameGenerator generator;

	NameIndex(final NameGenerator generator, final int groupId) {
		nameMap = new SortedArrayMap<String, T>();
		reverseMap = new HashMap<T, String>();
		this.groupId = groupId;
		this.generator = generator;
	}

	public final int getCount() {
		return nameMap.getCount();
	}

	@Override
	public final Iterator<Map.Entry<String, T>> iterator() {
		return nameMap.iterator();
	}

	final String nameFor(final T object) {
		final String name = MapUtils.mapGetOrNull(reverseMap, object);
		if (name != null)
			return name;
		final String newName = generator.nextName(groupId);
		reverseMap.put(object, newName);
		nameMap.put(newName, object);
		return newName;
	}
}
