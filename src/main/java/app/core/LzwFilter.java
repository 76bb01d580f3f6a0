package app.core;

/**
 * The /LZWDecode filter of an image stream: the data goes through {@link LzwEncoder}, without a
 * predictor (/Predictor 1). The decode parameters carry the sample layout and the early-change
 * rule of the code width.
 */
final class LzwFilter extends ImageFilter2 {

    private int bitsPerComponent = 8;
    private int columns = 1;
    private int colors = 1;
    private boolean earlyChange = true;

    final void setBitsPerComponent(int value) {
        bitsPerComponent = value;
    }

    final void setColumns(int value) {
        columns = value;
    }

    final void setColors(int value) {
        colors = value;
    }

    /** Whether the code width grows one code early (the PDF default, /EarlyChange 1). */
    final void setEarlyChange(boolean value) {
        earlyChange = value;
    }

    @Override
    protected final ByteSink2 createFilter(ByteSink2 sink) {
        return new LzwEncoder(sink);
    }

    @Override
    final String getFilterName() {
        return "/LZWDecode";
    }

    @Override
    final String getDecodeParms() {
        return StringUtils2.format("<</Predictor 1 /Colors {0} /BitsPerComponent {1} /Columns {2} /EarlyChange {3}>>",
            IntFormat.intToString(colors), IntFormat.intToString(bitsPerComponent), IntFormat.intToString(columns),
            earlyChange ? "1" : "0");
    }
}
