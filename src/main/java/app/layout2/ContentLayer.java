/*
 * Keeps integer-keyed text segments as RegionRecord children numbered from 1 in insertion order.
 * get returns the range of the first record whose key matches, or null, and writeBody sets the
 * instance value to the child count.
 */
package app.layout2;

class ContentLayer extends ContainerNode3 implements IndexedStore4 {
	ContentLayer() {
		super(61445);
	}

	@Override
	final public void put(int key, TextSegment range) {
		int regionNumber = getChildCount() + 1;
		RegionRecord region = new RegionRecord(regionNumber, key, range);
		getChildren().add(region);
	}

	@Override
	final public TextSegment get(int key) {
		Action node;
		for (int i = 0; i < getChildCount(); i++) {
			node = getChild(i);
			if (node instanceof RegionRecord) {
				RegionRecord region = (RegionRecord)node;
				if (region.second == key) {
					return region.toRange();
				}
			}
		}

		return null;
	}

	@Override
	protected final void writeBody(SpanWriter context) {
		super.writeBody(context);
		getParams().setInstance(getChildren().getCount());
	}
}
