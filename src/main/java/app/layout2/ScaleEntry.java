package app.layout2;

/**
 * One entry of a chart style table: the fill reference (colors and color transforms for the
 * box), the line reference (style id, width, colors and transforms for the outline and text) and
 * the font reference. Any of the three may be null when the style does not set it.
 */
final class ScaleEntry
{
    private final ScaledSeries boxEntry;
    private final ZoomSpec textEntry;
    private final ZoomSpec fontEntry;

    ScaleEntry(ScaledSeries boxEntry)
    {
        this(boxEntry, null, null);
    }

    ScaleEntry(ZoomSpec textEntry)
    {
        this(null, textEntry, null);
    }

    ScaleEntry(ScaledSeries boxEntry, ZoomSpec textEntry, ZoomSpec fontEntry)
    {
        this.boxEntry = boxEntry;
        this.textEntry = textEntry;
        this.fontEntry = fontEntry;
    }

    final ScaledSeries getBoxEntry()
    {
        return this.boxEntry;
    }

    final ZoomSpec getTextEntry()
    {
        return this.textEntry;
    }

    final ZoomSpec getFontEntry()
    {
        return this.fontEntry;
    }
}
