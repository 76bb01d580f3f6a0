package app.layout;

/**
 * The options of a chart's data table (the DAT record): which borders the table draws and whether
 * the legend keys are shown beside the series names. A new table shows all of them.
 */
class DataTableOptions {

    private boolean horizontalBorder = true;

    private boolean verticalBorder = true;

    private boolean outlineBorder = true;

    private boolean legendKeys = true;

    boolean hasHorizontalBorder() {
        return this.horizontalBorder;
    }

    boolean hasVerticalBorder() {
        return this.verticalBorder;
    }

    boolean hasOutlineBorder() {
        return this.outlineBorder;
    }

    boolean showsLegendKeys() {
        return this.legendKeys;
    }
}
