package app.layout;

/**
 * The calculated-item sections a pivot value depends on (PivotLayout.collectDependencies), in the
 * order the row or column fields name them; evaluation walks them one level at a time.
 */
class SectionList extends AbstractItemList {

    @Override
    public CellReferenceResolver get(int index) {
        return (CellReferenceResolver) this.items.get(index);
    }

    /** Adds a section after the others. */
    void append(CellReferenceResolver section) {
        ListUtil.add(this.items, section);
    }
}
