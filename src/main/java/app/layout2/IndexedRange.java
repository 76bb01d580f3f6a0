/*
 * Pairs a PropertyElement with an index and caches the count RangeCounter gives for it at
 * construction.
 */
package app.layout2;

final class IndexedRange
{
	private int index;
	private int size;
	private PropertyElement range;

	/**
	 * Leaves range null and index and size zero.
	 */
	public IndexedRange()
	{
	}

	IndexedRange(PropertyElement range, int index) {
		this.range = range;
		this.index = index;
		this.size = RangeCounter.count(range);
	}

	final int getIndex() {
		return this.index;
	}

	final PropertyElement getRange() {
		return this.range;
	}

	final int getSize()
	{
		return this.size;
	}

}
