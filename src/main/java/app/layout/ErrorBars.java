package app.layout;

/**
 * The error bars of one chart series in one direction: vertical (the Y bars, along the values) or
 * horizontal (the X bars of scatter and bubble series). NumberUtil4 keeps one of each, made on
 * first use, and copies them with the series.
 */
class ErrorBars {
    /** The series the bars belong to. */
    private final NumberUtil4 series;
    /** Whether these are the Y (vertical) bars. */
    private boolean vertical;

    ErrorBars(NumberUtil4 series, boolean vertical) {
        this.series = series;
        this.vertical = vertical;
    }

    /** Whether these are the Y (vertical) error bars. */
    boolean isVertical() {
        return this.vertical;
    }

    /** Takes over another series' bars of the same direction; the mapper moves no plain settings. */
    void copyFrom(ErrorBars source, ReferenceMapper mapper) {
        this.vertical = source.vertical;
    }
}
