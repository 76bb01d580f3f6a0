package app.layout;

/**
 * One data point of a TimelineGroup: the chart point and the category node it was filed under.
 */
class TimelineEntry {

    final ChartPoint point;

    final CategoryNode node;

    TimelineEntry(ChartPoint point, CategoryNode node) {
        this.point = point;
        this.node = node;
    }
}
