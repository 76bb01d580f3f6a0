package app.layout2;

/**
 * Measures the start and end sides of the cells of a table row (the horizontal pendant of
 * {@link CellBoundsCalculator}, used by {@link LayoutSpan}). Each side is an {@link Edge} whose
 * extent is half the row's border on that side and whose offset is the cell margin there.
 */
final class CellSideMetrics {

	/** Border slots of the row style: 1 is the start, 2 the end border. */
	private static final int START = 1;
	private static final int END = 2;

	/** One side of a cell: a margin (offset) and a border half (extent). */
	static final class Edge {
		private final int offset;
		private final int extent;

		Edge(int offset, int extent) {
			this.offset = offset;
			this.extent = extent;
		}

		final int getOffset() {
			return this.offset;
		}

		final int getExtent() {
			return this.extent;
		}

		/** Where the side ends: the margin plus the border half. */
		final int getPosition() {
			return this.offset + this.extent;
		}
	}

	/** The start and end sides of one cell. */
	static final class Sides {
		private final Edge start;
		private final Edge end;

		Sides(Edge start, Edge end) {
			this.start = start;
			this.end = end;
		}

		final Edge getStart() {
			return this.start;
		}

		final Edge getEnd() {
			return this.end;
		}
	}

	private final Sides firstBounds;
	private final Sides bounds;
	private final Edge range;
	private final boolean validDepth;

	CellSideMetrics(LayoutBox box) {
		StyleSlots borders = box.getStyle().getBorders();
		int start = borders.getSlot(START).getRawValue() / 2;
		int end = borders.getSlot(END).getRawValue() / 2;
		this.firstBounds = measure((LayoutNode5) box.getFirst(), start, end);
		this.bounds = measure(box.getLastNode(), start, end);
		// The row's own start side: its border half and the row padding before the cells.
		this.range = new Edge(box.getStartPadding(), start);
		this.validDepth = box.hasBorders();
	}

	private static Sides measure(LayoutNode5 cell, int start, int end) {
		if (cell == null) {
			return new Sides(new Edge(0, start), new Edge(0, end));
		}
		TextProperties2 props = cell.getProps();
		return new Sides(new Edge(props.getLeftMargin(), start), new Edge(props.getRightMargin(), end));
	}

	/** Start and end sides of the row's first cell. */
	final Sides getFirstBounds() {
		return this.firstBounds;
	}

	/** Start and end sides of the row's last cell. */
	final Sides getBounds() {
		return this.bounds;
	}

	/** The row's own start side. */
	final Edge getRange() {
		return this.range;
	}

	/** True when the row has border lines, so its sides have a measured depth. */
	final boolean hasValidDepth() {
		return this.validDepth;
	}
}
