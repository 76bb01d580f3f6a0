package app.layout;

/**
 * A row of a sheet-view chart element's data (RowList): the sheet row it stands for (its index)
 * and the size it was last laid out at, which recalculate drops so the row is measured again.
 */
class RowEntry extends ListItem {

    private final ImageChartBuilder document;

    /** The laid-out size of the row; null until the row is measured, and after recalculate. */
    private Size extent;

    RowEntry(ImageChartBuilder document, RowList owner) {
        super(owner);
        this.document = document;
    }

    ImageChartBuilder getDocument() {
        return this.document;
    }

    Size getExtent() {
        return this.extent;
    }

    void setExtent(Size extent) {
        this.extent = extent;
    }

    /** Drops the laid-out size so the row is measured again. */
    void recalculate() {
        this.extent = null;
    }
}
