package app.layout;

import app.font.cff.TableCell;

/**
 * The output a sheet export draws its pages to: a layer visitor (device; the PDF page writer,
 * app.font.cff.PageRenderer, for a PDF) -- or, for an image export, a bitmap the page is painted
 * into (paint). release lets go of the device once the output is written.
 */
class RenderDevice {

    private TableCell device;

    RenderDevice(TableCell device) {
        this.device = device;
    }

    /** The visitor the pages are written through; null once released. */
    TableCell getDevice() {
        return this.device;
    }

    /**
     * Paints the page's drawing into graphics, scaled so that the paper fills the graphics' image
     * (the page size in inches, the drawing in points). A page without a drawing leaves the image
     * as it is.
     */
    void paint(PageRecord page, ImageGraphics graphics) {
        if (page == null || page.content == null || page.width <= 0 || page.height <= 0) {
            return;
        }
        float scaleX = (float) (graphics.getWidth() / (page.width * 72.0));
        float scaleY = (float) (graphics.getHeight() / (page.height * 72.0));
        android.graphics.Canvas canvas = graphics.getCanvas();
        int saved = canvas.save();
        try {
            canvas.scale(scaleX, scaleY);
            RasterLayerVisitor visitor = new RasterLayerVisitor(canvas, graphics.isAntiAlias());
            visitor.visitLayer(page.content);
            visitor.finish();
        } finally {
            canvas.restoreToCount(saved);
        }
    }

    /** Ends the output: the device finishes what it wrote. */
    void finish() {
        if (this.device != null) {
            this.device.finish();
        }
    }

    /** Lets go of the device; painting stays possible (it needs none). */
    void release() {
        this.device = null;
    }
}
