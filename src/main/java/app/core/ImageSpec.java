package app.core;

/**
 * The image a TIFF directory decodes into: its size, the decoded samples (one int per sample,
 * pixel-interleaved) and the colour model that turns them into ARGB.
 */
public final class ImageSpec {
    private final int width;
    private final int height;
    private final BaseDecoder colorModel;
    private final RasterSource raster;
    private final DataBuffer buffer;

    private ImageSpec(int width, int height, int bands, BaseDecoder colorModel) {
        this.width = width;
        this.height = height;
        this.colorModel = colorModel;
        this.raster = new RasterSource(width, height, bands);
        this.buffer = new IntGrid(Math.max(1, width * height * bands));
    }

    /**
     * An empty image for the directory. YCbCr (6) and CIE L*a*b* (8) data are stored as 8-bit
     * RGB, since the reader converts them while decoding; JPEG-compressed data (7) comes out of its
     * decoder as RGB or grey too.
     */
    public static ImageSpec fromDirectory(TiffDirectory dir) {
        int photometric = dir.getSampleType();
        int samples = Math.max(1, dir.getSamplesPerPixel());
        int[] stored = dir.getBitsPerSampleArray();
        int[] bits = new int[samples];
        for (int i = 0; i < samples; i++) {
            bits[i] = stored == null ? 1 : stored[Math.min(i, stored.length - 1)];
        }
        if (photometric == 6 || photometric == 8 || (dir.getCompression() == 7 && photometric != 5)) {
            photometric = samples < 3 ? 1 : 2;
            for (int i = 0; i < samples; i++) {
                bits[i] = 8;
            }
        }
        int colorSamples = photometric == 5 ? 4 : photometric == 2 ? 3 : 1;
        boolean hasAlpha = samples > colorSamples;
        BaseDecoder model = new TiffColorModel(photometric, bits, dir.getColorMap(), hasAlpha);
        return new ImageSpec(dir.getImageWidth(), dir.getImageLength(), samples, model);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public BaseDecoder getColorModel() {
        return colorModel;
    }

    public RasterSource getRaster() {
        return raster;
    }

    public DataBuffer getBuffer() {
        return buffer;
    }
}
