package app.core;

/**
 * A metafile record whose only parameter is an object table index, such as the region
 * META_INVERTREGION inverts.
 */
final class IndexRecord {
    private final int index;

    IndexRecord(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }
}
