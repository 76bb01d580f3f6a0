package app.layout;

/**
 * A number format anchored to a chart: the chart model, the id of the workbook style whose number
 * format is used, and whether the format stays linked to its source (follows the source cells'
 * format) or was set on the chart element.
 */
class Anchor {
    /**
     * The chart model the anchor belongs to.
     */
    final ChartModel model;
    private int id;
    private boolean linked;

    Anchor(ChartModel model, int id, boolean linked) {
        this.model = model;
        this.id = id;
        this.linked = linked;
    }

    /**
     * The id of the workbook style whose number format applies.
     */
    int getId() {
        return this.id;
    }

    /**
     * True when the format follows the source cells.
     */
    boolean isLinked() {
        return this.linked;
    }

    /**
     * Takes the style id and the link flag of other (the model stays this anchor's).
     */
    void copyFrom(Anchor other) {
        this.id = other.id;
        this.linked = other.linked;
    }
}
