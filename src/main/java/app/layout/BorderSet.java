package app.layout;

import app.core.Color2;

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

    /** Gives every side (left, right, top, bottom and the diagonals) the line style. */
    void setLineStyle(int lineStyle) {
        for (int side = 1; side <= 32; side <<= 1) {
            this.get(side).setLineStyle(lineStyle);
        }
    }

    /** Gives every side (left, right, top, bottom and the diagonals) the color. */
    void setColor(Color2 color) {
        for (int side = 1; side <= 32; side <<= 1) {
            this.get(side).setColor(color);
        }
    }

    /** A separate set with copies of the lines and the same present flag. */
    BorderSet copy() {
        BorderSet copy = new BorderSet();
        copy.present = this.present;
        for (int i = 0; i < this.lines.length; i++) {
            if (this.lines[i] != null) {
                copy.lines[i] = new BorderLine(copy);
                copy.lines[i].merge(this.lines[i]);
            }
        }
        return copy;
    }

    /** The line of side, or null when none was made. */
    BorderLine peek(int side) {
        return this.lines[Integer.numberOfTrailingZeros(side)];
    }
}
