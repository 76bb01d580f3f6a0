package app.layout;

/**
 * Plain holder of metadata values; indexes default to -1.
 */
class MetadataRecord {
    CellStyle2 source;

    /**
     * -1 marks an index as unset, which keeps 0 distinguishable.
     */
    int minIndex = -1;
    int maxIndex = -1;
    String title;
    String description;
    String author;
    int pageIndex = -1;
}
