package app.layout;

import java.util.ArrayList;

/**
 * Pages are laid out once in the constructor, so the page count reflects the options given then.
 */
class WorkbookRenderer {
    private RenderEngine pageRenderer;
    private Context2 document;
    private RenderSettings options;
    private int pageCount = 0;

    public WorkbookRenderer(Context2 document, RenderSettings options) {
        this.document = document;
        this.options = options;
        this.pageRenderer = new RenderEngine(document);
        this.pageRenderer.renderer = RendererFactory.create(options, document.getSettings());
        this.pageRenderer.buildPages(this.options);
        ArrayList pageList = this.pageRenderer.pages;
        if (pageList != null) {
            // With no page list the count stays 0.
            this.pageCount = pageList.size();
        }
        new ArrayList();
    }

    private void checkPageIndex(int index) {
        // Indices below options.getStartPage() are rejected; the message calls that value the
        // starting page index.
        if (index < this.options.getStartPage()) {
            throw new IllegalArgumentException
                    ("Index of to be rendered page must be not less than page index set in ImageOrPrintOptions: "
                            + this.options.getStartPage());
        }
    }

    public int getPageCount() {
        return this.pageCount;
    }

    void renderPage(int index, ByteStream stream) {
        this.checkPageIndex(index);
        this.pageRenderer.outputPage(index, this.options, stream);
    }

    void renderTo(ByteStream stream) {
        // This changes the caller's options: with margin other than 67 and save format 0, the
        // save format is set to 20 before the format check.
        if (this.options.getMargin() != 67 && this.options.getSaveFormat() == 0) {
            this.options.setSaveFormat(20);
        }

        // Only margin 67 or save format 20 or 21 print. Any other setting throws, and a null stream
        // returns quietly only when the settings pass.
        if (this.options.getMargin() == 67 ||
                this.options.getSaveFormat() == 21 ||
                this.options.getSaveFormat() == 20) {
            if (stream == null) {
                return;
            }
            this.pageRenderer.printPages(stream, this.options);
            return;
        }
        throw new FormatException(20, "WorkbookRender only support Tiff/XPS");
    }
}
