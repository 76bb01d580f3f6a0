package app.layout;

/**
 * A value that belongs to a chart rather than to a cell (a series' values or categories, a linked
 * title), as ValueState locates it for messages: the chart it belongs to. ValueState names it by
 * the chart's sheet and anchor cell.
 */
class TypeValue {

    /** The chart the value belongs to; null when it is not attached to one. */
    ChartModel context;

    TypeValue(ChartModel context) {
        this.context = context;
    }
}
