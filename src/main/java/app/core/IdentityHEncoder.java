/*
 * Writes character codes as two-byte values for a font using the /Identity-H encoding: each code
 * is remapped through the IndexCache subset, and each section is bracketed by the marker
 * characters that beginSection and endSection write.
 */
package app.core;

public final class IdentityHEncoder extends ContentHandler {
    private IndexCache subset;

    public IdentityHEncoder(IndexCache subset) {
        super();
        this.subset = subset;
    }

    @Override
    public final void beginSection(PdfWriter writer) {
        writer.write(">");
    }

    @Override
    public final void endSection(PdfWriter writer) {
        writer.write("<");
    }

    @Override
    public final void finish(PdfWriter writer) {
        writer.writeEntry("/Encoding", "/Identity-H");
    }

    @Override
    public final void writeCommand(int code, int param, PdfWriter writer) {
        int mapped = subset.keyFor(code);
        // High byte first: a mapped value of 0x0102 passes 0x01 and then 0x02 to toHexChars, and
        // bits above the low 16 are dropped.
        writer.write(new String(StringUtils3.toHexChars((byte) (mapped >> 8))));
        writer.write(new String(StringUtils3.toHexChars((byte) mapped)));
    }
}
