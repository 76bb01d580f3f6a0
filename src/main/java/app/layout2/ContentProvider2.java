package app.layout2;

/**
 * A series pair (LayoutPair) that also exposes its content as a ChartSeries2.
 */
interface ContentProvider2 extends LayoutPair {
    ChartSeries2 getContent();
}
