/*
 * Encodes rows of 1-bit pixels into CCITT T.6 two-dimensional codes, choosing pass, vertical or
 * horizontal mode at each changing element by comparing a row with the row before it. decode
 * checks the sample format, sizes a buffer, runs decodeRows and writes the produced bytes to
 * target. decodeRows resets the inherited bit buffer first and flushes it with finishRow at the
 * end, then optionally reverses the bit order.
 */
package app.core;

import java.io.IOException;

public final class T6FaxDecoder extends CcittFaxEncoder {
    private synchronized int decodeRows(byte[] data, int rowStride, int reserved, int width, int height, byte[] buffer) {
        this.resetBitBuffer();

        byte[] reference = null;
        int outPos = 0;
        int rowOffset = reserved;
        int referenceOffset = 0;

        while (height-- != 0) {
            int rowWidth = width;

            int rowChange;
            // A set top bit means the row starts with a 1 pixel, so its first change is at 0; the
            // first row has no reference, whose colour is read as 0.
            if (((data[rowOffset] & 0xFF) >>> 7 & 1) != 0) {
                rowChange = 0;
            } else {
                rowChange = CcittFaxEncoder.nextChangingElement(data, rowOffset, 0, rowWidth);
            }

            int refChange;
            if ((reference == null ? 0 : (reference[referenceOffset] & 0xFF) >>> 7 & 1) != 0) {
                refChange = 0;
            } else {
                refChange = CcittFaxEncoder.nextChangingElement(reference, referenceOffset, 0, rowWidth);
            }

            int codedTo = 0;
            int color = 0;
            while (true) {
                int refChangeNext = CcittFaxEncoder.nextChangingElement(reference, referenceOffset, refChange, rowWidth);
                if (refChangeNext < rowChange) {
                    outPos += writeCode(buffer, outPos, CcittFaxEncoder.PASS_CODE, 0);
                    codedTo = refChangeNext;
                } else {
                    // Vertical mode covers a rowChange within 3 of refChange, shifted into table
                    // indices 0 to 6; rowChange 10 and refChange 12 give delta 5.
                    int delta = refChange - rowChange + 3;
                    if (delta <= 6 && delta >= 0) {
                        outPos += writeCode(buffer, outPos, CcittFaxEncoder.VERTICAL_CODES, delta);
                        codedTo = rowChange;
                    } else {
                        int rowChangeNext = CcittFaxEncoder.nextChangingElement(data, rowOffset, rowChange, rowWidth);
                        int pos = outPos + writeCode(buffer, outPos, CcittFaxEncoder.HORIZONTAL_CODE, 0);
                        // The first run spans from the coded position to the change in the current
                        // colour, the second runs to the next change in the opposite colour.
                        int pos2 = pos + writeRunLength(buffer, pos, rowChange - codedTo, color);
                        outPos = pos2 + writeRunLength(buffer, pos2, rowChangeNext - rowChange, color ^ 1);
                        codedTo = rowChangeNext;
                    }
                }

                if (codedTo >= rowWidth) {
                    break;
                }

                // Pixels are read most significant bit first: codedTo 10 reads bit 5 of the row's
                // second byte.
                color = (data[(codedTo >>> 3) + rowOffset] & 0xFF) >>> 7 - (codedTo & 7) & 1;
                rowChange = CcittFaxEncoder.nextChangingElement(data, rowOffset, codedTo, rowWidth);
                refChange = CcittFaxEncoder.nextChangingElement(reference, referenceOffset, codedTo, rowWidth);

                // The reference change must begin a run of the opposite colour, so a change into
                // the current colour is skipped.
                if ((reference == null ? 0 : (reference[(refChange >>> 3) + referenceOffset] & 0xFF) >>> 7 - (refChange & 7) & 1) == color) {
                    refChange = CcittFaxEncoder.nextChangingElement(reference, referenceOffset, refChange, rowWidth);
                }
            }
            reference = data;
            referenceOffset = rowOffset;
            rowOffset += rowStride;
        }
        int length = outPos + this.finishRow(buffer, outPos);

        if (reverseFillOrder) {
            reverseBits(buffer, length);
        }

        return length;
    }

    @Override
    public final int decode(byte[] data, int offset, int width, int height, int[] bitsPerSample, int rowStride) throws IOException {
        if (bitsPerSample.length != 1 || bitsPerSample[0] != 1) {
            throw sneakyThrow(new Exception("Bits per sample must be 1 for T6 compression!"));
        }

        // Width 8 and height 10 give (4 * 12 + 9) / 8 + 2 = 9 bytes per row and 102 bytes in all.
        byte[] buffer = new byte[(((width + 1) / 2 * 12 + 2 + 7) / 8 + 2) * height + 12];
        int count = decodeRows(data, rowStride, offset, width, height, buffer);

        target.writeRange(buffer, 0, count);
        return count;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
