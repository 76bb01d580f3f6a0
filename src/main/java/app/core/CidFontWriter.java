/*
 * Writes a PDF CID font dictionary for a Type0Font as an indirect object, then writes its font
 * descriptor object once this one is done. The descriptor writer is built in the constructor from
 * the font's descriptor reference. writeEntries takes the subtype from whether that reference's
 * table is CFF and points to the descriptor only by reference.
 */
package app.core;

final class CidFontWriter extends PdfIndirectObject
{
    //--------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------
    CidFontWriter(PdfDocument pdfDoc, Type0Font font)
    {
        super(pdfDoc);

        this.font = font;
        this.descriptor = new FontDescriptorWriter(pdfDoc, font, font.getDescriptorRef());
    }

    //--------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------
    private Type0Font font;
    private FontDescriptorWriter descriptor;

    //--------------------------------------------------------------------
    // Private methods
    //--------------------------------------------------------------------
    /// <summary>
    /// Gets subtype of CID font (/CIDFontType0 or /CIDFontType2).
    /// </summary>
    private String getSubtype()
    {
        // CFF outlines map to /CIDFontType0, and any other table yields /CIDFontType2.
        if (font.getDescriptorRef().getTable().isCff())
            return "/CIDFontType0";
        else
            return "/CIDFontType2";
    }

    //--------------------------------------------------------------------
    // Overrides
    //--------------------------------------------------------------------
    @Override
    protected final void writeEntries(PdfWriter pdfWriter)
    {
        pdfWriter.write("<<");
        pdfWriter.writeEntry("/Type", "/Font");
        pdfWriter.writeEntry("/Subtype", getSubtype());
        pdfWriter.writeNameEntry("/BaseFont", font.getBaseFontSpec());
        // /Identity makes each CID its own glyph index, so the widths in /W are looked up by glyph
        // index.
        pdfWriter.writeEntry("/CIDToGIDMap", "/Identity");
        pdfWriter.writeEntry("/FontDescriptor", descriptor.getReference());
        // Glyphs that have no width in /W take this default of 1000 units.
        pdfWriter.writeIntEntry("/DW", 1000);   // Always 1000
        pdfWriter.writeEntry("/W", font.buildWidthArray());
        // Hardcoded value which is included into all fonts.
        pdfWriter.write("/CIDSystemInfo ");
        pdfWriter.write("<<");
        pdfWriter.writeStringEntry("/Ordering", "Identity");
        pdfWriter.writeStringEntry("/Registry", "Adobe");
        pdfWriter.writeIntEntry("/Supplement", 0);
        pdfWriter.write(">>");
        pdfWriter.write(">>");
    }

    //--------------------------------------------------------------------
    @Override
    protected final void afterWrite(PageWriter resources)
    {
        // The descriptor object is written after this dictionary, which holds only its reference.
        descriptor.writeObject(resources);
    }
}
