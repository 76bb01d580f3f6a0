/*
 * Holds three optional Profile references, each exposed by name with "" when absent, plus a map of
 * NamePair2 entries. copy() yields an independent duplicate of all of them.
 */
package app.layout2;

import app.core.MapUtil;
import java.util.HashMap;
import java.util.Map;

public class PropertyStore implements Cloneable {

	Profile primaryText;

	Profile secondaryText;

	Profile tertiaryText;

	private boolean dirty;

	private HashMap<String, NamePair2> entries = new HashMap<>();

	PropertyStore() {
	}

	public String getPrimaryText() {
		if (primaryText != null) {
			return primaryText.getName();
		}
		return "";
	}

	public String getSecondaryText() {
		if (secondaryText != null) {
			return secondaryText.getName();
		}
		return "";
	}

	public String getTertiaryText() {
		if (tertiaryText != null) {
			return tertiaryText.getName();
		}
		return "";
	}

	protected Object cloneObject() {
		// Turns the checked CloneNotSupportedException into an unchecked IllegalStateException.
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	final Map<String, NamePair2> getEntries() {
		return entries;
	}

	final PropertyStore copy() {
		// clone() alone would share the profiles and the map with this store. So each non-null
		// profile and every entry value is replaced by its copy, and null profiles stay null.
		PropertyStore copy = (PropertyStore) cloneObject();
		if (primaryText != null) {
			copy.primaryText = primaryText.copy();
		}
		if (secondaryText != null) {
			copy.secondaryText = secondaryText.copy();
		}
		if (tertiaryText != null) {
			copy.tertiaryText = tertiaryText.copy();
		}
		copy.entries = new HashMap<>();
		for (Map.Entry<String, NamePair2> entry : entries.entrySet()) {
			MapUtil.add(copy.entries, entry.getKey(), entry.getValue().copy());
		}
		return copy;
	}

	final boolean isDirty() {
		return dirty;
	}
}
