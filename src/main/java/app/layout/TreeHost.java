package app.layout;

/**
 * The axes (category/series nodes) a chart view holds (DataPointList for ImageChartBuilder, the
 * PageView's child list): the nodes by index, a new node at an index, and the row and column
 * category lists.
 */
interface TreeHost {

    int getCount();

    Object get(int index);

    /** The node at index. */
    Axis getChild(int index);

    /** Makes the node for index and appends it. */
    Axis createChild(int index);

    CoordSource getRowCoords();

    CoordSource getColCoords();
}
