/*
 * Saves laid-out pages as an image in the format the save options choose. create copies the
 * options and document state into fields that every helper reads. It then takes one of two paths.
 * A TIFF save (format 100) covering two or more pages goes through renderMultiplePages; any other
 * case renders a single page. Both paths build a page renderer through createRenderer and hand it
 * to ImageWriter, and the MIME type comes from the save format.
 */
package app.layout2;

import java.util.Iterator;
import app.core.BitmapImage;
import app.core.ByteSink2;
import app.core.FontSource;
import app.core.ImageEncoder2;
import app.core.PageInfo2;

final class PageImageExporter implements ObjectFactory2
{
    private ImageSaveOptions document;
    private LayoutBuilder2 pageRange;
    private SourceData context;
    private EventHandler options;
    private FontSource resources;
    
    private void renderSinglePage(final ByteSink2 byteSink) {
        // Renders only the page firstValue picks from the page count, even when a non-TIFF save
        // selects several pages.
        final PageInfo2 renderer = this.createRenderer(this.document.getPaintMode().getImpl().firstValue(this.pageRange.getPageCount()));
        ImageWriter.write(renderer, renderer.getSize(), byteSink, this.document, this.options, this.resources);
    }
    
    // The first page starts the encoder, every further page is appended to the same image.
    private void renderMultiplePages(final ByteSink2 byteSink) {
        final ColumnSpec paintMode = this.document.getPaintMode();
        // Fewer than two selected pages are rejected here; create sends that case to
        // renderSinglePage instead.
        if (paintMode.getImpl().countValues(this.pageRange.getPageCount()) < 2) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: PageCount");
        }
        final Iterator<Integer> iterator = (Iterator<Integer>)paintMode.getImpl().openIterator(this.pageRange.getPageCount());
        iterator.hasNext();
        final BitmapImage pageStream = this.createPageStream((int)iterator.next());
        try {
            final ImageEncoder2 imageEncoder2 = new ImageEncoder2();
            // Every page keeps the pixel size of the first rendered page (0 keeps each bitmap as is).
            final int width = pageStream.getBitmap() == null ? 0 : pageStream.getBitmap().getWidth();
            final int height = pageStream.getBitmap() == null ? 0 : pageStream.getBitmap().getHeight();
            // The save format code is narrowed to a byte for the encoder; TIFF's 100 fits.
            final byte format = (byte) this.document.getSaveFormat();
            this.document.prepare();
            imageEncoder2.start(byteSink, width, height, format, pageStream);
            while (iterator.hasNext()) {
                final BitmapImage pageStream2 = this.createPageStream((int)iterator.next());
                try {
                    imageEncoder2.addPage(pageStream2);
                }
                finally {
                    // Each later page is closed right after it is appended, so at most the first
                    // page and one other bitmap are open at a time.
                    if (pageStream2 != null) {
                        pageStream2.close();
                    }
                }
            }
        }
        finally {
            if (pageStream != null) {
                pageStream.close();
            }
        }
    }
    
    /**
     * Maps save format codes 100 to 105 to MIME types, and any other code throws. create calls
     * this after rendering, so an unknown format fails only after output has been written.
     */
    private static String mimeTypeFor(final int n) {
        switch (n) {
            case 100: {
                return "image/tiff";
            }
            case 101: {
                return "image/png";
            }
            case 102: {
                return "image/bmp";
            }
            case 103: {
                return "image/x-emf";
            }
            case 104: {
                return "image/jpeg";
            }
            case 105: {
                return "image/gif";
            }
            default: {
                throw new IllegalStateException("Unknown save format requested.");
            }
        }
    }
    
    private PageInfo2 createRenderer(final int n) {
        return new PageRendererFactory().build(this.pageRange.getPage(n), this.context);
    }
    
    private BitmapImage createPageStream(final int n) {
        final PageInfo2 renderer = this.createRenderer(n);
        return ImageWriter.encode(renderer, renderer.getSize(), this.document, this.options, this.resources);
    }
    
    @Override
    public final MimeResult create(final SheetCalcState state) {
        this.document = (ImageSaveOptions)state.owner;
        final Document workbook = state.workbook;
        this.pageRange = workbook.getLayoutState();
        this.context = workbook.getLifecycleHook();
        this.options = workbook.getExporterValue();
        this.resources = workbook.getSettings();
        // c defaults to 1, so non-TIFF formats take the single-page path; for TIFF it becomes the
        // number of selected pages, and 3 pages lead to the multi-page path.
        int c = 1;
        if (this.document.getSaveFormat() == 100) {
            c = this.document.getPaintMode().getImpl().countValues(this.pageRange.getPageCount());
        }
        if (this.document.getSaveFormat() != 100 || c <= 1) {
            this.renderSinglePage(state.sheetData);
        }
        else {
            this.renderMultiplePages(state.sheetData);
        }
        return new MimeResult(mimeTypeFor(this.document.getSaveFormat()));
    }
}
