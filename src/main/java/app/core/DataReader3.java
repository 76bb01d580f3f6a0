/*
 * Decodes typed values from the byte stream of a ByteSink2 by layering fixed sequences of the
 * readInt, readShort, readByte and readBytes calls inherited from DataReader. Every method
 * consumes exactly the bytes of its value and leaves the stream just after them, so calls must
 * follow the field order of the data being read. Points are read as two coordinates and packed
 * into one long by PackedPoint.pack. Arrays get their size either from a count argument or from a
 * leading 32-bit count read from the stream.
 */
package app.core;

class DataReader3 extends DataReader {
	DataReader3(ByteSink2 source) {
		super(source);
	}

	/**
	 * Reads count consecutive 32-bit integers; a negative count throws NegativeArraySizeException
	 * before anything is read.
	 */
	private int[] readIntArray(int count) {
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = super.readInt();
		}
		return result;
	}

	final Rectangle readBox() {
		// Corners may arrive in either order and are normalised, so the values 10, 5, 2, 8 become
		// bounds from (2, 5) to (10, 8).
		int x1 = readInt();
		int y1 = readInt();
		int x2 = readInt();
		int y2 = readInt();
		return Rectangle.fromBounds(Math.min(x1, x2), Math.min(y1, y2), Math.max(
				x1, x2), Math.max(y1, y2));
	}

	/**
	 * The scaling ratios of a ScaleViewportExtEx or ScaleWindowExtEx record: x numerator, x
	 * denominator, y numerator and y denominator, four 32-bit integers in that order.
	 */
	final Handle readHandle() {
		int xNum = readInt();
		int xDenom = readInt();
		int yNum = readInt();
		int yDenom = readInt();
		return new Handle(xNum, xDenom, yNum, yDenom);
	}

	final long readLongPair() {
		return FloatPacker.pack(super.readInt(), super.readInt());
	}

	final long readFloatPair() {
		return PackedPoint.pack(Float.intBitsToFloat(readInt()),
				Float.intBitsToFloat(readInt()));
	}

	final long readIntPair() {
		return PackedPoint.pack(super.readInt(), super.readInt());
	}

	final int[] readIntArrayPrefixed() {
		// The 32-bit count comes before the values; a count of 0 yields an empty array and
		// consumes only the four prefix bytes.
		int count = super.readInt();
		return readIntArray(count);
	}

	final int[] readUnsignedBytes(int count) {
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			// Masking with 255 turns each signed byte into 0..255, so the byte 0xFF gives 255
			// rather than -1.
			result[i] = readByte() & 255;
		}
		return result;
	}

	final long[] readLongArrayL(int count) {
		long[] result = new long[count];
		for (int i = 0; i < count; i++) {
			// Each point takes four bytes here, two 16-bit coordinates, against eight bytes per
			// point in readLongArray.
			result[i] = PackedPoint.pack(super.readShort(), super.readShort());
		}
		return result;
	}

	final long[] readLongArray(int count) {
		long[] result = new long[count];
		for (int i = 0; i < count; i++) {
			result[i] = PackedPoint.pack(super.readInt(), super.readInt());
		}
		return result;
	}

	final long[] readFloatPairs(int count) {
		long[] result = new long[count];
		for (int i = 0; i < count; i++) {
			result[i] = readFloatPair();
		}
		return result;
	}

	final String readAsciiString(int length) {
		byte[] bytes = super.readBytes(length);
		StringBuilder builder = new StringBuilder();
		for (byte value : bytes) {
			// Each byte becomes the char with the same 0..255 value, one char per byte, with no
			// charset lookup.
			builder.append((char) (value & 255));
		}
		return builder.toString();
	}

	final String readUtf16String(int length) {
		// The length counts UTF-16 code units, so 5 characters consume 10 bytes.
		byte[] buffer = super.readBytes(length * 2);
		return TextEncoding.utf16Le().decodeBytes(buffer);
	}

	final float[] readFloats(int count) {
		float[] result = new float[count];
		for (int i = 0; i < count; i++) {
			result[i] = Float.intBitsToFloat(readInt());
		}
		return result;
	}

	final int[] readShortInts(int count) {
		int[] result = new int[count];
		for (int i = 0; i < count; i++) {
			result[i] = super.readShort();
		}
		return result;
	}

	final ScaleTransform readRect() {
		int x = readInt();
		int y = readInt();
		int width = readInt();
		int height = readInt();
		return new ScaleTransform(x, y, width, height);
	}

	final FloatMatrix readMatrix() {
		float m11 = Float.intBitsToFloat(readInt());
		float m12 = Float.intBitsToFloat(readInt());
		float m13 = Float.intBitsToFloat(readInt());
		float m21 = Float.intBitsToFloat(readInt());
		float m22 = Float.intBitsToFloat(readInt());
		float m23 = Float.intBitsToFloat(readInt());
		return new FloatMatrix(m11, m12, m13, m21, m22, m23);
	}

	final long[][] readLongMatrixL() {
		int rows = super.readInt();
		// This second integer is read only to move past it; its value is discarded.
		super.readInt();
		long[][] result = new long[rows][];
		// All row lengths are read before any points, so rows=2 with lengths 3 and 1 is followed
		// by 4 points: 3 for the first row, then 1.
		int[] lengths = readIntArray(rows);
		for (int i = 0; i < rows; i++) {
			result[i] = readLongArrayL(lengths[i]);
		}
		return result;
	}

	final long[][] readLongMatrix() {
		int rows = super.readInt();
		super.readInt();
		long[][] result = new long[rows][];
		int[] lengths = readIntArray(rows);
		for (int i = 0; i < rows; i++) {
			result[i] = readLongArray(lengths[i]);
		}
		return result;
	}

	final long[] readLongsL() {
		int count = super.readInt();
		return readLongArrayL(count);
	}

	final long[] readLongs() {
		int count = super.readInt();
		return readLongArray(count);
	}

	final Color2 readColorArgb() {
		int a = readByte() & 255;
		int r = readByte() & 255;
		int g = readByte() & 255;
		int b = readByte() & 255;
		return new Color2(b, g, r, a);
	}

	final Color2 readColorRgb() {
		int r = readByte() & 255;
		int g = readByte() & 255;
		int b = readByte() & 255;
		// fourth byte is read and ignored
		readByte();
		return new Color2(r, g, b);
	}

	public final Rectangle readRectFloat() {
		float x = Float.intBitsToFloat(readInt());
		float y = Float.intBitsToFloat(readInt());
		float width = Float.intBitsToFloat(readInt());
		float height = Float.intBitsToFloat(readInt());
		return new Rectangle(x, y, width, height);
	}
}
