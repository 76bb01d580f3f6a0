/*
 * Collects distinct integer keys in a sparse array whose stored values are all 0, skipping null,
 * zero and Integer.MIN_VALUE. get reads the keys back by position, and copy builds a separate
 * instance holding the same keys.
 */
package app.layout2;

import app.core.SparseArray;

final class BasePatternParser {
	private SparseArray<Object> values = new SparseArray<>();

	final void add(Object key) {
		if(key == null) return;
		// Any key that is not an Integer throws ClassCastException here.
		Integer elem = (Integer) key;
		if(elem == Integer.MIN_VALUE)
			return;

		if(elem == 0)
			return;

		if(!values.containsKey(elem))
			values.add(elem, 0);
	}

	final void clear() {
		values.clear();
	}

	final int get(int index) {
		return values.keyAt(index);
	}

	final int size() {
		return values.size();
	}

	public final BasePatternParser copy() {
		BasePatternParser newObj = new BasePatternParser();
		for(int i=0; i<values.size(); i++) {
			newObj.values.add(values.keyAt(i), 0);
		}
		return newObj;
	}
}
