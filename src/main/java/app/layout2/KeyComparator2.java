/*
 * Orders IndexedRange arguments by comparing their sizes with IntComparator; an argument of any
 * other type fails the cast.
 */
package app.layout2;

import app.core.IntComparator;
import java.util.Comparator;

final class KeyComparator2 implements Comparator {

	private static int compareKeys(IndexedRange left, IndexedRange right) {
		return IntComparator.compare(left.getSize(), right.getSize());
	}

	@Override
	public final int compare(Object leftKey, Object rightKey) {
		return compareKeys((IndexedRange) leftKey,
				(IndexedRange) rightKey);
	}
}
