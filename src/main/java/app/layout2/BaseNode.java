package app.layout2;

/**
 * Abstract base layout node.
 */
abstract class BaseNode {

	/**
	 * Measures the layout node.
	 */
	abstract int measure();

	/**
	 * All four flags default to false; subclasses override the ones that apply.
	 */
	boolean isLeaf() {
		return false;
	}

	boolean isBlank() {
		return false;
	}

	boolean isWide() {
		return false;
	}

	boolean isTall() {
		return false;
	}

}
