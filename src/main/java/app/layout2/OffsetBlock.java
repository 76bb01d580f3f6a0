/*
 * Lays glyph-like items right to left while keeping the block's bounds centered horizontally on
 * zero. applyPoint places each item at the current width value, lowers that value by the item's
 * advance, and re-centers. mapPoint computes the same bounds without changing anything.
 */
package app.layout2;

import app.core.PackedPoint;
import app.core.Rectangle;

final class OffsetBlock extends MoveableShape {
	public OffsetBlock(long p) {
		super(p);
	}

	@Override
	public final void applyPoint(BitUtil t) {
		// Example: left 0, right 10, width value 10 and an extended item 4 wide keep x at 0 and y
		// at 10. The centre is 5, so the block shifts by -5 and the bounds become -5 to 5.
		float t1 = Math.max(getBounds().getHeight(), t.getHeight());
		float x = getBounds().getLeft();
		float y = getBounds().getRight();
		if (t.isExtended()) {
			x = Math.min(x, getWidthValue() - t.getWidth());
			y = Math.max(y, getWidthValue());
		}
		float dx = y - x;
		float dy = (x + y) / 2.0f;
		t.setPoint(PackedPoint.pack(getWidthValue() - t.getWidth(), getBounds().getTop()));
		getPoints().add(t);
		setWidthValue(getWidthValue() - t.getAdvance());
		shiftBy(-dy);
		setPosition(new Rectangle(-(dx / 2.0f), getBounds().getTop(), dx, t1));
	}

	@Override
	public final Rectangle mapPoint(BitUtil t) {
		float t1 = Math.max(getBounds().getHeight(), t.getHeight());
		float x = getBounds().getLeft();
		float y = getBounds().getRight();
		if (t.isExtended()) {
			x = Math.min(x, getWidthValue() - t.getWidth());
			y = Math.max(y, getWidthValue());
		}
		float dx = y - x;
		return new Rectangle(-(dx / 2.0f), getBounds().getTop(), dx, t1);
	}

	@Override
	public final MoveableShape scaled(boolean forward, float value) {
		// The forward argument is ignored; the new layout starts at the top plus value.
		return new SlideRangeLayout(PackedPoint.pack(0.0f, getBounds().getTop() + value));
	}
}
