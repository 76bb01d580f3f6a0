package app.font.cff;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Relationships keyed by id or by target, in the order they were put. Keys compare exactly when
 * the set is case-sensitive, and ignoring case otherwise, as part names do.
 */
public class RelationshipSet {
	private final boolean caseSensitive;
	private final LinkedHashMap<String, Object> entries = new LinkedHashMap<String, Object>();

	public RelationshipSet(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	private String keyOf(String key) {
		return this.caseSensitive || key == null ? key : key.toLowerCase(Locale.ROOT);
	}

	public int count() {
		return this.entries.size();
	}

	/**
	 * The entry under key, or null.
	 */
	public Object find(String key) {
		return this.entries.get(this.keyOf(key));
	}

	/**
	 * An entry already under key is replaced.
	 */
	public void put(String key, Object value) {
		this.entries.put(this.keyOf(key), value);
	}

	public Collection<Object> values() {
		return this.entries.values();
	}
}
