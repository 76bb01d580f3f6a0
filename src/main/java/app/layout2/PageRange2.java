/*
 * Holds a validated zero-based span of page indices and, through clampTo, fits it to a document's
 * real page count. clampTo treats a first index of Integer.MAX_VALUE as the last page.
 */
package app.layout2;

public final class PageRange2 {
    private int first;
    private int last;

    public PageRange2(int from, int to) {
        if (from < 0) {
            throw new IllegalArgumentException("Page index must be positive.\r\nParameter name: from");
        } else if (to < from) {
            throw new IllegalArgumentException("Index of the last page in range must not be less than the index of the first page.\r\nParameter name: to");
        } else {
            this.first = from;
            this.last = to;
        }
    }

    final int getLast() {
        return this.last;
    }

    final int getFirst() {
        return this.first;
    }

    /**
     * Example with documentPageCount 5 (last index 4): (2, MAX_VALUE) becomes (2, 4), (MAX_VALUE,
     * MAX_VALUE) becomes (4, 4), and (7, 9) fails because 7 > 4. A count of zero or less, or of
     * MAX_VALUE, is rejected before any clamping.
     */
    final PageRange2 clampTo(int documentPageCount) {
        if (documentPageCount > 0 && documentPageCount != Integer.MAX_VALUE) {
            int count = documentPageCount - 1;
            int start = this.first;
            int end = this.last;
            if (start == Integer.MAX_VALUE) {
                start = count;
            }

            if (end > count) {
                end = count;
            }

            if (start > count) {
                throw new IllegalStateException("Index of the first page in range must be less than document page count.");
            } else if (end < start) {
                throw new IllegalStateException("Index of the last page in range must not be less than the index of the first page.");
            } else {
                return new PageRange2(start, end);
            }
        } else {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: documentPageCount");
        }
    }
}
