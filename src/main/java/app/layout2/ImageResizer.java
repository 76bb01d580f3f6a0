/*
 * Replaces an image's drawing options with a rendered raster when processing is on. apply either
 * passes the options through or calls rescaleImage. rescaleImage measures the bounds, paints the
 * fill model into an image processor and reads the rendered size back. It then emits one stream
 * object, placed so the new image stays centred on the old bounds.
 */
package app.layout2;

import app.core.BitmapImage;
import app.core.FloatPacker;
import app.core.ImageFormats;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PageBox;
import app.core.PdfStreamObject;
import app.core.ImageProcessor;
import app.core.Rectangle;

final class ImageResizer extends ImageRenderer2
{
    private FillState converter;
    
    public ImageResizer(final FillState converter, final LayoutContext3 context) {
        super(context);
        this.converter = converter;
    }
    
    private Options rescaleImage(final Options options) {
        final Rectangle bounds = this.getCache().evaluate(options);
        // A zero width or height leaves nothing to render, so the original options are returned
        // unchanged.
        if (MathUtil.isZero(bounds.getWidth()) || MathUtil.isZero(bounds.getHeight())) {
            return options;
        }
        final BitmapImage imageReference = new BitmapImage(this.encodeDefault(options));
        byte[] copy;
        try {
            final ImageProcessor processorImage = new ImageProcessor(imageReference);
            PainterFactory.create(this.converter.getModel(), this.getContext().getRenderer()).paintTo(processorImage, 6, null);
            copy = processorImage.toBytes();
        }
        finally {
            // The source bitmap is closed even when painting or encoding throws.
            imageReference.close();
        }
        final PageBox box = ImageFormats.readImageInfo(copy);
        // The pixel size is divided by the zoom factor to get back to layout units; at zoom 2, a
        // render 200 pixels wide is 100 units wide.
        final float n = (float)box.getWidth() / this.getContext().getZoomFactor();
        final float n2 = (float)box.getHeight() / this.getContext().getZoomFactor();
        final long a = FloatPacker.pack(n, n2);
        // keep the rescaled image centred on the original bounds
        final float n3 = bounds.getX() - (Float.intBitsToFloat((int)a) - bounds.getWidth()) / 2.0f;
        // The same centring on the vertical axis: with bounds height 100 and rendered height 120,
        // 10 is subtracted from y.
        final float n4 = bounds.getY() - (FloatPacker.unpackSecond(a) - bounds.getHeight()) / 2.0f;
        final Options result = new Options();
        result.add(new PdfStreamObject(PackedPoint.pack(n3, n4), a, copy));
        return result;
    }
    
    @Override
    public final Options apply(final Options options) {
        // Effects mode 0 (simplified) turns processing off, and the options pass through untouched.
        if (this.isEmptyFormat()) {
            return options;
        }
        return this.rescaleImage(options);
    }
}
