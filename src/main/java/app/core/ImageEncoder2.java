package app.core;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * Writes page images into one output: TIFF (format 100) keeps every page, one image file
 * directory per page; the single-image formats (101 PNG, 102 BMP, 104 JPEG; others as PNG)
 * take the first page only. Each page is scaled to the given pixel size when it differs.
 */
public final class ImageEncoder2 {
    private static final int TIFF = 100;
    private static final int BMP = 102;
    private static final int JPEG = 104;

    private TiffImageEncoder tiff;
    private int width;
    private int height;

    private Bitmap sized(BitmapImage page) {
        Bitmap bitmap = page.getBitmap();
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Writes image alone as format, width × height pixels. */
    public void encode(BitmapImage image, ByteSink2 output, int width, int height, byte format) {
        start(output, width, height, format, image);
    }

    /**
     * Starts the output with the first page; with TIFF, later pages are added by
     * {@link #addPage}.
     */
    public void start(ByteSink2 output, int width, int height, byte format, BitmapImage firstPage) {
        this.width = width;
        this.height = height;
        Bitmap bitmap = sized(firstPage);
        switch (format) {
            case TIFF:
                tiff = new TiffImageEncoder();
                tiff.setOutput(output);
                tiff.writeImageWithMetadata(new TiffDirectory(), bitmap, true);
                return;
            default:
                try {
                    if (format == BMP) {
                        BmpEncoder encoder = new BmpEncoder();
                        encoder.setOutput(output);
                        encoder.encode(bitmap);
                        return;
                    }
                    StreamOutputAdapter stream = new StreamOutputAdapter(output);
                    bitmap.compress(format == JPEG ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                } catch (IOException e) {
                    throw new IllegalStateException(e.getMessage(), e);
                }
        }
    }

    /** Appends page after the pages written so far; only TIFF holds more than one page. */
    public void addPage(BitmapImage page) {
        if (tiff != null) {
            tiff.writeImage(-1, sized(page));
        }
    }
}
