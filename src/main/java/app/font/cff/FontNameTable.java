/*
 * Stores strings in four maps chosen by an ID of 1, 2, 4 or 6, each keyed by an int code; other
 * IDs are ignored by putName and give null from the getters. Lookups prefer code 1033 and
 * otherwise fall back to whichever value the HashMap iterates first, so the fallback can change as
 * entries are added.
 */
package app.font.cff;

import java.util.HashMap;
import java.util.Iterator;

public class FontNameTable {
	private final HashMap names;
	private final HashMap families;
	private final HashMap styles;
	private final HashMap weights;

	public FontNameTable() {
		this.names = new HashMap();
		this.families = new HashMap();
		this.styles = new HashMap();
		this.weights = new HashMap();
	}

	private HashMap mapFor(int n) {
		switch (n) {
		case 1:
			return names;
		case 2:
			return families;
		case 4:
			return styles;
		case 6:
			return weights;
		default:
			return null;
		}
	}

	private static Object firstValue(HashMap HashMap) {
		Iterator iterator = HashMap.values().iterator();

		if (iterator.hasNext()) {
			return iterator.next();
		}

		return null;
	}

	public String getName(int n) {
		HashMap HashMap = mapFor(n);

		if (HashMap == null) {
			return null;
		}

		if (HashMap.size() <= 0) {
			return null;
		}

		String cer = (String) HashMap.get(1033);
		if (cer == null) {
			cer = (String) firstValue(HashMap);
		}

		return cer;
	}

	public void putName(int n, int c, String cer) {
		// Strings that MathUtil.isValid rejects are dropped before any map is touched.
		if (!MathUtil.isValid(cer)) {
			return;
		}

		HashMap HashMap = mapFor(n);

		if (HashMap != null) {
			HashMap.put(c, cer);
		}
	}

	/**
	 * Pairs each ID 4 string with the ID 1 string for the same code, else the one for 1033, else
	 * any ID 1 string; null when either map is empty.
	 */
	public NameRecord[] getFontDescriptors() {
		HashMap HashMap = mapFor(4);
		HashMap names = mapFor(1);

		if (HashMap.size() != 0 && names.size() != 0) {
			NameRecord[] array = new NameRecord[HashMap.size()];
			int n = 0;

			for (Object key : HashMap.keySet()) {
				String paramName = (String) names.get(key);

				if (paramName == null) {
					paramName = (String) names.get(1033);
				}

				if (paramName == null) {
					paramName = (String) firstValue(names);
				}

				array[n++] = new NameRecord(paramName, (String) HashMap.get(key));
			}

			return array;
		}

		return null;
	}

	/**
	 * Values come out in HashMap iteration order: an empty array for a known but empty ID, null
	 * for an unknown one.
	 */
	public String[] getAllNames(int n) {
		HashMap HashMap = mapFor(n);

		if (HashMap == null) {
			return null;
		}

		String[] array = new String[HashMap.size()];
		int n2 = 0;
		Iterator iterator = HashMap.values().iterator();

		while (iterator.hasNext()) {
			array[n2++] = (String) iterator.next();
		}

		return array;
	}
}
