package app.core;

/**
 * Specialized XML writer that converts geometric types
 * (points, matrices, rectangles, colors) into attribute strings before
 * delegating to the base {@link XmlWriter2}.
 */
final class AttributeWriter extends XmlWriter2
{
    public AttributeWriter(final ByteSink2 output)
    {
        super(output, true);
    }

    /**
     * A packed point keeps x as float bits in the low 32 bits, and y is read through PackedPoint.
     * The value is written as "x,y".
     */
    public final void setAttributePoint(final String name, final long value)
    {
        final float x = Float.intBitsToFloat((int) value);
        final float y = PackedPoint.getY(value);

        super.setAttribute(name, StringUtils2.format("{0},{1}", PdfWriter.formatFloat(x), PdfWriter.formatFloat(y)));
    }

    public final void setAttributeMatrix(final String name, final FloatMatrix value)
    {
        // The six values are written in this fixed order, and readers parse them by position, so
        // keep the sequence.
        super.setAttribute(name, StringUtils2.format(
            "{0},{1},{2},{3},{4},{5}",
            PdfWriter.formatFloat(value.getScaleX()),
            PdfWriter.formatFloat(value.getSkewY()),
            PdfWriter.formatFloat(value.getSkewX()),
            PdfWriter.formatFloat(value.getScaleY()),
            PdfWriter.formatFloat(value.getTransX()),
            PdfWriter.formatFloat(value.getTransY())));
    }

    public final void setAttributeFloat(final String name, final float value)
    {
        super.setAttribute(name, PdfWriter.formatFloat(value));
    }

    public final void setAttributeDouble(final String name, final double value)
    {
        // Doubles keep up to nine decimals, floats the five of PdfWriter.formatFloat.
        super.setAttribute(name, formatDouble(value));
    }

    public final void setAttributeRect(final String name, final Rectangle value)
    {
        super.setAttribute(name, StringUtils2.format("{0},{1},{2},{3}",
                                                        PdfWriter.formatFloat(value.getX()),
                                                        PdfWriter.formatFloat(value.getY()),
                                                        PdfWriter.formatFloat(value.getWidth()),
                                                        PdfWriter.formatFloat(value.getHeight())));
    }

    public final void setAttributeFloatPair(final String name, final float x, final float y)
    {
        super.setAttribute(name, StringUtils2.format("{0},{1}", PdfWriter.formatFloat(x), PdfWriter.formatFloat(y)));
    }

    public final void setAttributeColor(final String name, final Color2 value)
    {
        // Written as "#" plus the ARGB value in eight hex digits, so alpha leads.
        super.setAttribute(name, StringUtils2.format("#{0}", String.format(java.util.Locale.ROOT, "%08X", value.getArgb())));
    }

    /** Invariant digits with at most nine decimals, no trailing zeros and no exponent. */
    private static String formatDouble(final double value)
    {
        if (Double.isNaN(value) || Double.isInfinite(value))
        {
            return "0";
        }
        final java.math.BigDecimal d = java.math.BigDecimal.valueOf(value)
            .setScale(9, java.math.RoundingMode.HALF_UP).stripTrailingZeros();
        return d.signum() == 0 ? "0" : d.toPlainString();
    }
}
