package app.layout;

/**
 * One item of a pivot field (an SXVI record): its item type (code), the index of its value in the
 * pivot cache field, its caption (label, null for the cache value's text) and its option bits:
 * bit 0 hidden, bit 1 details hidden, bit 2 calculated item, bit 3 missing from the source.
 */
class Choice {
    /** The list the item belongs to. */
    ChoiceList list;
    /** The item type: 0 a data item, 1 to 12 the subtotal kinds, 13 the grand total ... */
    int code;
    /** The caption; null when the item shows its cache value. */
    String label;
    boolean bit5;
    boolean bit6;
    boolean bit8;
    private int index;
    private boolean hidden;
    private boolean detailsHidden;
    private boolean calculated;
    private boolean missing;

    /** For an item of the values field: the data field the item stands for; null otherwise. */
    PivotField field;

    Choice(ChoiceList list) {
        this.list = list;
    }

    /** The index of the item's value in the pivot cache field. */
    int getIndex() {
        return this.index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    String getLabel() {
        return this.label;
    }

    /** Whether the item is a data item (not a subtotal, blank or grand total item). */
    boolean isDefault() {
        return this.code == 0;
    }

    boolean isHidden() {
        return this.hidden;
    }

    void setBit0(boolean hidden) {
        this.hidden = hidden;
    }

    boolean isDetailsHidden() {
        return this.detailsHidden;
    }

    void setBit1(boolean detailsHidden) {
        this.detailsHidden = detailsHidden;
    }

    boolean isCalculated() {
        return this.calculated;
    }

    void setBit2(boolean calculated) {
        this.calculated = calculated;
    }

    boolean isMissing() {
        return this.missing;
    }

    void setBit3(boolean missing) {
        this.missing = missing;
    }

    /*
     * The item as the pivot layout reads it.
     */

    /** Set by the layout to mark the item for its current pass (cleared with setFlag(false)). */
    private boolean flag;
    /** Set on items the layout singles out (the marked state of the item; off by default). */
    private boolean marked;
    /** The index of the span the item opens in its axis; -1 when it opens none. */
    private int spanIndex = -1;

    /** The cache index of a data item; null for the subtotal, blank and grand total items. */
    Integer getKey() {
        return this.isDefault() ? Integer.valueOf(this.index) : null;
    }

    /** Whether the item's details are hidden (the item is collapsed). */
    boolean isCollapsed() {
        return this.isDetailsHidden();
    }

    boolean isSelected() {
        return this.isDetailsHidden();
    }

    /** Whether the item is missing from the source (it takes no part in the layout). */
    boolean isExcluded() {
        return this.isMissing();
    }

    boolean isFlagged() {
        return this.flag;
    }

    void setFlag(boolean flag) {
        this.flag = flag;
    }

    boolean isMarked() {
        return this.marked;
    }

    boolean hasSpan() {
        return this.spanIndex >= 0;
    }

    int getSpanIndex() {
        return this.spanIndex;
    }

    /* lay-AC s15, ring-end members (need PivotField/ColumnInfo, excluded until the ring enters) */
    /**
     * The cache item the item shows (a Stream record of the field's cache field); null for items
     * without one or when the field is not known.
     */
    Stream getSource() {
        if (!this.isDefault() || this.list == null || this.list.field == null) {
            return null;
        }
        ColumnInfo info = this.list.field.columnInfo;
        if (info == null || info.grid == null || this.index < 0 || this.index >= info.grid.size()) {
            return null;
        }
        return (Stream) info.grid.get(this.index);
    }

    /** The value of the item's cache item (a String, a Double, a date ...); null when it has none. */
    Object getValue() {
        Stream source = this.getSource();
        return source == null ? null : source.value;
    }

    /** The value as the cache stores it, before any display formatting: getValue's. */
    Object getRawValue() {
        return this.getValue();
    }

    /** A data item standing for the empty cells of the source (its cache value is blank). */
    boolean isBlank() {
        return this.isDefault() && this.getValue() == null;
    }
}
