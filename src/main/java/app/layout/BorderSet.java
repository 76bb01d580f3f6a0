package app.layout;

/**
 * The border lines of a cell style, by side bit: 1 left, 2 right, 4 top, 8 bottom, 16 the
 * diagonal down, 32 the diagonal up, 64 and 128 the inner horizontal and vertical lines of a
 * range. A line is made when first asked for.
 */
class BorderSet {
    private final BorderLine[] lines = new BorderLine[8];
    /** Set when the style's border block was given (the XF's border-present bit). */
    boolean present;

    /**
     * The line of side (one side bit); made, with no line style and an automatic color, when the
     * set has none yet.
     */
    BorderLine get(int side) {
        int i = Integer.numberOfTrailingZeros(side);
        if (this.lines[i] == null) {
            this.lines[i] = new BorderLine(this);
        }
        return this.lines[i];
    }

    /**
     * Whether both sets have the same present flag and, side by side, equal lines; a side with no
     * line equals a side whose line has no line style.
     */
    boolean equalTo(BorderSet other) {
        if (this.present != other.present) {
            return false;
        }
        for (int i = 0; i < this.lines.length; i++) {
            BorderLine a = this.lines[i];
            BorderLine b = other.lines[i];
            if (a == null || b == null) {
                BorderLine line = a == null ? b : a;
                if (line != null && line.lineStyle != 0) {
                    return false;
                }
            } else if (!a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    /** The line of side, or null when none was made. */
    BorderLine peek(int side) {
        return this.lines[Integer.numberOfTrailingZeros(side)];
    }
}
