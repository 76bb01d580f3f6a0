/*
 * Converts primitive values to and from little-endian bytes, and unboxes Object values by casting
 * them to Number or Boolean. The write methods store bytes at pos and return how many they wrote,
 * so a caller can add that to its own position. The read methods put the bytes back together, and
 * toBytes allocates an array of the exact size and fills it through the write methods. A value of
 * another type makes the unboxing helpers throw ClassCastException, and null makes them throw
 * NullPointerException.
 */
package app.text.codec;

public class ByteEncoder {

	public static int toInt(
		Object		value
	){
		// Accepts any Number and narrows it the way Number.intValue does, so a Double of 3.9 gives
		// 3.
		return ((Number)value).intValue();
	}

	public static float toFloat(
		Object		value
	){
		return ((Number)value).floatValue();
	}

	public static double toDouble(
		Object		value
	){
		return ((Number)value).doubleValue();
	}

	public static short toShort(
		Integer		value
	){
		return value.shortValue();
	}

	public static boolean toBoolean(
		Object		value
	){
		return ((Boolean)value).booleanValue();
	}

	public static long toLong(
		Object		value
	){
		return ((Number)value).longValue();
	}

	public static Object
		boxByte(
			byte		value
		){
			// Autoboxes the value to a Byte.
			return value;
		}


	public static int writeInt(
		byte[]			buffer,
		int					pos,
		int					value
	){
		// pos is a local copy, so the caller's index does not move. The lowest byte goes first, so
		// 0x12345678 is written as 78 56 34 12.
		buffer[pos++] = (byte)(value & 0xff);
		buffer[pos++] = (byte)((value >> 8) & 0xff);
		buffer[pos++] = (byte)((value >> 16) & 0xff);
		buffer[pos++] = (byte)((value >> 24) & 0xff);

		return 4;
	}

	public static int writeShort(
		byte[]			buffer,
		int					pos,
		short				value
	){
		buffer[pos++] = (byte)(value & 0xff);
		buffer[pos++] = (byte)((value >> 8) & 0xff);

		return 2;
	}

	public static
		double readDouble(
		byte[]		buff,
		int			index
	){
		return Double.longBitsToDouble(readLong(buff, index));
	}

	public static
		int writeDouble(
			byte[]		buff,
			int			pos,
			double		v
		){
		// doubleToLongBits turns every NaN into one bit pattern, so readDouble gives back the
		// canonical NaN.
		long bits = Double.doubleToLongBits(v);

		buff[pos++] = (byte)(bits & 0xFFL);
		buff[pos++] = (byte)((bits >> 8) & 0xFFL);
		buff[pos++] = (byte)((bits >> 16) & 0xFFL);
		buff[pos++] = (byte)((bits >> 24) & 0xFFL);
		buff[pos++] = (byte)((bits >> 32) & 0xFFL);
		buff[pos++] = (byte)((bits >> 40) & 0xFFL);
		buff[pos++] = (byte)((bits >> 48) & 0xFFL);
		buff[pos++] = (byte)((bits >> 56) & 0xFFL);

		return 8;
	}

	/**
	 * Little-endian reads, as BitConverter: readShort and readInt keep the sign, readUInt16 and
	 * readUInt32 do not. For example, FF FF gives -1 from readShort and 65535 from readUInt16.
	 */
	public static short readShort(
		byte[]		buff,
		int			index
	){
		return (short)((buff[index] & 0xff) | ((buff[index + 1] & 0xff) << 8));
	}

	public static int readUInt16(
		byte[]		buff,
		int			index
	){
		return readShort(buff, index) & 0xffff;
	}

	public static char readChar(
		byte[]		buff,
		int			index
	){
		return (char)readUInt16(buff, index);
	}

	public static int readInt(
		byte[]		buff,
		int			index
	){
		return (buff[index] & 0xff) | ((buff[index + 1] & 0xff) << 8)
			| ((buff[index + 2] & 0xff) << 16) | ((buff[index + 3] & 0xff) << 24);
	}

	public static long readUInt32(
		byte[]		buff,
		int			index
	){
		// The mask drops the sign extension, so FF FF FF FF gives 4294967295 rather than -1.
		return readInt(buff, index) & 0xffffffffL;
	}

	public static long readLong(
		byte[]		buff,
		int			index
	){
		// The low word is read through readUInt32 because a negative readInt would otherwise
		// sign-extend and set all 32 high bits.
		return readUInt32(buff, index) | ((long)readInt(buff, index + 4) << 32);
	}

	/**
	 * Little-endian bytes, as BitConverter.GetBytes: 2 for a short, 4 for an int, 8 for a long or
	 * a double.
	 */
	public static byte[] toBytes(
		short		value
	){
		byte[] b = new byte[2];
		writeShort(b, 0, value);
		return b;
	}

	public static byte[] toBytes(
		int			value
	){
		byte[] b = new byte[4];
		writeInt(b, 0, value);
		return b;
	}

	public static byte[] toBytes(
		long		value
	){
		byte[] b = new byte[8];
		// The low 32 bits go first at offset 0, then the high 32 bits at offset 4.
		writeInt(b, 0, (int)value);
		writeInt(b, 4, (int)(value >>> 32));
		return b;
	}

	public static byte[] toBytes(
		double		value
	){
		byte[] b = new byte[8];
		writeDouble(b, 0, value);
		return b;
	}
}
