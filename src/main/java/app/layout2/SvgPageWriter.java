package app.layout2;

import app.core.ElementOptions;
import app.core.FontManager2;
import app.core.PageInfo2;
import app.core.PageOptions;
import app.core.TextEncoding;
import app.core.TextLayoutFactory;

/**
 * Saves the document as SVG (save format 44): every rendered page is drawn by the core SVG
 * controller into the output stream, the pages one below the other in one standalone UTF-8 SVG
 * document. (SvgWriter, by contrast, serializes an SVG element tree that was read in.)
 */
final class SvgPageWriter extends DocumentExporter {
    private TextLayoutFactory svg;

    /**
     * Opens the SVG document on the output stream; fonts come from the shared font manager.
     * Must run before emit and createResult.
     */
    @Override
    protected final void prepareDocument(SheetCalcState state, ElementOptions options) {
        PageOptions pageOptions = new PageOptions(FontManager2.getInstance());
        pageOptions.setStandalone(true);
        this.svg = new TextLayoutFactory(state.sheetData, pageOptions, null, TextEncoding.utf8());
        this.svg.resume();
    }

    @Override
    protected final void emit(PageInfo2 page) {
        this.svg.paintOn(page);
    }

    /** Writes the collected pages and closes the SVG document. */
    @Override
    protected final MimeResult createResult() {
        this.svg.suspend();
        return new MimeResult("image/svg+xml");
    }
}
