package app.core;

/**
 * One set of a font's vertical line metrics in font units: the ascent above the baseline, the
 * descent below it (positive), and the width of a whole line, ascent and descent plus the gap
 * between lines.
 */
public final class MetricsTable {
    private final int ascent;
    private final int descent;
    private final int width;

    public MetricsTable(int ascent, int descent, int width) {
        this.ascent = ascent;
        this.descent = descent;
        this.width = width;
    }

    public final int getAscent() {
        return this.ascent;
    }

    public final int getDescent() {
        return this.descent;
    }

    /**
     * The line spacing: ascent, descent and line gap together.
     */
    public final int getWidth() {
        return this.width;
    }
}
