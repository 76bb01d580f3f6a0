package app.core;

import java.nio.charset.Charset;

/**
 * A simple (single-byte) TrueType font object: WinAnsi codes 32..255, a /Widths array for
 * them and a font descriptor that carries the font file (or only metrics).
 */
public final class SimpleFont extends PdfFont {
    private static final int FIRST_CHAR = 32;
    private static final int LAST_CHAR = 255;

    private FontDescriptorWriter descriptor;

    public SimpleFont(PdfDocument document, boolean bold, boolean italic, AbstractPatternPrinter fontFile) {
        super(document, bold, italic, new WinAnsiEncoding(), fontFile);
        // Created once, so every write refers to the same descriptor object.
        this.descriptor = new FontDescriptorWriter(document, this, fontFile);
    }

    /**
     * Widths of codes FIRST_CHAR..LAST_CHAR in thousandths of an em: each code is decoded as
     * windows-1252, then mapped through the cmap to its glyph.
     */
    final String buildWidthArray() {
        FontProgram table = getDescriptorRef().getTable();
        Charset winAnsi = Charset.forName("windows-1252");
        StringBuilder c = new StringBuilder();
        c.append('[');
        for (int code = FIRST_CHAR; code <= LAST_CHAR; code++) {
            int codePoint = new String(new byte[] {(byte)code}, winAnsi).codePointAt(0);
            int glyphId = table.getGlyphs().getGlyphOrNull(codePoint).getStart();
            if (code > FIRST_CHAR) {
                c.append(' ');
            }
            c.append(IntFormat.intToString(scaleToUnits(table.advanceWidth(glyphId))));
        }
        return c.append(']').toString();
    }

    @Override
    protected final void writeEntries(PdfWriter writer) {
        writer.writeLine("<<");
        writer.writeEntry("/Type", "/Font");
        writer.writeEntry("/Subtype", "/TrueType");
        writer.writeNameEntry("/BaseFont", getBaseFontSpec());
        writer.writeIntEntry("/FirstChar", FIRST_CHAR);
        writer.writeIntEntry("/LastChar", LAST_CHAR);
        writer.writeEntry("/Widths", buildWidthArray());
        writer.writeEntry("/FontDescriptor", this.descriptor.getReference());
        getEncoding().finish(writer);
        writer.writeLine(">>");
    }

    @Override
    protected final void afterWrite(PageWriter writer) {
        super.afterWrite(writer);
        this.descriptor.writeObject(writer);
    }
}
