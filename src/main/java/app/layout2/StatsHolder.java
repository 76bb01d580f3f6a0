package app.layout2;

/**
 * Holds a {@link TransformStack} of statistics, a time value and the
 * owning {@link ElementContext4}.
 */
final class StatsHolder {

	StatsHolder(ElementContext4 owner) {
		super();
		this.owner = owner;
		// Created once and never replaced, so getStats returns the same instance the minimum,
		// maximum and average read from.
		this.stats = new TransformStack();
	}
	
	final void setTime(long time) {
		this.time = time;
	}
	
	/**
	 * Each getter reads the summary again at call time.
	 */
	final double getMinimum() { return stats.getSummary().getMinimum(); }
	
	final double getMaximum() { return stats.getSummary().getMaximum(); }
	
	final double getAverage() { return stats.getSummary().getAverage(); }

	/**
	 * Gets the actual {@link TransformStack}, from which 
	 * {@link #getMinimum()} etc. properties are retrieved.
	 * @return the {@link TransformStack}
	 */
	final TransformStack getStats() { return this.stats; }

	final long getTime() { return this.time; }

	/**
	 * Gets the {@link ElementContext4} that owns this statistics.
	 * @return the owner
	 */
	final ElementContext4 getOwner() { return this.owner; } 

	private TransformStack stats;
	/**
	 * Stays 0 until setTime is called.
	 */
	private long time=0L;
	private ElementContext4 owner;
}
