package app.layout;

/**
 * The read options of a cell store (CellFactory.getOptions): whether its readers may reuse one
 * value holder for every cell they read. When they may, a reader follows its caller's choice
 * (ResultIterator's cache mode, PivotRowIterator's empty cells); when not, each read gets no
 * shared holder. Reuse is allowed unless switched off.
 */
class Leap {

    private boolean reuseValues = true;

    /** Whether readers may share one value holder. */
    boolean reuseValues() {
        return this.reuseValues;
    }

    /** The same option as reuseValues, as ResultIterator asks it. */
    boolean isEnabled() {
        return this.reuseValues;
    }

    void setReuseValues(boolean reuseValues) {
        this.reuseValues = reuseValues;
    }

    /**
     * Whether the store's column widths are measured at half scale (ScaledCoordMapper halves the
     * pixel values it converts and doubles its results). Off unless switched on; nothing switches
     * it on yet.
     */
    private boolean halfScale;

    boolean isHalfScale() {
        return this.halfScale;
    }
}
