/*
 * Reads single bits, and multi-bit values with the high bit first, from bytes pulled one at a time
 * from a DataReader. It keeps its place with the buffer, bit offset and mask held by BitWriter2,
 * and finish closes the reader.
 */
package app.core;

final class BitReader extends BitWriter2 implements Finishable {
	private DataReader source;

	// Constructors: instance initialization, defaults
	public BitReader(ByteSink2 input, boolean hiBitFirst) {
		super(hiBitFirst);
		source = new DataReader(input);
	}

	private boolean currentBitValue() {
		return FlagMerger.hasFlag(buffer, getMask());
	}

	public final boolean readBit() {
		// A new byte is fetched only after the previous one is used up, so an offset of 0 marks
		// the byte boundary.
		if (bitOffset == 0) {
			buffer = source.readByte();
		}
		boolean bit = currentBitValue();
		bitOffset++;
		if (bitOffset == 8) {
			bitOffset = 0;
		}
		return bit;
	}

	public final long readBits(int length) {
		if (!useHighBit) {
			throw new UnsupportedOperationException("Reading LSB ordered values is not supported.");
		}
		if (length < 0 || length > 63) {
			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: length");
		}
		if (length == 0) {
			return 0;
		}
		long result = 0;
		// Weights run from 2^(length-1) down to 1, so bits 1, 0, 1 with length 3 give 4 + 0 + 1 =
		// 5. The 63-bit limit keeps the result non-negative.
		long weight = 1L << (length - 1);
		for (int i = 0; i < length; i++) {
			result += readBit() ? weight : 0;
			weight >>= 1;
		}
		return result;
	}

	@Override
	public final void finish() {
		source.close();
	}
}
