package app.core;

public final class DoubleComparator {

	/**
	 * -1, 0 or 1 as i is less than, equal to or greater than j. Uses comparisons, so -0.0 and 0.0
	 * are equal; a NaN is equal to everything.
	 */
	public static int compare(double i, double j) {
		if (i < j) {
			return -1;
		}

		if (i > j) {
			return 1;
		}

		return 0;
	}

}
