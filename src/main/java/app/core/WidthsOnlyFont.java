/*
 * Writes only a /Widths array over the WinAnsiEncoding code range into a font dictionary for its
 * font program. It reports itself inactive, treats every glyph index as valid, and its writeTo,
 * fill and apply hooks do nothing.
 */
package app.core;

/// <summary>
/// Font which writes only the widths of WinAnsiEncoding characters.
/// </summary>
public final class WidthsOnlyFont extends AbstractPatternPrinter
{
    //--------------------------------------------------------------------
    WidthsOnlyFont(FontProgram fontProgram)
    {
        super(fontProgram);
    }

    //--------------------------------------------------------------------
    @Override
    final boolean isActive()
    {
        return false;
    }

    //--------------------------------------------------------------------
    @Override
    final void writeTo(PdfWriter pdfWriter)
    {
    }

    //--------------------------------------------------------------------
    @Override
    final void readFrom(PdfWriter reader)
    {
        // Write widths of WinAnsiEncoding to font dictionary.
        reader.writeIntEntry("/FirstChar", WinAnsiEncoding.minCode());
        // /FirstChar and /LastChar use the same minCode and maxCode bounds passed to formatRange,
        // so the three entries describe the same range.
        reader.writeIntEntry("/LastChar", WinAnsiEncoding.maxCode());
        reader.writeEntry("/Widths", formatRange(WinAnsiEncoding.minCode(), WinAnsiEncoding.maxCode()));
    }

    @Override
    protected final boolean isValid(int glyphIndex)
    {
        return true;
    }

    @Override
    final void fill(int glyphIndex, int[] widths)
    {
    }

    @Override
    final void apply(int charCode, int fontNameID)
    {
    }
}
