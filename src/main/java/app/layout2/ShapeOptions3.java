/*
 * Holds left and right option sets with their enabled flags, plus a scale and a visibility flag,
 * and can produce an independent copy. Each option set is created on its first get. deepCopy
 * replaces the clone's shared references with copies of the options and items.
 */
package app.layout2;

final class ShapeOptions3 extends ListHolder implements Cloneable {
	private FormatState2 leftOptions;
	private boolean leftEnabled;
	private FormatState2 rightOptions;
	private boolean rightEnabled;
	private int scale = 150;
	private boolean visible = false;

	private Object cloneSelf() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	final int getScale() {
		return scale;
	}

	final void setScale(int value) {
		// Values outside 0 to 500 are ignored, and the previous scale (150 by default) stays.
		if (value >= 0 && value <= 500) {
			scale = value;
		}
	}

	final void setRightEnabled(boolean value) {
		rightEnabled = value;
	}

	final void setLeftEnabled(boolean value) {
		leftEnabled = value;
	}

	final FormatState2 getRightOptions() {
		if (rightOptions == null) {
			rightOptions = new FormatState2();
		}
		return rightOptions;
	}

	final FormatState2 getLeftOptions() {
		if (leftOptions == null) {
			leftOptions = new FormatState2();
		}
		return leftOptions;
	}

	final ShapeOptions3 deepCopy() {
		ShapeOptions3 clone = (ShapeOptions3) cloneSelf();
		if (leftOptions != null) {
			clone.leftOptions = leftOptions.copy();
		}
		if (rightOptions != null) {
			clone.rightOptions = rightOptions.copy();
		}
		clone.setItems(copyOfItems());
		return clone;
	}

	final boolean isRightEnabled() {
		return rightEnabled;
	}

	final boolean isLeftEnabled() {
		return leftEnabled;
	}

	final void show() {
		visible = true;
	}

	final boolean isEmpty() {
		// Looks only at the enabled flags, so options created by a getter do not make it
		// non-empty.
		return !leftEnabled && !rightEnabled;
	}

	final boolean isVisible() {
		return visible;
	}
}
