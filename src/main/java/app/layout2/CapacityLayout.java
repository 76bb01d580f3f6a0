package app.layout2;

final class CapacityLayout extends SpringSolver {
	private int capacity;
	
	/**
	 * Instantiates a new capacity layout.
	 *
	 * @param layoutId the layout id
	 * @param minX the min X
	 * @param maxX the max X
	 * @param maxSpringLength the max spring length
	 * @param capacity the capacity
	 */
	public CapacityLayout(long layoutId, int minX, int maxX, float maxSpringLength, int capacity) {
		super(layoutId, minX, maxX, maxSpringLength);
		
		this.capacity = capacity;
	}

	/**
	 * Adds an element, dropping the oldest node once the capacity is reached.
	 *
	 * @param elem the added element 
	 */
	@Override
	public final void process(BitUtil elem) {
		
		// remove the oldest node when at capacity
		if (getEngine().getEdges().size() >= capacity) {
			getEngine().removeOldest();
		}
		
		// insert, retrying once with an engine for the measured distance
		if (getEngine().tryInsert(elem)) {
			return;
		}

		// On a failed insert, the engine is replaced by one built for the measured distance. The
		// retry's result is not checked.
		float length = getEngine().distanceToEdge(elem);
		
		setEngine(getEngine().withScale(length));
		getEngine().tryInsert(elem);
	}
}
