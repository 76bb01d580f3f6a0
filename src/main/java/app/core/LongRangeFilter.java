package app.core;

/**
 * Base filter whose checks accept every pair of values and ranges unless overridden.
 */
public abstract class LongRangeFilter {

	public boolean acceptsPair(long firstValue, long secondValue) {
		return true;
	}

	public boolean acceptsRange(long start1, long size1, long start2, long size2) {
		return true;
	}
}
