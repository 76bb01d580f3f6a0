package app.layout;

/**
 * One drawing's entry in the drawing-group shape-id clusters (OfficeArtIDCL: the drawing id and
 * the number of shape ids it has used in its cluster of 1024).
 */
class Pair2 {
    /** The drawing id (dgid). */
    int id;
    /** Shape ids used in the cluster (cspidCur). */
    int count;

    void copyFrom(Pair2 other) {
        this.id = other.id;
        this.count = other.count;
    }
}
