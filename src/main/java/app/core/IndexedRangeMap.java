/*
 * Holds tagged entries in a sparse array, seeded at index 0 with tag 0 spanning 0 to 0xFFFF.
 * setRange stores tag 2 with two bounds, and setSingle stores tag 1 with one value.
 */
package app.core;

public final class IndexedRangeMap {
	private SparseArray<IndexedEntry> segments = new SparseArray<IndexedEntry>();

	public IndexedRangeMap() {
		segments.add(0, new IndexedEntry(0, 0, 0xFFFF));
	}

	public final void setRange(int index, int startValue, int endValue) {
		segments.add(index, new IndexedEntry(2, startValue, endValue));
	}

	public final void setSingle(int index, int value) {
		segments.add(index, new IndexedEntry(1, value, 0));
	}

	public final SparseArray<IndexedEntry> getSegments() {
		return segments;
	}
}
