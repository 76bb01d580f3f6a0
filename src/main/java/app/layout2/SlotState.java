/*
 * Holds sizing state for one slot used by width layout: assigned, requested and minimum values, a
 * lock flag, width flags and a Dimensions4 of counts. Setting a minimum also locks the slot, and a
 * slot is free only while it has no request and is unlocked. The setters reject negative values,
 * and the extent getters combine the request with the counts by taking maxima.
 */
package app.layout2;

final class SlotState {
	private int assigned;
	private Dimensions4 counts;
	private WidthFlags marks;
	private boolean locked;
	private int minimum;
	private int requested;

	final int getAssigned() {
		return this.assigned;
	}

	final boolean isFree() {
		return !this.hasRequest() && !this.locked;
	}

	final void setAssigned(final int assigned) {
		if (assigned < 0) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}
		this.assigned = assigned;
	}

	final Dimensions4 getCounts() {
		return this.counts;
	}

	/**
	 * The left, right and extra counts read the counts' width, max extent and height, in that
	 * order.
	 */
	final int getLeftCount() {
		return this.counts.getWidth();
	}

	final int getRightCount() {
		return this.counts.getMaxExtent();
	}

	final int getExtraCount() {
		return this.counts.getHeight();
	}

	/**
	 * Compares against the assigned value when b2 is set, else the requested one. Fails if that
	 * value is positive while b is set, if it plus twice n exceeds 5, if the left count exceeds 5,
	 * if without b2 a minimum exists or the right count exceeds 5, or if flag 4 is marked. E.g.
	 * requested 1 with n 2 gives 5 and passes that test; n 3 gives 7 and fails.
	 */
	final boolean canPlace(final boolean b, final boolean b2, final int n) {
		int n2;
		if (b2) {
			n2 = this.assigned;
		} else {
			n2 = this.requested;
		}
		if (n2 > 0 && b) {
			return false;
		}
		if (n2 + n * 2 > 5) {
			return false;
		}
		if (this.counts.getWidth() > 5) {
			return false;
		}
		if (!b2 && (this.minimum > 0 || this.counts.getMaxExtent() > 5)) {
			return false;
		}
		if (this.marks.hasFlag(4)) {
			return false;
		}
		return true;
	}

	/**
	 * Both maxima start from getBaseExtent, the larger of the request and the left count; e.g.
	 * request 3, width 2 and max extent 6 give 6.
	 */
	final int getMaxRight() {
		return Math.max(this.getBaseExtent(), this.counts.getMaxExtent());
	}

	final int getMaxLeft() {
		return Math.max(this.getBaseExtent(), this.counts.getHeight());
	}

	final int getBaseExtent() {
		return Math.max(this.requested, this.counts.getWidth());
	}

	/**
	 * Marking needs an unlocked slot with no flags set yet.
	 */
	final boolean canMark() {
		return !this.locked && this.marks.isEmpty();
	}

	final WidthFlags getMarks() {
		return this.marks;
	}

	final boolean isLocked() {
		return this.locked;
	}

	final int getMinimum() {
		return this.minimum;
	}

	final boolean hasRequest() {
		return this.requested > 0;
	}

	final int getRequested() {
		return this.requested;
	}

	final void setMinimum(final int minimum) {
		if (minimum < 0) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}
		this.minimum = minimum;
		// Any minimum, even 0, locks the slot, so it is no longer free and canMark fails.
		this.locked = true;
	}

	final void setRequested(final int requested) {
		if (requested < 0) {
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
		}
		this.requested = requested;
	}

	SlotState() {
		this.counts = new Dimensions4();
		this.marks = new WidthFlags();
	}
}
