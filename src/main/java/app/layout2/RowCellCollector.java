/*
 * Gathers copies of cells into one path, which the constructor adds to the geometry of slot 1.
 * onEntry then fills that path as entries arrive.
 */
package app.layout2;

import app.core.Lists;
import app.core.PackedColor;
import app.core.Path2;

final class RowCellCollector extends MultiSlotCache {

	private int cellIndex;
	private Path2 cellList;

	RowCellCollector() {
		this.initCells();
	}

	private void initCells() {
		this.cellList = new Path2();
		Lists.addAndGetIndex(this.getSlot1().getGeometry().getPaths(), cellList);
	}

	/**
	 * Count 0 keeps only cells with running index below 2 or at least totalCount - 3; for
	 * totalCount 10 that is indices 0, 1, 7, 8 and 9. Count 1 inserts a copy at position size()/2,
	 * and other counts only advance the index.
	 */
	@Override
	final void onEntry(int count, PackedColor cell, int totalCount) {
		switch (count) {
		case 0:
			if (this.cellIndex < 2 || this.cellIndex >= (totalCount - 1 - 2)) {
				Lists.addAndGetIndex(this.cellList.getNodes(), cell.copy());
			}
			break;
		case 1:
			this.cellList.getNodes().add(this.cellList.size() / 2, cell.copy());
			break;
		}

		this.cellIndex++;
	}

}
