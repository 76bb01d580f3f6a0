/*
 * Holds a border width and optional left and right line nodes. Only the private constructor sets
 * defaulted, and the shared DEFAULT instance uses it, so DEFAULT has width 1, null lines and
 * isDefaulted true.
 */
package app.layout2;

final class BorderSpec2 {
	static BorderSpec2 DEFAULT = new BorderSpec2();
	private boolean defaulted;

	private Node2 leftLine;
	private Node2 rightLine;
	private int width;

	private BorderSpec2() {
		this(1);
		defaulted= true;
	}

	BorderSpec2(int width) {
		this(width, null, null);
	}

	BorderSpec2(int width, Node2 left, Node2 right) {
		this.width = width;
		leftLine = left;
		rightLine = right;
	}

	final Node2 getLeft() {
		return leftLine;
	}

	final Node2 getRight() {
		return rightLine;
	}

	final int getWidth() {
		return width;
	}

	final boolean isDefaulted() {
		return defaulted;
	}
}
