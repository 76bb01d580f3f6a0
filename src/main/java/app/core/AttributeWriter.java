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

        super.setAttribute(name, StringUtils2.format("{0},{1}", FormatUtil.getString(x), FormatUtil.getString(y)));
    }

    public final void setAttributeMatrix(final String name, final FloatMatrix value)
    {
        // The six values are written in this fixed order, and readers parse them by position, so
        // keep the sequence.
        super.setAttribute(name, StringUtils2.format(
            "{0},{1},{2},{3},{4},{5}",
            FormatUtil.getString(value.getScaleX()),
            FormatUtil.getString(value.getSkewY()),
            FormatUtil.getString(value.getSkewX()),
            FormatUtil.getString(value.getScaleY()),
            FormatUtil.getString(value.getTransX()),
            FormatUtil.getString(value.getTransY())));
    }

    public final void setAttributeFloat(final String name, final float value)
    {
        super.setAttribute(name, FormatUtil.getString(value));
    }

    public final void setAttributeDouble(final String name, final double value)
    {
        // Doubles go through format_9f, not the getString used for floats.
        super.setAttribute(name, FormatUtil.format_9f(value));
    }

    public final void setAttributeRect(final String name, final Rectangle value)
    {
        super.setAttribute(name, StringUtils2.format("{0},{1},{2},{3}",
                                                        FormatUtil.getString(value.getX()),
                                                        FormatUtil.getString(value.getY()),
                                                        FormatUtil.getString(value.getWidth()),
                                                        FormatUtil.getString(value.getHeight())));
    }

    public final void setAttributeFloatPair(final String name, final float x, final float y)
    {
        super.setAttribute(name, StringUtils2.format("{0},{1}", FormatUtil.getString(x), FormatUtil.getString(y)));
    }

    public final void setAttributeColor(final String name, final Color2 value)
    {
        // Written as "#" plus format_08x of the ARGB value, so alpha leads.
        super.setAttribute(name, StringUtils2.format("#{0}", FormatUtil.format_08x(value.getArgb())));
    }
}
