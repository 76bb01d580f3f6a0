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
		this.customDraw = other.customDraw;
		this.superscript = other.superscript;
		this.subscript = other.subscript;
		this.compact = other.compact;
		this.shiftPercent = other.shiftPercent;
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

	/** The name is written in capitals (LabeledItem.getName): the protected flag. */
	boolean isAllCaps() {
		return this.isProtected;
	}

	/** Small capitals, written as plain capitals: the visible flag. */
	boolean isSmallCaps() {
		return this.visible;
	}

	/*
	 * The run flags TextLayout draws a word with (no reader of the view options sets them yet, so
	 * they stay off): drawn by the measurer as it stands, superscript / subscript / compact size,
	 * and the baseline shift in percent of the line height.
	 */
	private boolean customDraw;
	private boolean superscript;
	private boolean subscript;
	private boolean compact;
	private double shiftPercent;

	boolean isCustomDraw() {
		return this.customDraw;
	}

	boolean isSuperscript() {
		return this.superscript;
	}

	boolean isSubscript() {
		return this.subscript;
	}

	boolean isCompact() {
		return this.compact;
	}

	double getShiftPercent() {
		return this.shiftPercent;
	}
}
