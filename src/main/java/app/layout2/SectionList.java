package app.layout2;

import app.core.Lists;
import java.util.ArrayList;

final class SectionList implements IndexMapper {

	private ArrayList<BlipRecord> items = new ArrayList<BlipRecord>();

	/**
	 * Indexes are 1-based, matching the value add returns. An index above the count returns the
	 * last item. An index below 1 is out of range.
	 */
	@Override
	public final BlipRecord get(int index) {
		if (this.items.size() == 0) {
			return null;
		}
		int i = index > items.size() ? items.size() : index;
		return items.get(i - 1);
	}

	final void renderItems(SpanWriter writer, int order) {
		// Each image goes to the stream after the records; its delay offset (fileSize) is kept
		// relative to order, the position where the records start.
		for (BlipRecord section : items) {
			section.writeSize(writer);
			section.fileSize -= order;
		}
	}

	@Override
	public final int add(BlipRecord entry) {
		Lists.addAndGetIndex(items, entry);
		return items.size();
	}

}
