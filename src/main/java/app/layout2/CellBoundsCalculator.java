package app.layout2;

/**
 * Vertical counterpart of {@link EdgePair#computeBounds}: measures the top and bottom edges of
 * the cells of a table row for vertical alignment. Each edge is a {@link Span2} whose size is half
 * the row's border on that side and whose offset is the cell margin there; an {@link EdgePair}
 * holds the top edge as outer span and the bottom edge as inner span.
 */
final class CellBoundsCalculator {

	/** Border slots of the row style: 3 is the top, 0 the bottom border. */
	private static final int TOP = 3;
	private static final int BOTTOM = 0;

	private final EdgePair firstBounds;
	private final EdgePair bounds;
	private final Span2 range;
	private final boolean validDepth;

	CellBoundsCalculator(LayoutBox box) {
		StyleSlots borders = box.getStyle().getBorders();
		int top = borders.getSlot(TOP).getRawValue() / 2;
		int bottom = borders.getSlot(BOTTOM).getRawValue() / 2;
		LayoutNode5 first = (LayoutNode5) box.getFirst();
		LayoutNode5 last = box.getLastNode();
		this.firstBounds = measure(first, top, bottom);
		this.bounds = measure(last, top, bottom);
		// The row's own bottom edge: its border half and the larger bottom margin of its end cells.
		int margin = Math.max(this.firstBounds.getInner().getOffset(), this.bounds.getInner().getOffset());
		this.range = new Span2(bottom, margin);
		this.validDepth = box.hasBorders();
	}

	private static EdgePair measure(LayoutNode5 cell, int top, int bottom) {
		EdgePair pair = new EdgePair();
		if (cell == null) {
			pair.setOuter(new Span2(top, 0));
			pair.setInner(new Span2(bottom, 0));
			return pair;
		}
		TextProperties2 props = cell.getProps();
		pair.setOuter(new Span2(top, props.getTopMargin()));
		pair.setInner(new Span2(bottom, props.getBottomMargin()));
		return pair;
	}

	/** Top (outer) and bottom (inner) edges of the row's first cell. */
	final EdgePair getFirstBounds() {
		return this.firstBounds;
	}

	/** Top (outer) and bottom (inner) edges of the row's last cell. */
	final EdgePair getBounds() {
		return this.bounds;
	}

	/** The row's bottom edge. */
	final Span2 getRange() {
		return this.range;
	}

	/** True when the row has border lines, so its edges have a measured depth. */
	final boolean hasValidDepth() {
		return this.validDepth;
	}
}
