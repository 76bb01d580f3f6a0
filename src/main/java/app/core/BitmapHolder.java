package app.core;

import android.graphics.Bitmap;

import java.io.Closeable;

public class BitmapHolder implements  Closeable {
    private boolean useDefaultDpi;
    /**
     * Runs at most once. It swaps imageInfo for a 96 x 96 dpi box sized to the current bitmap, so
     * the bitmap must be set first.
     */
    protected final void applyDefaultDpi() {
        if (useDefaultDpi) {
            imageInfo = PageBox.ofSize(bitmap.getWidth(), bitmap.getHeight(), 96.0, 96.0);
            useDefaultDpi = false;
        }
    }
    private Bitmap bitmap;
    private int colorDepth;
    private int format;
    /** Takes the decoded bitmap, the file format it was read from, and its image info. */
    protected final void initialize(Bitmap src, int format, PageBox imageInfo) {
        this.bitmap = src;
        this.format = format;
        this.colorDepth = depthOf(src);
        this.imageInfo = imageInfo;
    }
    /** Bits per pixel of the bitmap's pixel layout. */
    private static int depthOf(Bitmap src) {
        if (src == null || src.getConfig() == null) {
            return 32;
        }
        switch (src.getConfig()) {
            case ALPHA_8:
                return 8;
            case RGB_565:
            case ARGB_4444:
                return 16;
            default:
                return 32;
        }
    }
    /** The file format the image was read from (ImageFormats numbering; 0 when not known). */
    public final int getFormat() {
        return format;
    }
    public final int getHeight3() {
        return bitmap.getHeight();
    }
    private PageBox imageInfo;
    public final PageBox getImageInfo() {
        return imageInfo;
    }
    public final void setImageInfo(PageBox value) {
        imageInfo = value;
    }
    public final int getWidth2() {
        return bitmap.getWidth();
    }
    /**
     * Multi-page formats and images carrying only the default resolution are reported at 96 dpi.
     */
    protected final void initDefaultDpiFlag(PageBox imageInfo, int format) {
        useDefaultDpi = ImageFormats.isMultiPageFormat(format) || imageInfo.isDefaultResolution();
    }
    public final float getHorizontalDpi() {
        // While the flag is set, imageInfo is ignored, even if it holds another resolution.
        if (useDefaultDpi) {
            return 96.0F;
        }
        return (float) imageInfo.getXResolution();
    }
    public final float getVerticalDpi() {
        if (useDefaultDpi) {
            return 96.0F;
        }
        return (float) imageInfo.getYResolution();
    }
    /** Same as {@link #getWidth2()}: the width in pixels. */
    public final int getWidth() {
        return getWidth2();
    }

    /** Same as {@link #getHeight3()}: the height in pixels. */
    public final int getHeight() {
        return getHeight3();
    }

    /** Same as {@link #getColorDepth()}. */
    public int getDepth() {
        return colorDepth;
    }

    /** Same as {@link #getBitmap()}. */
    public final Bitmap toBitmap() {
        return bitmap;
    }

    public final void setBitmap(Bitmap value) {
        bitmap = value;
    }
    protected final void setColorDepth(int value) {
        colorDepth = value;
    }
    public final Bitmap getBitmap() {
        return bitmap;
    }
    public final int getColorDepth() {
        return colorDepth;
    }
    public final void release()
    {
            recycleBitmap();
    }

    /** Same as {@link #release()}. */
    public final void dispose()
    {
            recycleBitmap();
    }


    /**
     * Safe to call repeatedly. Afterwards getWidth2 and getHeight3 throw NullPointerException
     * because bitmap is null.
     */
    private void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        imageInfo = null;
    }

    protected BitmapHolder() {
    }

    @Override
    public void close() {
        recycleBitmap();
    }
}
