package app.layout2;

import app.core.ArrayUtils;
import app.core.BitConverter;

/**
 * Reads bits from a byte array, loading 16-bit little-endian words into a bit buffer.
 */
final class BitReader {

	/**
	 * Width of the bit buffer in bits.
	 */
	private static final int WORD_BITS = 32;

	/**
	 * The input array containing word-aligned data.
	 */
	private byte[] data;

	/**
	 * The current read position within the input array.
	 */
	private int bytePos;

	/**
	 * The bit buffer, holding decoded data.
	 */
	private int bitBuffer;

	/**
	 * The number of bits that have been loaded into the bit buffer.
	 */
	private int bitCount;


	/**
	 * Initializes a new instance from the given bit data.
	 */
	BitReader(byte[] data) {
		this.data = data;
	}

	/**
	 * Consumes the specified number of bits from the buffer.
	 */
	private void consumeBits(int count) {
		// The buffer is aligned to the top bit, so consumed bits are shifted out on the left.
		this.bitBuffer <<= count;
		this.bitCount -= count;
	}

	/**
	 * Returns the next bits without consuming them.
	 */
	private int peekBits(int count) {
		fillBuffer(count);
		int i = WORD_BITS - count;
		// The mask keeps the low count bits, clearing sign bits from the arithmetic shift; count 3
		// gives 0b111.
		return this.bitBuffer >> i & (-1 << count ^ 0xFFFFFFFF);
	}

	/**
	 * Ensures that the buffer contains the specified number of bits.
	 */
	private void fillBuffer(int count) {
		// Counts of at most 16 always fit: the buffer then never holds more than 31 bits.
		for (; this.bitCount < count; this.bitCount += 16) {
			// Low byte first.
			int i = readByte() | readByte() << 8;
			// The new word goes just below the buffered bits; with an empty buffer it fills the
			// top 16 bits.
			this.bitBuffer |= i << WORD_BITS - 16 - this.bitCount;
		}
	}

	/**
	 * Reads a single byte, or 0 past the end of the data.
	 */
	private int readByte() {
		// Past the end, zero bits are supplied instead of an exception.
		return (this.bytePos < this.data.length) ? (this.data[this.bytePos++] & 0xFF) : 0;
	}

	/**
	 * Returns the number of bytes remaining in the buffer.
	 */
	final int remaining() {
		return this.data.length - this.bytePos;
	}

	/**
	 * Skips one byte; the bit buffer must be empty.
	 */
	final void alignToWord() {
		// Byte-level reads require an empty bit buffer.
		if (this.bitCount != 0)
			throw new IllegalStateException("The bitstream is not aligned to a word boundary.");
		this.bytePos++;
	}

	/**
	 * Rewinds the read position by the currently-buffered words and clears the buffer.
	 */
	final void rewindWord() {
		int i = this.bitCount / 16;
		// Only whole buffered words are returned; with 20 bits buffered, two bytes are rewound and
		// all 20 bits dropped.
		this.bytePos -= i * 2;
		consumeBits(this.bitCount);
	}

	/**
	 * Reads the specified number of bytes into an array.
	 */
	final void readBytes(byte[] target, int offset, int length) {
		if (this.bitCount != 0)
			throw new IllegalStateException("The bitstream is not aligned to a word boundary.");
		ArrayUtils.arrayCopyConverting(this.data, this.bytePos, target, offset, length);
		this.bytePos += length;
	}

	/**
	 * Reads the specified number of bits from this instance.
	 */
	final int readBits(int count) {
		int i = peekBits(count);
		consumeBits(count);
		return i;
	}

	/**
	 * Reads a 4-byte integer from the buffer.
	 */
	final int readInt() {
		if (this.bitCount != 0)
			throw new IllegalStateException("The bitstream is not aligned to a word boundary.");
		int i = BitConverter.getInt(this.data, this.bytePos);
		this.bytePos += 4;
		return i;
	}

	/**
	 * Decodes a symbol using the given lookup table and code lengths; -1 if the code is invalid.
	 */
	final int decodeSymbol(int[] table, byte[] lengths, int tableBits, int symbolCount) {
		// The top tableBits bits index the table; entries below symbolCount are symbols, larger
		// ones are tree node indices.
		int i = table[peekBits(tableBits)];
		if (i < symbolCount) {
			// Only the symbol's code length is consumed, which may be less than tableBits.
			consumeBits(lengths[i] & 0xFF);
			return i;
		}
		consumeBits(tableBits);
		do {
			// Each further bit selects child 2*i or 2*i+1; an index past the table means an
			// invalid code.
			i = (i << 1) + readBits(1);
			if (i >= table.length)
				return -1;
			i = table[i];
		} while (i >= symbolCount);
		return i;
	}

}
