package app.layout;

import app.font.cff.DrawGroup;
import java.util.ArrayList;

/**
 * One line of a header/footer part (PageWriter): the paint operations (text cells and pictures)
 * placed left to right, the line's width (the sum of their widths; PageWriter subtracts the width
 * of trailing blank cells it removes) and its height (the tallest operation's).
 */
class IdList {
	/** The sum of the operations' widths. */
	float width;
	/** The height of the tallest operation. */
	float height;
	private final ArrayList items = new ArrayList();

	/** Appends op at the end of the line. */
	void add(PaintOperation op) {
		this.items.add(op);
		this.width += op.width;
		if (op.height > this.height) {
			this.height = op.height;
		}
	}

	/** The operations of the line in order (PageWriter removes trailing blank cells from it). */
	ArrayList getItems() {
		return this.items;
	}

	/** Whether the line holds any operation. */
	boolean hasContent() {
		return !this.items.isEmpty();
	}

	/**
	 * Paints the operations into groups[0], the first at origin and each next one after the
	 * previous one's width, all with their top on origin's y. groups[0] is left in place for the
	 * next line to continue from.
	 */
	void layout(DrawGroup[] groups, Point origin) {
		float x = origin.getX();
		float y = origin.getY();
		for (int i = 0; i < this.items.size(); i++) {
			PaintOperation op = (PaintOperation) this.items.get(i);
			op.paint(groups[0], new Point(x, y));
			x += op.width;
		}
	}
}
