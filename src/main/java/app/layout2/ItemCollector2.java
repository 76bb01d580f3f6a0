/*
 * Collects copies of drawn items into one path, which is added to slot 1's geometry when the
 * collector is built. Every color entry is copied into that path. Records and entries share one
 * counter, so a segment is kept only when exactly one call of either kind came before it.
 */
package app.layout2;

import app.core.LineSegment;
import app.core.Lists;
import app.core.PackedColor;
import app.core.Path2;

final class ItemCollector2 extends MultiSlotCache {

	private Path2 buffer;
	private int count;

	@Override
	final void onRecord(int index, LineSegment segment) {
		// only the second record is kept
		if (this.count == 1)
			Lists.addAndGetIndex(this.buffer.getElements(), segment.copy());
		++this.count;
	}

	@Override
	final void onEntry(int index, PackedColor color, int flags) {
		Lists.addAndGetIndex(this.buffer.getElements(), color.copy());
		++this.count;
	}

	private void init() {
		this.buffer = new Path2();
		Lists.addAndGetIndex(this.getSlot1().getGeometry().getPaths(), this.buffer);
	}

	ItemCollector2() {
		this.init();
	}
}
