/*
 * Wraps an int as a key whose equality, hash and text all come from that one value.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.ObjectUtils;

class IntKey extends PictureBase {
	private int value;

	IntKey(int value) {
		this.value = value;
	}

	private boolean sameValue(IntKey other) {
		return this.value == other.value;
	}

	@Override
	public boolean equals(Object value) {
		if (ObjectUtils.isSameObject(null, value))
			return false;

		if (ObjectUtils.isSameObject(this, value))
			return true;

		// This is an exact class check, so an instance of a subclass never equals a plain IntKey
		// here.
		if (value.getClass() != IntKey.class)
			return false;

		return sameValue((IntKey)value);
	}

	@Override
	public int hashCode() {
		// The value itself is the hash, so keys that are equal always hash the same.
		return value;
	}

	@Override
	public String toString() {
		return NumberFormatHelper.intToString(value);
	}
}
