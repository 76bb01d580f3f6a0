/*
 * All NULL values are equal to each other and share the hash code -1.
 */
package app.core;

/**
 * A NULL object.
 */
public abstract class NullValue extends Asn1Primitive {
	NullValue() {
	}

	@Override
	public int hashCode() {
		return -1;
	}

	@Override
	final boolean asn1Equals(Asn1Primitive o) {
		if (!(o instanceof NullValue)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "NULL";
	}

}
