/*
 * Holds a mode of 1, 2 or 3, starting at 2, and copies itself through clone.
 */
package app.layout2;

final class ModeHolder implements Cloneable {

	private int mode = 2;

	private Object cloneInternal() {
		try {
			return clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	final int getMode() {
		return mode;
	}

	final void setMode(int value) {
		// Any value outside 1 to 3, such as 0 or 7, falls back to 2.
		if (value != 1 && value != 2 && value != 3)
			mode = 2;
		else
			mode = value;
	}

	final ModeHolder copy() {
		return (ModeHolder) cloneInternal();
	}
}
