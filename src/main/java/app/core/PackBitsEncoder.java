package app.core;

import java.io.IOException;

/**
 * TIFF PackBits compression (32773), row by row: runs of 2 to 128 equal bytes become a count
 * byte 1 - n and the byte; other bytes go as literal groups of up to 128, a count byte n - 1
 * followed by the bytes.
 */
public final class PackBitsEncoder extends ImageDecoder {

    private static int packRow(byte[] input, int offset, int length, byte[] out) {
        int pos = 0;
        int i = 0;
        while (i < length) {
            int run = 1;
            while (i + run < length && run < 128 && input[offset + i + run] == input[offset + i]) {
                run++;
            }
            if (run >= 2) {
                out[pos++] = (byte) (1 - run);
                out[pos++] = input[offset + i];
                i += run;
                continue;
            }
            // a literal group ends where a run of two or more equal bytes starts
            int start = i;
            int count = 0;
            while (i < length && count < 128
                    && !(i + 1 < length && input[offset + i] == input[offset + i + 1])) {
                i++;
                count++;
            }
            if (count == 0) {
                continue;
            }
            out[pos++] = (byte) (count - 1);
            System.arraycopy(input, offset + start, out, pos, count);
            pos += count;
        }
        return pos;
    }

    @Override
    public final int decode(byte[] input, int inOffs, int width, int height,
                      int[] bitsPerComponent,
                      int bufferStride) throws IOException {
        int rowBytes = 0;
        for (int bpc : bitsPerComponent) {
            rowBytes += bpc;
        }
        rowBytes = (rowBytes * width + 7) / 8;

        // worst case: a single literal byte before each two-byte run, one count byte per three bytes
        byte[] packed = new byte[rowBytes + (rowBytes + 2) / 3];
        int total = 0;
        for (int y = 0; y < height; y++) {
            int length = packRow(input, inOffs, rowBytes, packed);
            this.target.writeRange(packed, 0, length);
            total += length;
            inOffs += bufferStride;
        }
        return total;
    }
}
