/*
 * Base for text matchers that rank a value and can duplicate themselves.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;

abstract class TextMatcher2 {

	/**
	 * Two empty or null strings never count as equal here, unlike with a plain null-safe
	 * comparison.
	 */
	protected static boolean equalsNonBlank(String left, String right) {
		if (!StringUtils2.isNotEmpty(left))
			return false;
		if (!StringUtils2.isNotEmpty(right))
			return false;
		return StringUtils3.equalsNullSafe(left, right);
	}

	public abstract int rank(String value);

	abstract TextMatcher2 duplicate();
}
