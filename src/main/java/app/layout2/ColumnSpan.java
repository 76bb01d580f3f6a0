/*
 * computeSpan divides a total by mode, e.g. 100 gives 50 (3, 5), 25 (4, 6), 12 (7), else 0.
 */
package app.layout2;

final class ColumnSpan {
	private int mode;
	private int size;

	ColumnSpan(int mode, int size) {
		this.mode = mode;
		this.size = size;
	}

	final int getSize() {
		return size;
	}

	final int computeSpan(int total) {
		switch (mode) {
		case 3:
		case 5:
			return total / 2;
		case 4:
		case 6:
			return total / 4;
		case 7:
			return total / 8;
		default:
			return 0;
		}
	}
}
