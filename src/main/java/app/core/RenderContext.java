package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Output side of {@link DocumentWriter2}: owns the {@link PdfDocument} being written, the pages
 * made so far and the page being drawn. {@link #flush()} writes the whole file: header, catalog
 * (which writes the page tree and the objects it references), the pages with their content
 * streams, the shared resources, the cross-reference table and the trailer.
 */
public final class RenderContext {
    private final ByteSink2 output;
    private final PdfDocument document;
    private final List<PdfPage> pages = new ArrayList<>();
    private PdfPage currentPage;
    private Position rendererState;

    public RenderContext(ByteSink2 output, DocumentSettings settings) {
        this.output = output;
        this.document = new PdfDocument(output, settings);
    }

    public final PdfDocument getDocument() {
        return document;
    }

    /** Starts a page of the given size and adds it to the page tree. */
    public final PdfPage beginPage(float width, float height) {
        currentPage = new PdfPage(document, width, height);
        if (pages.isEmpty()) {
            document.setPageHeight(height);
        }
        document.getPageTree().addKid(currentPage.getReference());
        pages.add(currentPage);
        return currentPage;
    }

    /** The page being drawn, or null between pages. */
    public final PdfPage getPage() {
        return currentPage;
    }

    /** Ends the current page. */
    public final void endPage() {
        currentPage = null;
    }

    public final void setElementOptions(ElementOptions options) {
        document.getSettings().setMetadata(options);
    }

    public final void setLanguage(String language) {
        document.setLanguage(language);
        document.getCatalog().setLanguage(language);
    }

    /** The tagging state of the element renderer, kept until the file is written. */
    public final void setRendererState(Position state) {
        rendererState = state;
    }

    public final Position getRendererState() {
        return rendererState;
    }

    /** Writes the document to the output. */
    public final void flush() {
        IndexedRangeMap offsets = document.getXrefTable();
        ContentObjectWriter writer = new ContentObjectWriter(output, offsets);
        writer.writeLine("%PDF-1.7");
        // Binary comment: marks the file as binary for transfer programs.
        writer.writeLine("%\u00e2\u00e3\u00cf\u00d3");
        PdfCatalog catalog = document.getCatalog();
        catalog.writeObject(writer);
        for (PdfPage page : pages)
            page.writeObject(writer);
        document.factory().writeResources(writer);

        int size = document.getObjectCount() + 1;
        long xrefOffset = output.getPosition();
        writer.writeLine("xref");
        writer.writeLine("0 " + size);
        writer.writeLine("0000000000 65535 f");
        SparseArray<IndexedEntry> entries = offsets.getSegments();
        for (int id = 1; id < size; id++) {
            IndexedEntry entry = entries.get(id);
            if (entry != null && entry.getType() == 1)
                writer.writeLine(String.format("%010d 00000 n", entry.getStart()));
            else
                writer.writeLine("0000000000 65535 f");
        }
        writer.writeLine("trailer");
        writer.write("<<");
        writer.writeInt("/Size", size);
        writer.writeEntry("/Root", catalog.getReference());
        writer.write(">>");
        writer.writeLine("");
        writer.writeLine("startxref");
        writer.writeLine(Long.toString(xrefOffset));
        writer.write("%%EOF");
        writer.flush();
    }
}
