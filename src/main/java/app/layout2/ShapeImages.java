package app.layout2;

import app.core.BitmapCreationException;

/**
 * Replaces what a shape holds by a picture of it, for save formats that cannot keep the shape's
 * own content (ShapeConverter2.processText).
 */
final class ShapeImages {

    private ShapeImages() {
    }

    /**
     * Draws the shape as it appears on the page into a metafile (as ChartPart.create does) and
     * stores that as the shape's picture. A shape that cannot be drawn keeps its content; the
     * failure goes to sink as a warning (dropped when sink is null).
     */
    static void renderTo(ChartPart shape, EventHandler sink) {
        byte[] bytes;
        try {
            ShapeDrawing drawing = shape.createWrapper();
            ImageSaveOptions options = new ImageSaveOptions(103);
            options.setEmbedFonts(false);
            app.core.Buffer2 stream = new app.core.Buffer2();
            try {
                drawing.drawStream(stream, options);
                stream.seek(0L);
                bytes = app.core.StreamUtil.toBytes(stream);
            } finally {
                stream.close();
            }
        } catch (BitmapCreationException ex) {
            if (sink != null) {
                sink.handle(new FormatMapper(1, 8, "Shape has invalid size or other parameters and cannot be rendered."));
            }
            return;
        }
        shape.getImageData().setPictureBytes(bytes);
    }
}
