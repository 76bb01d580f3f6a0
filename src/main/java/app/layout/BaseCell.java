package app.layout;

/**
 * Base of the formatted elements of a chart (data label formats, shape options, unit actions):
 * the chart they belong to.
 */
abstract class BaseCell {
    /** The chart the element belongs to; null for an element not attached to a chart yet. */
    private final ChartModel model;

    BaseCell(ChartModel model) {
        this.model = model;
    }

    ChartModel getModel() {
        return this.model;
    }
}
