package app.layout;

/**
 * The display flags of a legend/list item (LabeledItem, ChartSource.getFormat()): copied once
 * from the view options the item is made with (printable, hidden, locked, selected, scale,
 * visible, protected, right-to-left), or from another item's flags when TextLayout splits an item
 * into one item per line. LabeledItem.getName upper-cases the name when protected or visible is
 * set. All flags start false and the scale at 0.
 */
class LabelFormat {
	private boolean printable;
	private boolean hidden;
	private boolean locked;
	private boolean selected;
	private double scale;
	private boolean visible;
	private boolean isProtected;
	private boolean rightToLeft;

	/** Takes every flag of other. */
	void copyFrom(LabelFormat other) {
		this.printable = other.printable;
		this.hidden = other.hidden;
		this.locked = other.locked;
		this.selected = other.selected;
		this.scale = other.scale;
		this.visible = other.visible;
		this.isProtected = other.isProtected;
		this.rightToLeft = other.rightToLeft;
	}

	boolean isPrintable() {
		return this.printable;
	}

	void setPrintable(boolean value) {
		this.printable = value;
	}

	boolean isHidden() {
		return this.hidden;
	}

	void setHidden(boolean value) {
		this.hidden = value;
	}

	boolean isLocked() {
		return this.locked;
	}

	void setLocked(boolean value) {
		this.locked = value;
	}

	boolean isSelected() {
		return this.selected;
	}

	void setSelected(boolean value) {
		this.selected = value;
	}

	double getScale() {
		return this.scale;
	}

	void setScale(double value) {
		this.scale = value;
	}

	boolean isVisible() {
		return this.visible;
	}

	void setVisible(boolean value) {
		this.visible = value;
	}

	boolean isProtected() {
		return this.isProtected;
	}

	void setProtected(boolean value) {
		this.isProtected = value;
	}

	boolean isRightToLeft() {
		return this.rightToLeft;
	}

	void setRightToLeft(boolean value) {
		this.rightToLeft = value;
	}
}
