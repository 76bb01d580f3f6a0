/*
 * Turns the bytes of a ByteSink2 into a mutable Bitmap using two BitmapFactory passes. The first
 * pass reads only the image size. The second decodes pixels at a power-of-two sample size, chosen
 * so the result still covers fullBounds. When orientation is 6, EXIF data is read before decoding
 * and ColorUtil.applyOrientation is applied afterwards. For a non-empty source, the position is
 * put back to its starting offset between passes and before returning.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;

/**
 * Decodes image bytes into a bitmap with explicit sampling and rotation.
 */
public final class BitmapDecoder {
    /**
     * Target box for sampling; a larger source is halved repeatedly until another halving would
     * make either side smaller than this box.
     */
    private static final Rect fullBounds = new Rect(0, 0, 3264, 2448);

    // Cached options for unscaled decodes
    private static final BitmapFactory.Options defaultOptions = 
        createOptions(1, false);

    // Source data
    private ByteSink2 source;
    private final int orientation;

    // Private state
    private final ExifReader exifHelper;
    /**
     * True when the latest non-empty decode used a sample size above 1; it is rewritten on each
     * such decode.
     */
    private boolean sampled;

    public BitmapDecoder(ByteSink2 source, int orientation) {
        this.source = source;
        this.orientation = orientation;
        this.exifHelper = new ExifReader();
    }

    private static BitmapFactory.Options createOptions(int sampleSize, boolean boundsOnly) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = boundsOnly;

        if (!boundsOnly) {
            // Mutable, unscaled ARGB_8888 decode at the given sample size
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = sampleSize;
            opts.inMutable = true;
            opts.inScaled = false;
        }
        return opts;
    }

    /**
     * Null counts as supported so that a failed decode skips the copy below and returns null
     * instead of throwing a NullPointerException.
     */
    private static boolean isSupportedConfig(Bitmap bm) {
        if (bm == null) return true;
        Bitmap.Config cfg = bm.getConfig();
        return cfg == Bitmap.Config.ALPHA_8 || cfg == Bitmap.Config.RGB_565 || cfg == Bitmap.Config.ARGB_4444 || cfg == Bitmap.Config.ARGB_8888;
    }

    private static int computeSampleSize(PageBox src, Rect target) {
        int sampleSize = 1;
        if (target != null && !target.isEmpty() && src != null) {
            int srcHeight = src.getHeight();
            int srcWidth = src.getWidth();
            int dstHeight = target.height();
            int dstWidth = target.width();

            if (srcHeight > dstHeight || srcWidth > dstWidth) {
                int halfHeight = srcHeight / 2;
                int halfWidth = srcWidth / 2;

                // Doubles while both halves, divided by the current size, still reach the target.
                // Example: a 6528 x 4896 source against 3264 x 2448 gives halves 3264 and 2448, so
                // size 1 passes. At size 2 they become 1632 and 1224, which fail, so 2 is
                // returned.
                while (halfHeight / sampleSize >= dstHeight && halfWidth / sampleSize >= dstWidth) {
                    sampleSize *= 2;
                }
            }
        }
        return sampleSize;
    }

    /**
     * Decodes the source into a bitmap, applying any needed rotation.
     */
    public final Bitmap decode() throws IOException {
        // A missing or zero-length source yields BitmapPixelOps.createBlank() (a 1 x 1
        // transparent bitmap) rather than an exception.
        if (source == null || source.getLength() == 0L) {
            return BitmapPixelOps.createBlank();
        }

        long startOffset = source.getPosition();
        boolean hasRotation = false;

        if (orientation == 6) {
            // Reading EXIF advances the sink, so the position is reset afterwards, before
            // BitmapFactory sees the data.
            exifHelper.read(source);
            hasRotation = exifHelper.hasRotation();
            source.setPosition(startOffset);
        }

        StreamAdapter stream = new StreamAdapter(source);

        // First pass: read dimensions only
        BitmapFactory.Options boundsOpts = createOptions(1, true);
        BitmapFactory.decodeStream(stream, null, boundsOpts);
        // Rewinds after the bounds pass so the pixel pass starts again at the image's first byte.
        source.setPosition(startOffset);

        // Compute sampling
        PageBox srcSize = PageBox.ofSizeAtResolution(boundsOpts.outWidth, boundsOpts.outHeight, 96.0);
        int sampleSize = computeSampleSize(srcSize, fullBounds);
        sampled = sampleSize != 1;

        // Second pass: decode with options
        BitmapFactory.Options decodeOpts = sampled ?
            createOptions(sampleSize, false) : defaultOptions;

        source.setPosition(startOffset);
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, decodeOpts);

        // Rotate if needed
        if (orientation == 6) {
            bitmap = ColorUtil.applyOrientation(bitmap, hasRotation);
        }

        // Convert config if needed
        if (!isSupportedConfig(bitmap)) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        source.setPosition(startOffset);
        return bitmap;
    }
}
