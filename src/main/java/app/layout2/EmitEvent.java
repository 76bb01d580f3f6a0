package app.layout2;

/**
 * Tells the listeners of a page rendering that a table row part (a Paragraph of the page layout)
 * is emitted: the row part (source and container) with its position in points.
 */
final class EmitEvent extends DetailEvent {
    final Paragraph source;
    final Paragraph container;

    EmitEvent(Paragraph row) {
        super(row);
        this.source = row;
        this.container = row;
    }

    /**
     * The id of the emitted row part; the same part always gives the same id.
     */
    final int getId() {
        return System.identityHashCode(this.source);
    }

    /**
     * The left edge of the row part in points; cell positions inside the row are added to it.
     */
    final float getLeftOffset() {
        return this.getLeft();
    }

    /**
     * The top edge of the row part in points.
     */
    final float getTopOffset() {
        return this.getTop();
    }
}
