/*
 * Holds two ints that are set in the constructor and only read back through the getters.
 */
package app.layout2;

/**
 * Stores two integer values.
 */
final class IntPair3 {

	private int first;
	private int second;

	IntPair3(final int first, final int second) {
		this.first = first;
		this.second = second;
	}

	final int getFirst() {
		return this.first;
	}

	final int getSecond() {
		return this.second;
	}

}
