/*
 * Encodes 1-bit rows one at a time through encodeRow1D, flushes the bits left in the accumulator
 * and writes each row's bytes to target; decode returns the total byte count.
 */
package app.core;

import java.io.IOException;

public final class RunLengthEncoder extends CcittFaxEncoder {
	private int encodeRow(byte[] src, int srcPos, int width, byte[] dst) {
		resetBitBuffer();
		int i = encodeRow1D(src, srcPos, 0, width, dst, 0);
		// Flush the bits still held in the accumulator
		while (bitCount > 0) {
			// Takes the top byte of the accumulator each time, so bits leave most significant
			// first.
			dst[i] = (byte) (bitBuffer >>> 24);
			bitBuffer <<= 8;
			bitCount -= 8;
			i++;
		}
		// The finished bytes are bit-reversed in place only for reversed fill order.
		if (reverseFillOrder) {
			reverseBits(dst, i);
		}
		return i;
	}

	@Override
	public final int decode(byte[] src, int srcPos, int width, int height, int[] bitsPerSample, int samplesPerRow)
			throws IOException {
		if (bitsPerSample.length != 1 || bitsPerSample[0] != 1)
			throw new IOException("Bits per sample must be 1 for RLE compression!");
		// Holds one row and is reused for every row: width 8 gives (4 * 9 + 9) / 8 = 5 bytes.
		byte[] dst = new byte[((width + 1) / 2 * 9 + 2 + 7) / 8];
		int sum = 0;
		int pos = srcPos;
		for (int y = 0; y < height; y++) {
			int i = encodeRow(src, pos, width, dst);
			target.writeRange(dst, 0, i);
			// Rows start samplesPerRow bytes apart in src, whatever the width is.
			pos += samplesPerRow;
			sum += i;
		}
		return sum;
	}
}
