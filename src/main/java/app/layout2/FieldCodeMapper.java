/*
 * Maps style identifiers to compact indices: 0 to 9 map to themselves, 65 to 10, 105 to 11 and 107
 * to 12, while mapValue returns 12287 for any other value.
 */
package app.layout2;

import app.core.IntIntHashMap;

final class FieldCodeMapper {
	private static IntIntHashMap mappingTable;

	static {
		mappingTable = new IntIntHashMap();
		mappingTable.add(0, 0);
		mappingTable.add(1, 1);
		mappingTable.add(2, 2);
		mappingTable.add(3, 3);
		mappingTable.add(4, 4);
		mappingTable.add(5, 5);
		mappingTable.add(6, 6);
		mappingTable.add(7, 7);
		mappingTable.add(8, 8);
		mappingTable.add(9, 9);
		mappingTable.add(65, 10);
		mappingTable.add(105, 11);
		mappingTable.add(107, 12);
	}

	static int lookupIndex(String key) {
		return HashUtil.parseStyleId(key);
	}

	/**
	 * Stores the raw value first, then its mapped index; an unmapped value takes the fallback's
	 * style id, and with no fallback it returns false with only the raw value set. Example: 105
	 * stores 11, and 40 with a fallback of id 7 stores 7.
	 */
	static boolean applyFieldFormat(ElementNode target, int levelValue, ElementNode fallback,
			boolean flag) {
		target.setStyleIdentifier(levelValue, flag);
		int mapped = mapValue(levelValue);
		if (mapped == 12287) {
			if (fallback == null) {
				return false;
			}

			mapped = fallback.getStyleId();
		}

		target.setStyleIdValue(mapped, flag);
		return true;
	}

	static boolean isListType(ElementNode node) {
		return node.getStyleIdentifier() == 65 || node.getStyleIdentifier() == 105;
	}

	static boolean isValidLevel(int level) {
		return level > 0 && level <= 9;
	}

	static boolean isMapped(int styleId) {
		return mappingTable.containsValue(styleId);
	}

	static int mapValue(int styleId) {
		int mapped = mappingTable.get(styleId);
		return IntIntHashMap.isMissing(mapped) ? 12287 : mapped;
	}
}
