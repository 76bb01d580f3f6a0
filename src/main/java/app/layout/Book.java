package app.layout;

import java.util.ArrayList;

/**
 * The pivot caches of a workbook (the SXSTREAMID / pivotCacheDefinition parts) in the order they
 * were read, with the id the next cache gets.
 */
class Book {
    /** The workbook the caches belong to. */
    final Workbook2 sheets;
    /** The document of the workbook. */
    final Context2 workbook;
    private final ArrayList<ArrayUtil2> caches = new ArrayList<ArrayUtil2>();
    /** The id the next cache gets (one more than the largest id read). */
    int nextIndex;

    Book(Workbook2 sheets) {
        this.sheets = sheets;
        this.workbook = sheets == null ? null : sheets.getContext();
    }

    /** The number of caches. */
    int getCount() {
        return this.caches.size();
    }

    /** The cache at index. */
    ArrayUtil2 getSheet(int index) {
        return this.caches.get(index);
    }

    /** Adds a cache at the end. */
    void add(ArrayUtil2 cache) {
        this.caches.add(cache);
    }
}
