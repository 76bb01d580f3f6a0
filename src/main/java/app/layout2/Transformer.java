package app.layout2;

/**
 * Converts a chart held as a legacy OLE object into a DrawingML chart.
 */
interface Transformer {
    /** The DrawingML shape that replaces the OLE chart. */
    ChartPart transform(ChartPart chartPart);

    /** Converts the chart in place. */
    void apply(ChartPart part);
}
