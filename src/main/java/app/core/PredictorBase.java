package app.core;

import java.io.IOException;

/**
 * Base of the TIFF strip and tile decompressors. The reader sets the stream, the strip or tile
 * position and the sample layout; {@link #decode(byte[], int, int, int)} then unpacks the
 * compressed bytes of that strip into a destination array, row by row.
 * <p>
 * The tile fields describe the whole strip or tile as stored in the file; the region fields
 * the part of it that is actually wanted. A decompressor that can skip unwanted data swaps the
 * region in for the tile in {@link #saveState()} and back in {@link #restoreState()}.
 */
public abstract class PredictorBase {
    /** The file being read. */
    protected ByteSink2 input;
    /** Reads the file in its byte order; shares its position with input. */
    protected ByteOrderReader reader;
    /** File offset of the compressed strip or tile. */
    protected long offset;
    /** Number of compressed bytes of the strip or tile. */
    protected int length;
    /** TIFF Predictor field: 1 none, 2 horizontal differencing. */
    protected int predictor = 1;
    /** Bits of each sample of a pixel. */
    protected int[] bitsPerSample = new int[] {1};
    protected int samplesPerPixel = 1;

    protected int tileX;
    protected int tileY;
    protected int tileWidth;
    protected int tileHeight;

    protected int regionX;
    protected int regionY;
    protected int regionWidth;
    protected int regionHeight;

    /**
     * Unpacks the strip or tile into destination from offset on, one row every stride bytes,
     * each row holding the pixels at bitsPerPixel bits.
     */
    public abstract void decode(byte[] destination, int offset, int bitsPerPixel, int stride) throws IOException;

    /**
     * Called before a strip or tile is decoded. By default the whole tile is wanted, so the
     * region is made the tile.
     */
    public void saveState() {
        if (regionWidth <= 0 || regionHeight <= 0) {
            regionX = tileX;
            regionY = tileY;
            regionWidth = tileWidth;
            regionHeight = tileHeight;
        }
    }

    /** Called after a strip or tile is decoded; positions the stream after the compressed data. */
    public void restoreState() throws IOException {
        if (input != null) {
            input.seek(offset + length);
        }
    }

    public final void setInput(ByteSink2 input) {
        this.input = input;
    }

    public final void setIfdReader(ByteOrderReader reader) {
        this.reader = reader;
    }

    public final void setStripOffset(long offset) {
        this.offset = offset;
    }

    public final void setStripByteCount(int length) {
        this.length = length;
    }

    public final void setPredictor(int predictor) {
        this.predictor = predictor;
    }

    public final void setBitsPerSample(int[] bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    public final void setSamplesPerPixel(int samplesPerPixel) {
        this.samplesPerPixel = samplesPerPixel;
    }

    public final void setTileX(int tileX) {
        this.tileX = tileX;
    }

    public final void setTileY(int tileY) {
        this.tileY = tileY;
    }

    public final void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
    }

    public final void setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
    }

    public final void setRegionX(int regionX) {
        this.regionX = regionX;
    }

    public final void setRegionY(int regionY) {
        this.regionY = regionY;
    }

    public final void setRegionWidth(int regionWidth) {
        this.regionWidth = regionWidth;
    }

    public final void setRegionHeight(int regionHeight) {
        this.regionHeight = regionHeight;
    }

    // ---- The reading side: where the decoded strip or tile goes in the image. ----

    /** Image origin and subsampling of the read; 0/0 and 1/1 read every pixel. */
    protected int originX;
    protected int originY;
    protected int stepX = 1;
    protected int stepY = 1;
    protected int insetX;
    protected int insetY;
    /** Turns three decoded samples (YCbCr or CIE L*a*b*) into RGB, or null. */
    protected ColorTransform colorTransform;
    /** TIFF SampleFormat of each sample (1 unsigned, 2 signed, 3 IEEE float), or null. */
    protected int[] sampleFormats;
    /** Which samples of the data are read, and into which image bands they go. */
    protected int[] sourceBands;
    protected int[] destinationBands;
    /** Set for PlanarConfiguration 2: each strip or tile holds one sample of every pixel. */
    protected boolean planar;
    protected int destX;
    protected int destY;
    protected int destWidth;
    protected int destHeight;
    protected TiffDirectory directory;
    protected ImageSpec image;

    public final void setOriginX(int originX) {
        this.originX = originX;
    }

    public final void setOriginY(int originY) {
        this.originY = originY;
    }

    public final void setStepX(int stepX) {
        this.stepX = stepX;
    }

    public final void setStepY(int stepY) {
        this.stepY = stepY;
    }

    public final void setInsetX(int insetX) {
        this.insetX = insetX;
    }

    public final void setInsetY(int insetY) {
        this.insetY = insetY;
    }

    public final void setColorTransform(ColorTransform colorTransform) {
        this.colorTransform = colorTransform;
    }

    public final void setSampleFormats(int[] sampleFormats) {
        this.sampleFormats = sampleFormats;
    }

    public final void setSourceBands(int[] sourceBands) {
        this.sourceBands = sourceBands;
    }

    public final void setDestinationBands(int[] destinationBands) {
        this.destinationBands = destinationBands;
    }

    /** The following strips or tiles each hold a single sample (PlanarConfiguration 2). */
    public final void beginPlanar() {
        this.planar = true;
    }

    public final void setDestX(int destX) {
        this.destX = destX;
    }

    public final void setDestY(int destY) {
        this.destY = destY;
    }

    public final void setDestWidth(int destWidth) {
        this.destWidth = destWidth;
    }

    public final void setDestHeight(int destHeight) {
        this.destHeight = destHeight;
    }

    public final void setDirectory(TiffDirectory directory) {
        this.directory = directory;
    }

    public final void setImage(ImageSpec image) {
        this.image = image;
    }

    /** Readies the next strip or tile: the whole tile is decoded unless a subclass narrows it. */
    public void prepareTile() {
        if (sourceBands == null) {
            sourceBands = new int[samplesPerPixel];
            for (int i = 0; i < sourceBands.length; i++) {
                sourceBands[i] = i;
            }
        }
        if (destinationBands == null) {
            destinationBands = sourceBands.clone();
        }
    }

    /** The bits of one pixel as stored in the strip or tile. */
    protected int storedBitsPerPixel() {
        if (planar) {
            return bitsPerSample[Math.min(sourceBands[0], bitsPerSample.length - 1)];
        }
        int bits = 0;
        for (int i = 0; i < samplesPerPixel; i++) {
            bits += bitsPerSample[Math.min(i, bitsPerSample.length - 1)];
        }
        return bits;
    }

    /**
     * Decompresses the strip or tile and stores its pixels in the image: every sample is read at
     * its bit width (16- and 32-bit samples in the file's byte order), the colour transform, if
     * any, is applied to the first three, and the wanted samples go to their image bands.
     */
    public void decodeTileData() throws IOException {
        int bitsPerPixel = storedBitsPerPixel();
        int stride = (tileWidth * bitsPerPixel + 7) / 8;
        byte[] data = new byte[stride * tileHeight];
        decode(data, 0, bitsPerPixel, stride);

        boolean littleEndian = directory != null && directory.getByteOrder() == java.nio.ByteOrder.LITTLE_ENDIAN;
        int sampleCount = planar ? 1 : samplesPerPixel;
        int[] bitOffsets = new int[sampleCount];
        int[] widths = new int[sampleCount];
        int position = 0;
        for (int i = 0; i < sampleCount; i++) {
            widths[i] = planar ? bitsPerPixel : bitsPerSample[Math.min(i, bitsPerSample.length - 1)];
            bitOffsets[i] = position;
            position += widths[i];
        }
        int[] samples = new int[sampleCount];
        float[] rgb = new float[3];
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        for (int row = 0; row < tileHeight; row++) {
            int y = tileY + row;
            if (y < originY || (y - originY) % stepY != 0) {
                continue;
            }
            int dy = (y - originY) / stepY + insetY;
            if (dy >= imageHeight) {
                break;
            }
            long rowBit = (long) row * stride * 8;
            for (int col = 0; col < tileWidth; col++) {
                int x = tileX + col;
                if (x < originX || (x - originX) % stepX != 0) {
                    continue;
                }
                int dx = (x - originX) / stepX + insetX;
                if (dx >= imageWidth) {
                    break;
                }
                long pixelBit = rowBit + (long) col * bitsPerPixel;
                for (int i = 0; i < sampleCount; i++) {
                    samples[i] = readSample(data, pixelBit + bitOffsets[i], widths[i], littleEndian);
                }
                if (colorTransform != null && !planar && sampleCount >= 3) {
                    colorTransform.transform(samples[0], samples[1], samples[2], rgb);
                    for (int i = 0; i < 3; i++) {
                        samples[i] = Math.max(0, Math.min(255, Math.round(rgb[i])));
                    }
                }
                for (int i = 0; i < sourceBands.length && i < destinationBands.length; i++) {
                    int source = planar ? 0 : sourceBands[i];
                    if (source < sampleCount) {
                        image.getRaster().setSample(dx, dy, destinationBands[i], samples[source], image.getBuffer());
                    }
                }
            }
        }
    }

    /** One sample of width bits at bit position bit (most significant bit first). */
    private static int readSample(byte[] data, long bit, int width, boolean littleEndian) {
        int index = (int) (bit >>> 3);
        if ((bit & 7) == 0 && (width == 16 || width == 32)) {
            int bytes = width / 8;
            if (index + bytes > data.length) {
                return 0;
            }
            int value = 0;
            for (int k = 0; k < bytes; k++) {
                int b = data[index + (littleEndian ? bytes - 1 - k : k)] & 0xFF;
                value = (value << 8) | b;
            }
            return value;
        }
        int value = 0;
        for (int k = 0; k < width; k++) {
            long p = bit + k;
            int byteIndex = (int) (p >>> 3);
            int b = byteIndex < data.length ? (data[byteIndex] >> (7 - (int) (p & 7))) & 1 : 0;
            value = (value << 1) | b;
        }
        return value;
    }
}
