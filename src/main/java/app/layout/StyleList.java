package app.layout;

/**
 * The settings of one column of a sheet (a COLINFO / BrtColInfo entry split per column): its index,
 * its cell style, its width in characters, and its hidden, outline and auto-width state. The entry
 * that reaches the last column of the sheet stands for every column from its index on (SheetColumns'
 * tail).
 */
class StyleList {

    /** The column's index (0-based). */
    private int index;

    /** The XF index of the column's style; -1 when the column has none. */
    private int styleIndex = -1;

    /** The column's width in characters of the default font. */
    double width;

    private boolean hidden;

    private byte outlineLevel;

    private boolean collapsed;

    /** Whether the width follows the content (the column is not locked at a custom width). */
    private boolean autoWidth;

    StyleList(int index) {
        this.index = index;
    }

    int getIndex() {
        return this.index;
    }

    /** The column's index (CellRef's spelling). */
    int getColumn() {
        return this.index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    int getStyleIndex() {
        return this.styleIndex;
    }

    /** Whether the column has a style of its own. */
    boolean hasStyle() {
        return this.styleIndex >= 0;
    }

    /** Whether the column has a style of its own (as hasStyle; the column style lookups read it so). */
    boolean isSet() {
        return this.hasStyle();
    }

    /** The column's style index (as getStyleIndex). */
    int getValue() {
        return this.styleIndex;
    }

    void setStyle(int styleIndex) {
        this.styleIndex = styleIndex;
    }

    boolean isHidden() {
        return this.hidden;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    byte getOutlineLevel() {
        return this.outlineLevel;
    }

    void setOutlineLevel(byte outlineLevel) {
        this.outlineLevel = outlineLevel;
    }

    boolean isCollapsed() {
        return this.collapsed;
    }

    void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    boolean isAutoWidth() {
        return this.autoWidth;
    }

    void setAutoWidth(boolean autoWidth) {
        this.autoWidth = autoWidth;
    }

    /** Whether the width is fitted to the content (COLINFO fBestFit). */
    boolean isBestFit() {
        return this.autoWidth;
    }

    double getWidth() {
        return this.width;
    }

    void setWidth(double width) {
        this.width = width;
    }

    /** Whether the width was set by hand (COLINFO fUserSet): an auto-fit keeps this flag as it is. */
    private boolean locked;

    boolean isLocked() {
        return this.locked;
    }

    void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Whether the column keeps the sheet's default width (no width set by hand). */
    boolean isDefaultWidth() {
        return !this.locked;
    }
}
