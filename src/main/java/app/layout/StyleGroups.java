package app.layout;

/**
 * Which property groups of a cell style a fill or merge takes over (CellRef.fillFrom, StyleMerger.merge):
 * bit 0 number format, 1 font, 2 alignment, 3 border, 4 fill, 5 protection. All groups by default.
 */
class StyleGroups {

    static final int ALL = 0x3F;

    private int groups = ALL;

    StyleGroups() {
    }

    StyleGroups(int groups) {
        this.groups = groups & ALL;
    }

    int getGroups() {
        return this.groups;
    }

    boolean has(int group) {
        return (this.groups & (1 << group)) != 0;
    }

    /** Whether every group is selected (the whole style is taken over). */
    boolean isAll() {
        return this.groups == ALL;
    }
}
