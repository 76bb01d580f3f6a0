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
}
