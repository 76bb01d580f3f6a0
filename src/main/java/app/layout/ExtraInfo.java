package app.layout;

/**
 * The optional extra part of a shape's anchor (CoordinateState): the placement type of the anchor,
 * 2 (move with the cells, do not size) unless a reader sets another. CoordinateState reports 2 when
 * it has no extra part at all, so a fresh ExtraInfo changes nothing until its type is set.
 */
class ExtraInfo {

    /** The anchor placement type: 1 move and size with cells, 2 move only, 3 neither. */
    int type = 2;

    /** Takes over source's settings (a copied anchor keeps its placement). */
    void copyFrom(ExtraInfo source) {
        this.type = source.type;
    }
}
