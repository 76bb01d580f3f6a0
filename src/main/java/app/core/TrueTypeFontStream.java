/*
 * Writes the font store as the stream content and records its byte length in a separate IntCommand
 * object. That object is referenced from the dictionary as /Length1 and written after the stream.
 * writeHeaderExtras must run before writeDictionaryEntries and afterWrite, because it is what
 * creates fontFile.
 */
package app.core;

/// <summary>Represents a font file stream.</summary>
final class TrueTypeFontStream extends ResourceElement
{
    private IntCommand fontFile;

    TrueTypeFontStream(PdfDocument document, IndexCache resource)
    {
        super(document, resource);
    }

    @Override
    protected final void writeHeaderExtras()
    {
        // the font program (the subset of the used glyphs) is the stream content
        this.getResource().getStore().writeTo(this.getContents());
        fontFile = new IntCommand(this.getDocument());
        // The length is read after the store has been written into the contents, so it counts the
        // whole font program.
        fontFile.setValue((int)this.getContents().getLength());
    }

    @Override
    final String getName()
    {
        return "/FontFile2";
    }

    @Override
    protected final void afterWrite(PageWriter context)
    {
        super.afterWrite(context);
        fontFile.writeObject(context);
    }

    @Override
    final void writeDictionaryEntries(PdfWriter writer)
    {
        writer.writeEntry("/Length1", fontFile.getReference());
    }
}
