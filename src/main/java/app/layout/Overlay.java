package app.layout;

/**
 * The options of an auto-fit of rows or columns (TableTextLayout.layout, a sheet's applyOverlay /
 * addOverlay over a block): how merged cells are measured (mode), how wrapped text is measured
 * (wrapMode), whether only the cells that need it are fitted (locked), whether hidden rows and
 * columns are skipped (enabled), and whether the fit is carried out at all (visible).
 */
class Overlay {

    /**
     * How a merged block is measured: 0 not at all, 1 its width charged to the block's first
     * column, 2 to its last column, 3 spread over all its columns.
     */
    int mode;

    /**
     * Set: only cells that can overflow are measured (no numbers, booleans, errors or blanks: type
     * codes 0, 2, 3, 5, 6 are skipped), a column already within one unit of the measured width is
     * left as it is, and a column's lock state survives the new width.
     */
    boolean locked;

    /** Whether the fit is carried out (a caller sets it before handing the options over). */
    boolean visible;

    /** Set: hidden rows and columns are left out of the fit. */
    private boolean enabled;

    /** How wrapped text is measured: 0 as laid out, 1 by its longest hard (newline-separated) line. */
    private int wrapMode;

    Overlay() {
    }

    int getMode() {
        return this.mode;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    boolean isLocked() {
        return this.locked;
    }

    void setLocked(boolean locked) {
        this.locked = locked;
    }

    boolean isVisible() {
        return this.visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    boolean isEnabled() {
        return this.enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    int getWrapMode() {
        return this.wrapMode;
    }

    void setWrapMode(int wrapMode) {
        this.wrapMode = wrapMode;
    }
}
