package app.layout;

/**
 * A drawing of a sheet as the drawing group hands it out (HandleTable.allocate; MS-ODRAW
 * OfficeArtDgContainer): the container its shapes live in, the part it belongs to, its drawing id
 * (dgid) and the last shape id of the cluster of 1024 shape ids it was given (spidMax - 1 when it
 * was allocated).
 */
class RowReader {

    /** The container holding the drawing's shapes. */
    final Container node;

    /** The part (drawing group) the drawing belongs to. */
    final PartBuilder part;

    /** The drawing id (dgid). */
    final int drawingId;

    /** The last shape id of the drawing's cluster. */
    final int lastSpid;

    RowReader(Container node, PartBuilder part, int drawingId, int lastSpid) {
        this.node = node;
        this.part = part;
        this.drawingId = drawingId;
        this.lastSpid = lastSpid;
    }

    /**
     * The index of the drawing's last shape-id cluster (its ids run up to (index + 1) * 1024, as
     * CursorState.reset counts them); -1 when the drawing has no cluster yet.
     */
    int lastIndex() {
        return this.lastSpid >= 1024 ? (this.lastSpid >> 10) - 1 : -1;
    }
}
