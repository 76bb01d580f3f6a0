/*
 * Compresses image rows into one zlib stream written to the target, feeding one row at a time and
 * returning the number of compressed bytes written.
 */
package app.core;

import java.io.IOException;
import java.util.zip.Deflater;

/**
 * TIFF Adobe Deflate compression (8): the rows, without their padding, as one zlib stream.
 */
public final class DeflateEncoder extends ImageDecoder {

    @Override
    public final int decode(byte[] input, int inOffs, int width, int height,
                      int[] bitsPerComponent,
                      int bufferStride) throws IOException {
        int rowBytes = 0;
        for (int bpc : bitsPerComponent) {
            rowBytes += bpc;
        }
        // Bits per pixel times width, rounded up to whole bytes: {8,8,8} at width 10 gives 240
        // bits, which is 30 bytes.
        rowBytes = (rowBytes * width + 7) / 8;

        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION);
        byte[] chunk = new byte[8192];
        int total = 0;
        try {
            for (int y = 0; y < height; y++) {
                deflater.setInput(input, inOffs, rowBytes);
                // Drain output until the row is fully consumed, because the next setInput replaces
                // the input.
                while (!deflater.needsInput()) {
                    int n = deflater.deflate(chunk);
                    this.target.writeRange(chunk, 0, n);
                    total += n;
                }
                inOffs += bufferStride;
            }
            deflater.finish();
            while (!deflater.finished()) {
                int n = deflater.deflate(chunk);
                this.target.writeRange(chunk, 0, n);
                total += n;
            }
        } finally {
            // Frees the deflater's native memory even when a write throws.
            deflater.end();
        }
        return total;
    }
}
