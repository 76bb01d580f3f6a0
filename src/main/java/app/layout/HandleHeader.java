package app.layout;

/**
 * The head of a drawing group's shape-id table (MS-ODRAW OfficeArtFDGG) as HandleTable keeps it and
 * BlockWriter writes it: size is spidMax (one past the largest shape id the clusters can hand out:
 * whole 1024-id clusters plus 1), used is cspSaved (the number of shapes saved in the file) and
 * modified is cdgSaved (the number of drawings saved). The cluster count (cidcl) is not kept here:
 * it is the number of HandleTable entries plus one.
 */
class HandleHeader {

    /** spidMax: the largest shape id the clusters cover, plus 1. */
    int size;

    /** cspSaved: the number of shapes in all drawings. */
    int used;

    /** cdgSaved: the number of drawings. */
    int modified;

    HandleHeader() {
    }

    void copyFrom(HandleHeader other) {
        this.size = other.size;
        this.used = other.used;
        this.modified = other.modified;
    }
}
