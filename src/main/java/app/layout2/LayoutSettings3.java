/*
 * Plain mutable holder of layout values (margins, column count, row spacing, depth, height, scale,
 * and the locked, enabled, visible and filled flags) with no checks or derived values.
 */
package app.layout2;

final class LayoutSettings3 {
    private int leftMargin;
    private int topMargin;
    private int columnCount;
    private int rowSpacing;
    private int depth;
    private boolean filled;
    private boolean visible;
    private int height;
    private boolean locked;
    /**
     * Starts at 1, the only number not zero on a new instance.
     */
    private int scale = 1;
    /**
     * Starts true, the only flag not false on a new instance.
     */
    private boolean enabled = true;

    final int getHeight() {
        return this.height;
    }

    final int getScale() {
        return this.scale;
    }

    /**
     * Setters store any value, zero and negatives included; callers must keep values in whatever
     * range they rely on.
     */
    final void setHeight(int height) {
        this.height = height;
    }

    final void setScale(int scale) {
        this.scale = scale;
    }

    final void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    final void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    /**
     * Only stored here; nothing in this class acts on it.
     */
    final void setLocked(boolean locked) {
        this.locked = locked;
    }

    final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    final void setVisible(boolean visible) {
        this.visible = visible;
    }

    final void setFilled(boolean filled) {
        this.filled = filled;
    }

    final int getDepth() {
        return this.depth;
    }

    final boolean isLocked() {
        return this.locked;
    }

    final boolean isEnabled() {
        return this.enabled;
    }

    final boolean isVisible() {
        return this.visible;
    }

    final boolean isFilled() {
        return this.filled;
    }

    final int getRowSpacing() {
        return this.rowSpacing;
    }

    final int getColumnCount() {
        return this.columnCount;
    }

    final int getTopMargin() {
        return this.topMargin;
    }

    final int getLeftMargin() {
        return this.leftMargin;
    }

    final void setDepth(int depth) {
        this.depth = depth;
    }

    final void setRowSpacing(int rowSpacing) {
        this.rowSpacing = rowSpacing;
    }

    final void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }
}
