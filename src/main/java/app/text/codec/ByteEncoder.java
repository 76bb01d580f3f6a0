package app.text.codec;

public class ByteEncoder {

	/**
	 * These casts throw ClassCastException for other types and NullPointerException for null.
	 */
	public static int toInt(
		Object		value
	){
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

	/**
	 * Keeps only the low 16 bits: 70000 becomes 4464.
	 */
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
			return value;
		}


	/**
	 * Little-endian: 0x12345678 is written as 78 56 34 12. Returns the byte count, not the new
	 * position.
	 */
	public static int writeInt(
		byte[]			buffer,
		int					pos,
		int					value
	){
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
		return 0;
	}

	public static
		int writeDouble(
			byte[]		buff,
			int			pos,
			double		v
		){
		// Little-endian IEEE 754 bits. doubleToLongBits writes every NaN as the same canonical
		// pattern.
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
}
