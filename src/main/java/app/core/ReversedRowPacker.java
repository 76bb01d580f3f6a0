package app.core;

import java.io.IOException;

/**
 * Copies image rows uncompressed, like {@link RowPacker}, with the bits of every byte reversed
 * (fill order 2: the first pixel in the least significant bit).
 */
public final class ReversedRowPacker extends ImageDecoder {

    @Override
    public final int decode(byte[] input, int inOffs, int width, int height,
                      int[] bitsPerComponent,
                      int bufferStride) throws IOException {
        int rowBytes = 0;
        for (int bpc : bitsPerComponent) {
            rowBytes += bpc;
        }
        // Round up to the next byte.
        rowBytes = (rowBytes * width + 7) / 8;

        byte[] row = new byte[rowBytes];
        for (int y = 0; y < height; y++) {
            for (int i = 0; i < rowBytes; i++) {
                row[i] = (byte) (Integer.reverse(input[inOffs + i] & 0xFF) >>> 24);
            }
            this.target.writeRange(row, 0, rowBytes);
            inOffs += bufferStride;
        }
        return rowBytes * height;
    }
}
