/*
 * Yields integers from a list of ranges, each clamped to max, in order and including both ends.
 * Type 0 keeps every value, 1 keeps only odd values and 2 keeps only even ones. hasNext both
 * advances and filters, while next only reads the current position, so each next call must follow
 * exactly one hasNext call.
 */
package app.layout2;

import java.util.Iterator;

final class ParityIterator extends IterableBase implements Iterator<Integer> {
	private int parityType;
	private PageRange2[] ranges;
	/**
	 * Both stay -1 until the first advance; calling next before hasNext indexes ranges with -1.
	 */
	private int currentIndex = -1;
	private int currentOffset = -1;

	ParityIterator(int parityType, PageRange2[] ranges, int max) {
		this.parityType = parityType;
		this.ranges = new PageRange2[ranges.length];

		for (int i = 0; i < ranges.length; i++)
			this.ranges[i] = ranges[i].clampTo(max);
	}

    /**
     * The first call moves to offset 0 of range 0. Later calls step through the range until first
     * plus offset reaches last, then move to the next range. Range 3..5 gives 3, 4, 5, and a range
     * whose first value exceeds its last still yields that first value once.
     */
    private boolean advance() {
        if (currentIndex < 0) {
            if (ranges.length == 0)
                return false;

            currentIndex = 0;
            currentOffset = 0;

            return true;
        }

        if (ranges[currentIndex].getFirst() + currentOffset < ranges[currentIndex].getLast()) {
            currentOffset++;

            return true;
        }

        if (currentIndex < ranges.length - 1) {
            currentIndex++;

            currentOffset = 0;

            return true;
        }

        return false;
    }

    private boolean matchesParity() {
        // Odd test; negative odd numbers give -1 and also count as matching.
        return next() % 2 != 0;
    }

	@Override
	public final Integer next() {
        return ranges[currentIndex].getFirst() + currentOffset;
    }

	@Override
	public final boolean hasNext() {
		var hasNext = advance();

        // If next does not match parity, iterate until we find the one that matches
        switch (parityType) {
            case 0:
                // Every value matches
                break;
            case 1:
                while (hasNext && !matchesParity())
                    hasNext = advance();
                break;
            case 2:
                while (hasNext && matchesParity())
                    hasNext = advance();
                break;
            default:
                // Thrown after the position has already moved.
                throw new IllegalStateException("Unknown parity type encountered.");
        }

		return hasNext;
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException();
	}
}
