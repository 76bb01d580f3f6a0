package app.layout2;

import app.core.BitmapImage;
import app.core.Buffer2;
import app.core.ImageFormats;
import app.core.StreamUtil;

/**
 * Turns the metafile pictures (WMF and EMF) of a document into PNG bitmaps while it loads, when
 * the load options ask for images to be processed (LoadOptions.isReady): the pictures are then
 * drawn once, at their own size, instead of by every consumer of the document.
 */
final class MetafilePictures {

    private MetafilePictures() {
    }

    /**
     * Replaces the shape's metafile picture by a PNG drawing of it. Pictures in other formats, and
     * shapes without picture data, are left as they are. A metafile that cannot be drawn is kept;
     * the failure goes to sink as a warning (dropped when sink is null).
     */
    static void process(ChartPart shape, EventHandler sink) {
        byte[] data = shape.getImageData().getPictureBytes();
        if (data == null) {
            return;
        }

        int format = ImageFormats.detectFormat(data);
        // 2 and 3 are the metafile formats (see ImageFormats.extractText).
        if (format != 2 && format != 3) {
            return;
        }

        byte[] png;
        try {
            BitmapImage image = new BitmapImage(data);
            try {
                Buffer2 stream = new Buffer2();
                try {
                    image.saveAs(stream, 6);
                    png = StreamUtil.toBytes(stream);
                } finally {
                    stream.close();
                }
            } finally {
                image.release();
            }
        } catch (RuntimeException ex) {
            DiagnosticLog.logError(sink, 0, "Metafile picture could not be converted to PNG: '{0}'.", ex.getMessage());
            return;
        }

        shape.getImageData().setPictureBytes(png);
    }
}
