package app.core;

public final class HorizontalDifferenceDecoder extends ImageDecoder {
    private final int predictor;

    public HorizontalDifferenceDecoder(int predictor) {
        this.predictor = predictor;
    }

    @Override // app.core.ImageDecoder
    public final int decode(byte[] data, int offset, int width, int rows, int[] bitsPerSample, int stride) {
        boolean z;
        LzwCompressor compressor = new LzwCompressor(this.target.getStream());
        int length = bitsPerSample.length;
        int i5 = 0;
        for (int i6 : bitsPerSample) {
            i5 += i6;
        }
        // Bytes per row, rounded up, e.g. 3 samples of 8 bits at width 10 give 30.
        int i7 = ((i5 * width) + 7) / 8;
        long start = this.target.getPosition();
        if (this.predictor == 2) {
            z = true;
        } else {
            z = false;
        }
        // Rows are written one at a time when stride padding must be skipped or differencing is
        // on. Otherwise the whole block goes out in one write.
        if (i7 != stride || z) {
            byte[] bArr2 = z ? new byte[i7] : null;
            int i8 = offset;
            for (int i9 = 0; i9 < rows; i9++) {
                if (z) {
                    // Horizontal differencing: each byte minus the byte one pixel earlier.
                    System.arraycopy(data, i8, bArr2, 0, i7);
                    // Runs right to left so each subtraction uses the neighbour's original value,
                    // and the first pixel is left as is. Working on the copy leaves data
                    // unchanged.
                    for (int i10 = i7 - 1; i10 >= length; i10--) {
                        bArr2[i10] = (byte) (bArr2[i10] - bArr2[i10 - length]);
                    }
                    compressor.write(bArr2, 0, i7);
                } else {
                    compressor.write(data, i8, i7);
                }
                i8 += stride;
            }
        } else {
            compressor.write(data, offset, i7 * rows);
        }
        compressor.finish();
        // Returns the number of bytes the compressor added to the target.
        return (int) (this.target.getPosition() - start);
    }
}
