package app.core;

/**
 * A pixel-interleaved raster: width x height pixels whose samples lie pixelStride apart, rows
 * scanlineStride apart, band b of a pixel at bandOffsets[b] from the pixel's first sample.
 * transferType is the sample type (0 byte, 1 unsigned short, 2 short, 3 int).
 */
public abstract class RasterLayout {
    private final int transferType;
    private final int width;
    private final int height;
    private final int pixelStride;
    private final int scanlineStride;
    private final int[] bandOffsets;

    protected RasterLayout(int transferType, int width, int height, int pixelStride, int scanlineStride, int[] bandOffsets) {
        this.transferType = transferType;
        this.width = width;
        this.height = height;
        this.pixelStride = pixelStride;
        this.scanlineStride = scanlineStride;
        this.bandOffsets = bandOffsets.clone();
    }

    public final int getTransferType() {
        return transferType;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getNumBands() {
        return bandOffsets.length;
    }

    /** The index in the sample storage of band b of pixel (x, y). */
    protected final int indexOf(int x, int y, int b) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IndexOutOfBoundsException("(" + x + ", " + y + ") is outside the raster");
        }
        return y * scanlineStride + x * pixelStride + bandOffsets[b];
    }

    /** The number of samples the storage holds. */
    protected final int storageSize() {
        int last = 0;
        for (int offset : bandOffsets) {
            last = Math.max(last, offset);
        }
        return height == 0 || width == 0 ? 0 : (height - 1) * scanlineStride + (width - 1) * pixelStride + last + 1;
    }

    public abstract int getSample(int x, int y, int b);

    public abstract void setSample(int x, int y, int b, int value);
}
