package app.layout2;

/**
 * Tells the listeners of a page rendering that a run of content inside a shape or text box is
 * entered or left: the layout entity (source) with its position, and the box that lays it out
 * (the cursor).
 */
final class LeaveEvent extends DetailEvent {
    final LayoutEntity source;

    LeaveEvent(LayoutEntity source) {
        super(source);
        this.source = source;
    }

    /**
     * The layout box of the entity (its session), or null for a detached entity.
     */
    final CellIterable getCursor() {
        return this.source == null ? null : this.source.getSession();
    }

    /**
     * Places the event at a packed point: x in the low 32 bits and y in the high 32 bits.
     */
    final void setOrigin(long packedPoint) {
        this.setPosition(packedPoint);
    }
}
