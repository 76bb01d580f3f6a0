package app.layout2;

/**
 * An element holder that also exposes its content as a ChartSeries2.
 */
interface ContentProvider2 extends ElementHolder {
    ChartSeries2 getContent();
}
