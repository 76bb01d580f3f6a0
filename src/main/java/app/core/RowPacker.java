package app.core;

import java.io.IOException;

/**
 * Copies image rows out of a buffer whose rows may be padded to a larger stride.
 */
public final class RowPacker extends ImageDecoder {

    @Override
    public final int decode(byte[] input, int inOffs, int width, int height,
                      int[] bitsPerComponent,
                      int bufferStride) throws IOException {
        int inRowStride = 0;
        for (int bpc : bitsPerComponent) {
            inRowStride += bpc;
        }

        // Round up to the next byte.
        inRowStride = (inRowStride * width + 7) / 8;

        if (inRowStride == bufferStride) {
            // Rows carry no padding: copy the whole block at once.
            target.writeRange(input, inOffs, inRowStride * height);
            return inRowStride * height;
        } else {
            // Copy each row without its padding.
            for (int y = 0; y < height; y++) {
                this.target.writeRange(input, inOffs, inRowStride);
                inOffs += bufferStride;
            }
            return inRowStride * height;
        }
    }

}
