/*
 * Writes one TIFF field value in the writer's byte order. It switches on the TIFF data type code
 * to choose how the Java array held in the value is written out.
 */
package app.core;

import java.nio.ByteOrder;

/*
 * TIFF 데이터를 기록하는 클래스입니다.
 * */
public final class TiffValueWriter extends ByteOrderWriter
{
	// region Public Constructors
	public TiffValueWriter(ByteOrder order, ByteSink2 stream) {
		super(order, stream);
	}
	// endregion

	// region Public Methods
	public final void writeValue(TypedValue value) {
		// count drives the loops for ASCII, LONG, RATIONAL and SRATIONAL; the other types write
		// the whole array length instead.
		int count = value.getCount();
		Object value2 = value.getValue();
		// A null value writes nothing.
		if (value2 == null) 
			return;

		switch (value.getDataType())
		{
			case 1: // BYTE
			case 6: // SBYTE
			case 7: // UNDEFINED
				writeAll(((byte[]) value2));
				break;
			case 2: // ASCII
				for (int i = 0; i < count; i++) {
					String text = ((String[]) value2)[i];
					int j = 0;
					for (int len = text.length(); j < len; j++) {
						// Only the low 8 bits of each char are written, and each string ends with
						// a zero byte, so "ab" becomes three bytes.
						writeByte((byte)(text.charAt(j) & 0xFF));
					}
					writeByte((byte) 0);
				}
				break;
			case 3: // SHORT
				// SHORT values are held in a char[], since char is Java's unsigned 16-bit type.
				char[] chars = (char[]) value2;
				writeChars(chars, chars.length);
				break;
			case 4: // LONG
				for (int i = 0; i < count; i++) {
					long value4 = ((long[]) value2)[i];
					// The cast keeps the low 32 bits, so 0xFFFFFFFFL is written as the same four
					// bytes as -1.
					writeInt((int) value4);
				}
				break;
			case 5: // RATIONAL
				for (int i = 0; i < count; i++) {
					long[][] array4 = (long[][]) value2;
					long value5 = array4[i][0];
					long value6 = array4[i][1];
					writeInt((int) value5);
					writeInt((int) value6);
				}
				break;
			case 8: // SSHORT
				short[] shorts = (short[]) value2;
				writeShorts(shorts, shorts.length);
				break;
			case 9: // SLONG
				writeInts((int[]) value2, ((int[])value2).length);
				break;
			case 10: // SRATIONAL
				for (int i = 0; i < count; i++) {
					int[][] array6 = (int[][]) value2;
					writeInt(array6[i][0]);
					writeInt(array6[i][1]);
				}
				break;
			case 11: // FLOAT
				float[] singles = (float[]) value2;
				writeFloats(singles, singles.length);
				break;
			case 12: // DOUBLE
				double[] doubles = (double[]) value2;
				writeDoubles(doubles, doubles.length);
				break;
			case 13: // IFD
				// An IFD value is written as a 32-bit zero.
				writeInt(0);
				break;
			// Unknown type codes write nothing.
			default:
				break;
		}
	}
	// endregion
}
