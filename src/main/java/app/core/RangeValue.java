package app.core;

import java.io.IOException;

/**
 * Uncompressed TIFF data stored with FillOrder 2: the bits of every byte run from least to most
 * significant, so each byte is read as stored and then mirrored.
 */
public final class RangeValue extends PredictorBase {

    @Override
    public final void decode(byte[] destination, int offset, int bitsPerPixel, int stride) throws IOException {
        int rowBytes = (this.tileWidth * bitsPerPixel + 7) / 8;
        this.input.seek(this.offset);
        for (int row = 0; row < this.tileHeight; row++) {
            this.input.readFully(destination, offset, rowBytes);
            for (int i = offset; i < offset + rowBytes; i++) {
                destination[i] = (byte) (Integer.reverse(destination[i] & 0xFF) >>> 24);
            }
            offset += stride;
        }
    }
}
