/*
 * Writes a composite font over a font subset. The top-level dictionary references a CID descendant
 * font and a ToUnicode CMap stream. The constructor builds the Identity-H encoder, the CMap
 * writer, the descendant writer and the stream from that subset. writeEntries writes only
 * references, and afterWrite then writes the descendant and the ToUnicode stream so those
 * references resolve.
 */
package app.core;

public final class Type0Font extends PdfFont {
    private IndexCache font;
    private BfCharCmapWriter cidSystemInfo;
    private CidFontWriter cidFont;
    private PdfStreamObject2 toUnicode;

    public Type0Font(PdfDocument doc, boolean includeNoncfFonts, boolean embeddingEnabled, CompositeFontWriter compositeFont) {
        super(doc, includeNoncfFonts, embeddingEnabled, new IdentityHEncoder(compositeFont.getSubset()), compositeFont);
        this.font = compositeFont.getSubset();
        this.cidSystemInfo = new BfCharCmapWriter(this.font);
        this.cidFont = new CidFontWriter(doc, this);
        this.toUnicode = new PdfStreamObject2(doc);
    }

    private void writeCidSystemInfo(PageWriter writer) {
        // The CMap text goes into the ToUnicode stream's writer under the name
        // "Adobe-Identity-UCS" before the stream object is written, so the stream has its content
        // when it is written.
        this.cidSystemInfo.writeCMap(this.toUnicode.getWriter(), "Adobe-Identity-UCS");
        this.toUnicode.writeObject(writer);
    }

    /**
     * Emits one run as the first CID followed by the bracketed widths, for example 5[500 600]; the
     * trailing space is cut before the closing bracket, and an empty list writes nothing.
     */
    private static void appendWidths(IntList widths, int firstCid, StringBuilder c) {
        if (widths.size() != 0) {
            StringBuilders.appendIfNotNull(c, IntFormat.intToString(firstCid));
            c.append('[');
            for (int i = 0; i < widths.size(); i++) {
                StringBuilders.appendIfNotNull(c, IntFormat.intToString(widths.get(i)));
                c.append(' ');
            }
            c.setLength(c.length() - 1);
            c.append(']');
        }
    }

    final String buildWidthArray() {
        StringBuilder c = new StringBuilder();
        c.append('[');
        SparseArray<Integer> glyphs = this.font.getKeys();
        IntList widths = new IntList();
        int firstCid = 0;
        int lastCid = 0;
        // consecutive CIDs are only merged into one run for large glyph sets
        boolean mergeCids = glyphs.size() > 4000;
        for (int i = 0; i < glyphs.size(); i++) {
            int cid = glyphs.keyAt(i);
            int gid = glyphs.valueAt(i).intValue();
            int width = scaleToUnits(this.font.getStore().getFont().advanceWidth(gid));
            // Glyphs whose scaled width is exactly 1000 are left out of the array.
            if (width != 1000) {
                // A new run starts unless merging is on and the CID directly follows the previous
                // one. With more than 4000 glyphs, CIDs 5, 6 and 7 with widths 500, 600 and 700
                // give 5[500 600 700]; otherwise they give 5[500]6[600]7[700]. A CID skipped for
                // width 1000 breaks the run, because lastCid is not advanced for it.
                if (!mergeCids || widths.size() <= 0 || cid != lastCid + 1) {
                    appendWidths(widths, firstCid, c);
                    widths.clear();
                    widths.add(width);
                    firstCid = cid;
                    lastCid = cid;
                } else {
                    lastCid = cid;
                    widths.add(width);
                }
            }
        }
        // Flushes the last open run.
        appendWidths(widths, firstCid, c);
        return c.append(']').toString();
    }

    final IndexCache getFontProgram() {
        return this.font;
    }

    @Override
    protected final void writeEntries(PdfWriter ps) {
        ps.writeLine("<<");
        ps.writeEntry("/Type", "/Font");
        ps.writeEntry("/Subtype", "/Type0");
        getEncoding().finish(ps);
        ps.writeNameEntry("/BaseFont", getBaseFontSpec());
        ps.writeEntry("/DescendantFonts", StringUtils2.format("[{0}]", this.cidFont.getReference()));
        ps.writeEntry("/ToUnicode", this.toUnicode.getReference());
        ps.writeLine(">>");
    }

    @Override
    protected final void afterWrite(PageWriter writer) {
        super.afterWrite(writer);
        this.cidFont.writeObject(writer);
        writeCidSystemInfo(writer);
    }
}
