/*
 * Keeps an index given at construction; the scanner argument is not stored.
 */
package app.layout2;

final class IndexHolder {
	private int index;

	IndexHolder(TextScanner opt, int theindex) {
		super();
		index = theindex;
	}

	final int getIndex() {
		return index;
	}
}
