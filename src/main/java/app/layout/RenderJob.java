package app.layout;

/**
 * Draws one laid-out drawing object into an off-screen surface and writes the picture out: run
 * paints the layout on the surface (RendererFactory kind 2, a bitmap) and saves the bitmap to the
 * output stream in the image format asked for.
 */
class RenderJob {

    private final Canvas2 surface;
    private final ShapeLayout layout;
    private final ByteStream output;
    private final int imageFormat;

    RenderJob(Canvas2 surface, ShapeLayout layout, ByteStream output, int imageFormat) {
        this.surface = surface;
        this.layout = layout;
        this.output = output;
        this.imageFormat = imageFormat;
    }

    void run() {
        this.layout.render(this.surface, false);
        if (this.output != null && this.surface instanceof RasterCanvas) {
            DocumentConverter image = ((RasterCanvas) this.surface).getImage();
            if (image != null) {
                image.save(this.output, this.imageFormat);
            }
        }
    }
}
