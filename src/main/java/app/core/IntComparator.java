/*
 * Three-way int comparison that returns -1, 0 or 1 and never subtracts, so extreme values cannot
 * overflow.
 */
package app.core;

public final class IntComparator {

	public static int compare(int i, int j) {
		if (i < j) {
			return -1;
		}

		if (i > j) {
			return 1;
		}

		return 0;
	}

}
