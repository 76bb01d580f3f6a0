package app.layout2;

import app.core.ElementOptions;
import app.core.ErrorException;
import app.core.PageInfo2;
import app.core.PostScriptWriter2;

/**
 * Saves the document as PostScript (save format 47): every rendered page is walked by the core
 * PostScript writer, which buffers the page bodies and writes the header, the resources and the
 * pages into the output stream when the document is finished.
 */
final class PostScriptWriter extends DocumentExporter {
    private PostScriptWriter2 writer;

    /** Must run before emit and createResult, which use the writer made here. */
    @Override
    protected final void prepareDocument(SheetCalcState state, ElementOptions options) {
        this.writer = new PostScriptWriter2(state.sheetData, options, new ErrorException());
    }

    @Override
    protected final void emit(PageInfo2 page) {
        page.accept(this.writer.getContext());
    }

    /** Writes the collected pages as one PostScript document. */
    @Override
    protected final MimeResult createResult() {
        this.writer.writeDocument();
        return new MimeResult("application/postscript");
    }
}
