/*
 * Indirect PDF stream object whose content is built up in an in-memory buffer through the write
 * helpers, then emitted with its dictionary and an encoding filter. writeEntries writes the
 * dictionary, with /Length as a reference to a separate integer object, because the encoded size
 * is only known after encoding. That object is filled in while writing and output by afterWrite.
 * Subclasses add dictionary entries through writeHeaderExtras and writeDictionaryEntries, and can
 * change the filter choice.
 */
package app.core;

public class PdfStreamObject2 extends PdfIndirectObject
{
    private Buffer2 contents;
    private PdfWriter writer;
    private IntCommand lengthObject;

    public PdfStreamObject2(PdfDocument context)
    {
        super(context);
        this.reset2();
    }

    private void reset2()
    {
        this.contents = new Buffer2();
        this.writer = new PdfWriter(this.contents);
    }

    final void writePairName(String name, String value)
    {
        this.writer.writePair(name, value);
        this.writer.write(" ");
    }

    protected void writeHeaderExtras()
    {
    }

    @Override
    protected final void writeEntries(PdfWriter writer)
    {
        try
        {
            this.writeHeaderExtras();
            writer.write("<<");
            this.lengthObject = new IntCommand(this.getDocument());
            this.writeDictionaryEntries(writer);

            // Length is written as an indirect reference because the encoded size is not known
            // yet.
            writer.writeEntry("/Length", this.lengthObject.getReference());
            final ImageFilter2 filter = this.createFilter();
            filter.writeParameters(writer);
            writer.write(">>");
            writer.writeLine("stream");
            // The encoded size is measured as the change in output position across encode,
            // excluding the trailing line break.
            long startPos = writer.getOutput().getPosition();
            filter.encode(this.contents, writer.getOutput(), this.contents.size());
            this.lengthObject.setValue((int) (writer.getOutput().getPosition() - startPos));
            writer.write("\r\n");
            writer.write("endstream");
        }
        finally
        {
            // Runs even when writing fails, and swaps in a new empty buffer and writer, so content
            // written before this call is dropped.
            this.reset2();
        }
    }

    @Override
    protected void afterWrite(final PageWriter context)
    {
        // Valid only after writeEntries, which creates the length object and sets its value.
        this.lengthObject.writeObject(context);
    }

    final void writeString(String text)
    {
        this.writer.write(text);
    }

    final void writeByte(byte b)
    {
        this.writer.writeByte(b);
    }

    final void writeFloats(float[] matrix)
    {
        this.writer.writeFloats(matrix);
    }

    final void writeBytes(byte[] bytes, int count)
    {
        this.writer.writeBytes(bytes, 0, count);
    }

    final void writeTriple(String r, String g, String b)
    {
        this.writer.writeTriple(r, g, b);
        this.writer.write(" ");
    }

    void writeDictionaryEntries(final PdfWriter writer)
    {

    }

    ImageFilter2 createFilter()
    {
        // Content under 200 bytes is never compressed, whatever the settings.
        if (this.contents.size() < 200L)
        {
            return new EmptyFilter2();
        }
        else
        {
            int compressionType = this.getDocument().getSettings().getStreamCompression();

            // Settings 1 and 3 both select Flate, 2 selects LZW and 0 selects none; any other
            // value throws.
            switch (compressionType)
            {
                case 0:
                    return new EmptyFilter2();
                case 1:
                    return new FlateDecodeFilter();
                case 2:
                    return new LzwFilter();
                case 3:
                    return new FlateDecodeFilter();
                default:
                    throw new IllegalStateException("Unknown text compression filter type.");
            }
        }
    }

    final void writeName(String name)
    {
        this.writer.writeName(name);
    }

    /** Writes an operator line made from the pattern with {0} filled in, e.g. "{0} w". */
    final void writeNameValue(String pattern, String value)
    {
        this.writer.writeLine(StringUtils2.format(pattern, value));
    }

    /** Writes the six numbers of the matrix followed by the operator, e.g. "1 0 0 1 72 700 Tm". */
    final void writeReference(FloatMatrix reference, String postfix)
    {
        float[] m = reference.getElements();
        for (int i = 0; i < m.length; i++)
        {
            if (i > 0)
                this.writer.write(" ");
            this.writer.write(PdfWriter.formatNumber(m[i]));
        }
        this.writer.write(" ");
        this.writer.write(postfix);
        // A trailing space separates the operator from what follows.
        this.writer.write(" ");
    }

    final void writeNumber(long id)
    {
        // x is the float whose bits are the low 32 bits of id; y comes from PointFactory.getY, and
        // the two are written with a space between them.
        this.writer.writeFloat(Float.intBitsToFloat((int) id));
        this.writer.write(" ");
        this.writer.writeFloat(PointFactory.getY(id));
    }

    final ByteSink2 getContents()
    {
        return this.contents;
    }

    final PdfWriter getWriter()
    {
        return this.writer;
    }
}
