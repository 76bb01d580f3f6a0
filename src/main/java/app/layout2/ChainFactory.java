package app.layout2;

/**
 * Creates iterators over a copied set of page ranges.
 */
final class ChainFactory extends ValueSource {

	/**
	 * Mode passed to each iterator.
	 */
	private int kind = 0;

	/**
	 * Copied page ranges.
	 */
	private PageRange2[] items;


	ChainFactory(int kind, PageRange2... ranges) {
		this.kind = kind;
		// The array is copied so later writes to the caller's array do not reach iterators;
		// elements themselves are shared.
		this.items = copyItems(ranges);
	}

	/**
	 * Copies the given array.
	 */
	private static PageRange2[] copyItems(PageRange2[] ranges) {
		PageRange2[] copy = new PageRange2[ranges.length];
		for (int i = 0; i < ranges.length; i++)
			copy[i] = ranges[i];
		return copy;
	}

	/**
	 * Creates an iterator starting at the given index.
	 */
	@Override
	public final IterableBase openIterator(int index) {
		// Every iterator shares the same copied array.
		return new ParityIterator(this.kind, this.items, index);
	}

}
