package app.layout;

/**
 * The points of one chart series as the chart layouts walk them (DataSeries2): the series' axis
 * element, its number of points, the point at an index (getNode and getPoint; null past the end)
 * and a new point appended with a value.
 */
interface NodeTree {

    /** The chart element the series belongs to. */
    Axis getAxis();

    int getCount();

    /** The point at index, or null past the end. */
    ChartPoint getPoint(int index);

    /** The point at index (the same as getPoint). */
    ChartPoint getNode(int index);

    /** The point at index (the same as getPoint). */
    ChartPoint get(int index);

    /** Appends a point of the given value and returns it. */
    ChartPoint createPoint(double value);
}
