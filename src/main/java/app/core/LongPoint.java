/*
 * Mutable pair of long coordinates with value equality and a matching hash code.
 */
package app.core;

public final class LongPoint {
	public long x;
	public long y;

	public LongPoint() {
	}

	public LongPoint(double x, double y) {
		// The casts truncate toward zero, so -2.7 becomes -2; NaN becomes 0, and out-of-range
		// values clamp to the long limits.
		this.x = (long) x;
		this.y = (long) y;
	}

	public LongPoint(long x, long y) {
		this.x = x;
		this.y = y;
	}

	public LongPoint(LongPoint pt) {
		this.x = pt.x;
		this.y = pt.y;
	}

	public static boolean equalValues(LongPoint a, LongPoint b) {
		// Throws NullPointerException if either argument is null, unlike equals.
		return a.x == b.x && a.y == b.y;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == null) return false;
		else if (obj instanceof LongPoint) {
			LongPoint lnPt = (LongPoint) obj;
			return this.x == lnPt.x && this.y == lnPt.y;
		} else return false;
	}

	@Override
	public final int hashCode() {
		// Folds each long's high half into its low half, as Long.hashCode does, then combines the
		// two with 31.
		return 31 * (int) (x ^ (x >>> 32)) + (int) (y ^ (y >>> 32));
	}
}
