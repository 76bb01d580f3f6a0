package app.layout;

/**
 * One condition of a sort state (MS-XLS SortCond12): the row or column it sorts by (index),
 * whether descending, and what it sorts on: values (0; text names a custom list), cell colour (1)
 * or font colour (2) by a differential format, or an icon (3) of an icon set.
 */
class SortCondition {

    private final SortState owner;

    /** The row (when columns are sorted) or column the condition sorts by. */
    int index;

    /** 1 when descending, 0 ascending. */
    int state;

    /** What the values are compared on: 0 value, 1 cell colour, 2 font colour, 3 icon. */
    int sortBy;

    /** The custom list the values are sorted by (sortBy 0); null for none. */
    String text;

    /** The differential format whose colour sorts first (sortBy 1 and 2). */
    private int dxfId = -1;

    /** The icon set and the icon that sort first (sortBy 3). */
    private int iconSet = -1;

    private int iconId = -1;

    SortCondition(SortState owner) {
        this.owner = owner;
    }

    SortState getOwner() {
        return this.owner;
    }

    boolean isDescending() {
        return this.state == 1;
    }

    /** Sorts on a colour: sortBy 1 (cell) or 2 (font), with the differential format holding it. */
    void setDxf(int sortBy, int dxfId) {
        this.sortBy = sortBy;
        this.dxfId = dxfId;
    }

    int getDxfId() {
        return this.dxfId;
    }

    /** Sorts on an icon: the icon set (model numbering) and the icon's index in it. */
    void setTypedValue(int iconSet, int iconId) {
        this.sortBy = 3;
        this.iconSet = iconSet;
        this.iconId = iconId;
    }

    int getIconSet() {
        return this.iconSet;
    }

    int getIconId() {
        return this.iconId;
    }

    /** Takes over every setting of other except its owner. */
    void copyFrom(SortCondition other) {
        this.index = other.index;
        this.state = other.state;
        this.sortBy = other.sortBy;
        this.text = other.text;
        this.dxfId = other.dxfId;
        this.iconSet = other.iconSet;
        this.iconId = other.iconId;
    }
}
