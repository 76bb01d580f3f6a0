package app.layout;

/**
 * Converts between a column width in pixels and the width in characters of the workbook's default
 * font digit (the unit COLINFO widths are kept in), using the workbook's digit width and cell
 * padding (the rules of SizeUtils) at a scale (1.0 for 100%).
 */
class ValueConverter {

    private final Workbook2 source;

    private final double scale;

    ValueConverter(Workbook2 source, double scale) {
        this.source = source;
        // A zero or negative scale measures at 100%.
        this.scale = scale > 0 ? scale : 1.0;
    }

    /** The width in characters of a width in pixels at the scale. */
    double convert(int pixels) {
        double size = pixels / this.scale;
        int unit = this.source.unitWidth;
        int padding = this.source.padding;
        // Below one character the whole cell (digit plus padding) is the unit; from there on the
        // padding is taken off and the rest counted in digits, to two decimals (as SizeUtils.roundToStep).
        if (size < unit + padding) {
            return size / (unit + padding);
        }
        return Math.floor(100.0 * (size - padding) / unit + 0.5) / 100.0;
    }

    /** The width in pixels at the scale of a width in characters. */
    int toPixels(double characters) {
        int unit = this.source.unitWidth;
        // The padding in 1/256 of a digit, as SizeUtils.computeAlpha and computeSpacing count it.
        int alpha = (int) (this.source.padding / (double) unit * 256);
        int padding = (int) ((double) unit * alpha / 256 + 0.5);
        int pixels = characters > 1 ? (int) (unit * characters + 0.5) + padding : (int) ((unit + padding) * characters + 0.5);
        return (int) Math.round(pixels * this.scale);
    }
}
