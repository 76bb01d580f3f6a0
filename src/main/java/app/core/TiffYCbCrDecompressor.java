/*
 * decode gets the packed units of one strip or tile in one of two ways. It reads them raw from the
 * input, or has the wrapped decompressor decode them as a one-sample 8-bit image with one unit row
 * per row. It then writes three bytes per pixel into the caller's array, using tile size, input
 * and directory state inherited from PredictorBase.
 */
package app.core;

import java.io.IOException;

/**
 * Decodes YCbCr strips and tiles (PhotometricInterpretation 6): the wrapped decompressor (null
 * for uncompressed data) yields the data units of YCbCrSubsampling h by v (h*v luma samples, then
 * Cb and Cr), which are spread over the pixels they cover, and turned into RGB when asked.
 */
public final class TiffYCbCrDecompressor extends PredictorBase {
    private final PredictorBase base;
    private final boolean toRgb;

    public TiffYCbCrDecompressor(PredictorBase base, boolean flag) {
        this.base = base;
        this.toRgb = flag;
    }

    @Override
    public final void decode(byte[] data, int offset, int length, int count) throws IOException {
        // length: bits of one decoded pixel (3 samples of 8 bits); count: bytes from row to row.
        int[] subsampling = directory != null ? directory.getYCbCrSubsampling() : new int[] {2, 2};
        int h = subsampling[0];
        int v = subsampling[1];
        // Unit counts round up to cover partial edges. Example: a 5 by 3 tile with 2 by 2
        // subsampling gives 3 by 2 units of 6 bytes, rows of 18 bytes and 36 packed bytes.
        int unitsAcross = (tileWidth + h - 1) / h;
        int unitsDown = (tileHeight + v - 1) / v;
        int unitBytes = h * v + 2;
        int packedStride = unitsAcross * unitBytes;
        byte[] packed = new byte[packedStride * unitsDown];
        if (base == null) {
            input.seek(this.offset);
            // Reads at most the strip byte count. A shorter strip leaves the rest zero, and a
            // negative count reads nothing.
            input.readFully(packed, 0, Math.min(packed.length, Math.max(this.length, 0)));
        } else {
            base.setInput(input);
            base.setIfdReader(reader);
            base.setStripOffset(this.offset);
            base.setStripByteCount(this.length);
            base.setPredictor(predictor);
            base.setBitsPerSample(new int[] {8});
            base.setSamplesPerPixel(1);
            base.setTileX(0);
            base.setTileY(0);
            // The units appear to the wrapped decompressor as packedStride-wide grayscale rows, so
            // its predictor works on unit bytes.
            base.setTileWidth(packedStride);
            base.setTileHeight(unitsDown);
            base.decode(packed, 0, 8, packedStride);
        }
        // RGB needs the directory; without it the raw Y, Cb and Cr bytes are copied.
        ColorTransform converter = toRgb && directory != null ? new YCbCrTransform(directory) : null;
        float[] rgb = new float[3];
        for (int uy = 0; uy < unitsDown; uy++) {
            for (int ux = 0; ux < unitsAcross; ux++) {
                int unit = uy * packedStride + ux * unitBytes;
                int cb = packed[unit + h * v] & 0xFF;
                int cr = packed[unit + h * v + 1] & 0xFF;
                for (int j = 0; j < v; j++) {
                    int row = uy * v + j;
                    // Edge units can reach past the tile; those samples are dropped.
                    if (row >= tileHeight) {
                        break;
                    }
                    for (int i = 0; i < h; i++) {
                        int col = ux * h + i;
                        if (col >= tileWidth) {
                            break;
                        }
                        int y = packed[unit + j * h + i] & 0xFF;
                        // offset here is the parameter, the start in data, not the strip offset;
                        // count is the output row stride.
                        int at = offset + row * count + col * 3;
                        if (converter != null) {
                            converter.transform(y, cb, cr, rgb);
                            data[at] = (byte) Math.round(rgb[0]);
                            data[at + 1] = (byte) Math.round(rgb[1]);
                            data[at + 2] = (byte) Math.round(rgb[2]);
                        } else {
                            data[at] = (byte) y;
                            data[at + 1] = (byte) cb;
                            data[at + 2] = (byte) cr;
                        }
                    }
                }
            }
        }
    }
}
