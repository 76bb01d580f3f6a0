package app.layout;

/**
 * One pivot table a slicer cache feeds (an entry of BrtSlicerCachePivotTables): the id of the sheet
 * the pivot table is on (the sheet's tab id) and the pivot table's name.
 */
class Item2 {

    private final int id;

    private final String name;

    Item2(int id, String name) {
        this.id = id;
        this.name = name == null ? "" : name;
    }

    /** The tab id of the pivot table's sheet. */
    int getId() {
        return this.id;
    }

    /** The pivot table's name (never null). */
    String getName() {
        return this.name;
    }
}
