/*
 * Static helpers that compare strings with the shared collator and test a char for the UTF-16
 * surrogate category.
 */
package app.core;

public final class CollationUtil {

	public static int compareStrings(String a, String b) {
		return Collation.getCollator().compare(a, b);
	}

	public static boolean isSurrogate(char c) {
		return Character.getType(c) == Character.SURROGATE;
	}
}
