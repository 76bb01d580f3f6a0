/*
 * Sorts a list in place with the shared Collation collator, through an anonymous raw Comparator
 * that casts each element to String.
 */
package app.core;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

final class StringSorter {

	public static void sortStrings(ArrayList<String> list) {
		Collator collator = Collation.getCollator();

		Collections.sort(list, new Comparator() {
			private int _compareStrings(String a, String b) {
				return collator.compare(a, b);
			}

			@Override
			public final int compare(Object a, Object b) {
				return _compareStrings((String)a, (String)b);
			}
		});
	}
}
