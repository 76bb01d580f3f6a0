/*
 * Turns content into a bitmap whose transparency follows a mask and returns it as a positioned
 * image object. apply splits the input, renders the first part at 200 dpi, and builds a second
 * mask with buildMask: either the default encoding or a rendering made with Color2.RED, masked on
 * red and padded with a white border. blendMasks then keeps the smaller of the two alphas per
 * pixel. The result is placed over the content's bounds, followed by any second part of the split.
 */
package app.layout2;

import app.core.BitmapImage;
import app.core.ImagePixels;
import app.core.Buffer2;
import app.core.Color2;
import app.core.ColorRange;
import app.core.ImageProcessor;
import app.core.IntRect;
import app.core.MathUtil;
import app.core.Options;
import app.core.PdfStreamObject;
import app.core.Rectangle;
import app.core.StreamUtil;

final class ImageRenderer extends ImageRenderer2 {
    /**
     * Drives both the rendering and the border width; a zero value makes apply return its input
     * unchanged.
     */
    private NumericLength length;

    public ImageRenderer(NumericLength length2, LayoutContext3 context) {
        super(context);
        this.length = length2;
    }

    private byte[] renderAtDpi(Options progress, float dpi) {
        Options progress2 = RunStackVisitor.visitAndGet(progress, (float) this.length.getValue());
        // The border is the length in pixels scaled from 96 dpi, so a length of 10 at 48 dpi gives
        // toPixels(5).
        int maxDimension = toPixels(this.length.getValue() * (dpi / 96.0F));
        // A border of 2 pixels or less at a dpi other than 96 is recomputed from the unscaled
        // length, and the image is then rendered at 96 as well.
        if (maxDimension <= 2 && !MathUtil.nearlyEqual(dpi, 96.0F)) {
            maxDimension = toPixels(this.length.getValue());
            dpi = 96.0F;
        }
        // The bitmap is released in the finally block whether or not masking and padding succeed.
        BitmapImage mask = new BitmapImage(encodeImage(progress2, dpi, Color2.RED));
        try {
            mask.applyMask(new ColorRange(Color2.RED, 0));
            ImageProcessor p = new ImageProcessor(mask);
            p.addWhiteBorder(maxDimension, false);
            return p.toBytes();
        } finally {
            mask.release();
        }
    }

    /**
     * Lowers each pixel's alpha in the upper mask to the bevel mask's alpha wherever the upper one
     * is higher, giving min(upper, bevel) per pixel. It then saves the upper mask in format 6 and
     * returns those bytes. With bevel true, the bevel alpha is inverted first, so 200 becomes 55.
     * Each bitmap and the buffer is released in its own finally block, so a failure midway frees
     * what was already opened.
     */
    static byte[] blendMasks(byte[] upperMaskBytes, byte[] bevelMaskBytes, boolean bevel) {
        byte bevelMaskByte;
        BitmapImage upperMask = new BitmapImage(upperMaskBytes);
        try {
            BitmapImage mask = new BitmapImage(upperMask.getWidth(), upperMask.getHeight());
            try {
                BitmapImage bevelMask = new BitmapImage(bevelMaskBytes);
                try {
                    // The bevel mask is copied from its full area onto the full area of a canvas
                    // the size of the upper mask, so both masks line up pixel for pixel in the
                    // loop.
                    bevelMask.copyRegionTo(new IntRect(0, 0, bevelMask.getWidth(), bevelMask.getHeight()), mask, new IntRect(0, 0, mask.getWidth(), mask.getHeight()));
                } finally {
                    bevelMask.release();
                }
                ImagePixels maskPixels = mask.toPixmap();
                ImagePixels dstPixels = upperMask.toPixmap();
                int pixelCount = maskPixels.size();
                for (int p = 0; p < pixelCount; p++) {
                    if (bevel) {
                        bevelMaskByte = (byte) (255 - (maskPixels.alphaAt(p) & 255));
                    } else {
                        bevelMaskByte = maskPixels.alphaAt(p);
                    }
                    // Both alphas are masked with 255 because Java bytes are signed: alpha 200 is
                    // held as -56 and would otherwise compare as smaller.
                    if ((dstPixels.alphaAt(p) & 255) > (bevelMaskByte & 255)) {
                        dstPixels.copyPixel(p, bevelMaskByte);
                    }
                }
                maskPixels.flush();
                dstPixels.flush();
            } finally {
                mask.release();
            }
            Buffer2 buffer = new Buffer2();
            try {
                upperMask.saveAs(buffer, 6);
                byte[] bevelMasks = StreamUtil.toByteArray(buffer);
                return bevelMasks;
            } finally {
                buffer.release();
            }
        } finally {
            upperMask.release();
        }
    }

    /**
     * Chooses how the second mask is made. Once the context reports done, the default encoding is
     * transformed with a white border of the unscaled length. Before that, a context with no pages
     * renders at 48 dpi and one with pages at 96.
     */
    private byte[] buildMask(Options progress2) {
        if (getContext().isDone()) {
            return BitmapOps.transformBytes(encodeDefault(progress2), toPixels(this.length.getValue()), Color2.WHITE, isEmptyFormat());
        } else if (getContext().getPageCount() == 0) {
            return renderAtDpi(progress2, 48.0F);
        } else {
            return renderAtDpi(progress2, 96.0F);
        }
    }

    @Override
    public final Options apply(Options progress2) {
        if (MathUtil.isZero(this.length.getValue())) {
            return progress2;
        }
        // Only the first part of a split at 32768 is rendered; split[1], when present, is added
        // after the image unchanged.
        Options[] split = NodeSplitter.splitNodes(progress2, 32768);
        Options processedImage = split[0];
        // A null rendering leaves nothing to draw, so the original content is returned.
        byte[] bevelMask = encodeImage(processedImage, 200.0f, Color2.TRANSPARENT);
        if (bevelMask == null) {
            return progress2;
        }
        // The 200 dpi rendering is the upper mask and bevel is false, so the alpha from buildMask
        // is used as it is.
        byte[] blended = blendMasks(bevelMask, buildMask(processedImage), false);
        Rectangle bounds = getCache().evaluate(processedImage);
        // The image is placed over the bounds of the content it was rendered from.
        PdfStreamObject result = new PdfStreamObject(app.core.PackedPoint.pack(bounds.getX(), bounds.getY()),
                app.core.FloatPacker.pack(bounds.getWidth(), bounds.getHeight()), blended);
        Options r = new Options();
        r.add(result);
        if (split[1] != null) {
            r.add(split[1]);
        }
        return r;
    }
}
