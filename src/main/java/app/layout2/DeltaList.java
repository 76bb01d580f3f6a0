package app.layout2;

import app.core.IntList;

/**
 * The table grid as it was before a tracked change (w:tblGridChange, table property 5107): the
 * grid column widths in twips.
 */
final class DeltaList {
	final IntList deltas;

	DeltaList(IntList deltas) {
		this.deltas = deltas;
	}

	/** A copy with its own list, so edits to one grid leave the other unchanged. */
	DeltaList copy() {
		IntList widths = new IntList(deltas.size());
		widths.addAll(deltas);
		return new DeltaList(widths);
	}
}
