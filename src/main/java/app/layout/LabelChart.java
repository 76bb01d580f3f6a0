package app.layout;

/**
 * What a block of labels (LabelBlock) asks of the chart it belongs to: whether the chart has a plot
 * area, the format of the axis the labels belong to, and the chart's mode (4: the block keeps its
 * own width).
 */
interface LabelChart {

    /** No chart: the block is a shape's or a cell's text (no plot area, a plain axis format, mode 0). */
    LabelChart NONE = new LabelChart() {
        @Override
        public Object getPlotArea() {
            return null;
        }

        @Override
        public LabelAxisFormat getAxisFormat() {
            return LabelAxisFormat.PLAIN;
        }

        @Override
        public int getMode() {
            return 0;
        }
    };

    /** The chart's plot area; null when it has none. */
    Object getPlotArea();

    /** The format of the labels' axis; null when it has none. */
    LabelAxisFormat getAxisFormat();

    int getMode();
}
