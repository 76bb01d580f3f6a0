package app.core;

final class EdgeArray extends ObjectList<SweepEdge> {
	
	/**
	 * initialSize is passed to ObjectList unchanged.
	 */
	EdgeArray(int initialSize) {
		super(initialSize);
	}
}
