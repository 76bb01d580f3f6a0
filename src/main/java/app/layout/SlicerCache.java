package app.layout;

/**
 * A slicer cache of a workbook as its binary part is written (records 1075 BrtBeginSlicerCache to
 * 1076 BrtEndSlicerCache): so far the pivot tables the cache feeds (BrtSlicerCachePivotTables,
 * 1085, EntryListBlock).
 */
class SlicerCache {

    private final ItemList7 pivotTables = new ItemList7(this);

    /** The pivot tables the cache feeds, in order. */
    ItemList7 entries() {
        return this.pivotTables;
    }
}
