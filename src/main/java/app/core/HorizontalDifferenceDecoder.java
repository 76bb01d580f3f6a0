/*
 * Despite the decode name, this compresses image rows with LZW into the target's stream and
 * returns how many bytes the stream grew. When the predictor is 2, each row is first horizontally
 * differenced in a scratch copy, so the caller's data is never changed. Without differencing, and
 * when rows are tightly packed, the whole block goes to the compressor in one call.
 */
package app.core;

public final class HorizontalDifferenceDecoder extends ImageDecoder {
    private final int predictor;

    public HorizontalDifferenceDecoder(int predictor) {
        this.predictor = predictor;
    }

    @Override // app.core.ImageDecoder
    public final int decode(byte[] data, int offset, int width, int rows, int[] bitsPerSample, int stride) {
        boolean differencing;
        LzwCompressor compressor = new LzwCompressor(this.target.getStream());
        int length = bitsPerSample.length;
        int bitsPerPixel = 0;
        for (int sampleBits : bitsPerSample) {
            bitsPerPixel += sampleBits;
        }
        // Bits per row rounded up to whole bytes. Example: three 8-bit samples and a width of 10
        // give 240 bits, which is 30 bytes.
        int rowBytes = ((bitsPerPixel * width) + 7) / 8;
        long start = this.target.getPosition();
        if (this.predictor == 2) {
            differencing = true;
        } else {
            differencing = false;
        }
        // Rows must be handled one at a time when the stride includes padding, so the padding
        // bytes are skipped, or when each row has to be differenced.
        if (rowBytes != stride || differencing) {
            byte[] rowCopy = differencing ? new byte[rowBytes] : null;
            int rowOffset = offset;
            for (int row = 0; row < rows; row++) {
                if (differencing) {
                    // Horizontal differencing: each byte minus the byte one pixel earlier.
                    System.arraycopy(data, rowOffset, rowCopy, 0, rowBytes);
                    // Runs from the end of the row backward, so each subtraction still sees the
                    // unmodified earlier byte. The step is the sample count, which is one pixel
                    // only when samples are 8 bits. The first pixel's bytes are left as they are.
                    for (int i = rowBytes - 1; i >= length; i--) {
                        rowCopy[i] = (byte) (rowCopy[i] - rowCopy[i - length]);
                    }
                    compressor.write(rowCopy, 0, rowBytes);
                } else {
                    compressor.write(data, rowOffset, rowBytes);
                }
                rowOffset += stride;
            }
        } else {
            compressor.write(data, offset, rowBytes * rows);
        }
        // Must come before the position is read, so that all buffered output is counted in the
        // returned size.
        compressor.finish();
        return (int) (this.target.getPosition() - start);
    }
}
