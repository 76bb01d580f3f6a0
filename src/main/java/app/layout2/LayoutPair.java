package app.layout2;

/**
 * A chart type whose plot draws one series against another: first() and second() give the two
 * series (or their styles) the renderers lay out together.
 */
interface LayoutPair {

    ChartSeries2 first();

    ChartSeries2 second();
}
