/*
 * Holds two strings fixed at construction. copy returns a shallow clone made with Object.clone,
 * which shares the same strings.
 */
package app.layout2;

final class NamePair2 implements Cloneable {

	private String first;
	private String second;

	NamePair2(String first, String second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * The class implements Cloneable, so clone does not throw here. The checked exception is
	 * wrapped only because clone declares it.
	 */
	private Object cloneSelf() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	final String getFirst() {
		return first;
	}

	final String getSecond() {
		return second;
	}

	final NamePair2 copy() {
		return (NamePair2) cloneSelf();
	}
}
