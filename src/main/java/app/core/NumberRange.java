package app.core;

/**
 * A closed range of code points, start to end inclusive (a font fallback rule's
 * "0x20AC-0x20AF" range).
 */
final class NumberRange {
    private final int start;
    private final int end;

    NumberRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    final int getStart() {
        return this.start;
    }

    final int getEnd() {
        return this.end;
    }

    /** True when start <= value <= end. */
    final boolean contains(int value) {
        return value >= this.start && value <= this.end;
    }
}
