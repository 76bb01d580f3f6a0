package app.font.cff;

/**
 * Number helpers of the font code: rounding, parity, and the conversions between numbers and
 * the big-endian byte order of font files.
 */
public class MathUtil {

	/**
	 * Rounds half away from zero, so 2.5 gives 3 and -2.5 gives -3.
	 */
	public static int round(double value) {
		return (int) (value < 0 ? -Math.floor(-value + 0.5) : Math.floor(value + 0.5));
	}

	public static boolean isEven(int value) {
		return (value & 1) == 0;
	}

	/**
	 * A usable name is neither null nor empty.
	 */
	public static boolean isValid(String value) {
		return value != null && value.length() > 0;
	}

	/**
	 * Stores value into four bytes at offset, high byte first.
	 */
	public static void writeInt(int value, byte[] array, int offset) {
		array[offset] = (byte) (value >>> 24);
		array[offset + 1] = (byte) (value >>> 16);
		array[offset + 2] = (byte) (value >>> 8);
		array[offset + 3] = (byte) value;
	}

	/**
	 * Reads the bytes as one big-endian number, high byte first; bytes beyond the eighth are
	 * ignored.
	 */
	private static long bigEndian(byte[] bytes) {
		long value = 0;
		int count = Math.min(bytes.length, 8);
		for (int i = 0; i < count; i++) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	public static int bytesToInt(byte[] bytes) {
		return (int) bigEndian(bytes);
	}

	/**
	 * The bytes are taken as unsigned, so four bytes give 0 to 4294967295.
	 */
	public static long bytesToLong(byte[] bytes) {
		return bigEndian(bytes);
	}

	public static short bytesToShort(byte[] bytes) {
		return (short) bigEndian(bytes);
	}

	/**
	 * Two bytes give 0 to 65535.
	 */
	public static int bytesToUnsignedInt(byte[] bytes) {
		return (int) bigEndian(bytes);
	}

	/**
	 * Swaps the two low bytes, turning a 16-bit value into the order the little-endian writer
	 * puts out high byte first.
	 */
	public static short convertInt16(int value) {
		return (short) ByteSwap.swap16(value);
	}

	public static long convertInt32(long value) {
		return ByteSwap.swap32(value);
	}

	public static int convertUInt16(int value) {
		return ByteSwap.swap16(value);
	}
}
