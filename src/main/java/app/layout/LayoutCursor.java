/*
 * Holds a text run with an index and a length; the run starts as the one from a new CellStyle2
 * built for the given workbook, and the setters overwrite each field unchecked.
 */
package app.layout;

class LayoutCursor {
	public LayoutCursor(Workbook2 book) {
		CellStyle2 newStyle = new CellStyle2(book);
		target = newStyle.getTextRun();
	}

	private TextRun target;

	public TextRun getTarget() {
		return target;
	}

	/** The index. */
	private int index = 0;

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Sets the target.
	 *
	 * @param target the target
	 */
	public void setTarget(TextRun target) {
		this.target = target;
	}


	public int getIndex() {
		return index;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/** The length. */
	private int length = 0;

	public int getLength() {
		return length;
	}
}
