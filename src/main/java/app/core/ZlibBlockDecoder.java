/*
 * Reads the block at the inherited offset and length, expands it into rows of rowBytes each, and
 * copies those rows into destination at the caller's stride; when the stride equals the row size,
 * it decodes straight into destination instead.
 */
package app.core;

import java.io.IOException;

/**
 * TIFF compression 32773 (PackBits): a control byte n of 0 to 127 is followed by n + 1 literal
 * bytes, -1 to -127 repeats the next byte 1 - n times, and -128 is skipped.
 */
public final class ZlibBlockDecoder extends PredictorBase {

    @Override
    public final void decode(byte[] destination, int offset, int bitsPerPixel, int stride) throws IOException {
        this.input.seek(this.offset);
        byte[] data = new byte[this.length];
        this.reader.readFully(data);
        // Rows are byte-aligned: 13 pixels at 1 bit each take (13 + 7) / 8 = 2 bytes.
        int rowBytes = (this.tileWidth * bitsPerPixel + 7) / 8;
        byte[] rows = rowBytes == stride ? destination : new byte[rowBytes * this.tileHeight];
        int start = rowBytes == stride ? offset : 0;
        int end = start + rowBytes * this.tileHeight;
        int out = start;
        int in = 0;
        while (in < data.length && out < end) {
            int n = data[in++];
            if (n >= 0) {
                // A literal run is cut at the block's end or the data's end, but in still skips
                // all n + 1 bytes.
                int count = Math.min(n + 1, Math.min(end - out, data.length - in));
                System.arraycopy(data, in, rows, out, count);
                in += n + 1;
                out += count;
            } else if (n != -128 && in < data.length) {
                byte value = data[in++];
                for (int i = 0; i < 1 - n && out < end; i++) {
                    rows[out++] = value;
                }
            }
        }
        if (rows != destination) {
            for (int row = 0; row < this.tileHeight; row++) {
                System.arraycopy(rows, row * rowBytes, destination, offset + row * stride, rowBytes);
            }
        }
    }
}
