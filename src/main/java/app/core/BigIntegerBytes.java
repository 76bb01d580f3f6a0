/*
 * Gives a BigInteger's bytes without the sign byte that toByteArray adds; negative values keep
 * their two's-complement form.
 */
package app.core;

import java.math.BigInteger;
import java.util.Arrays;

public final class BigIntegerBytes {
	public static byte[] toUnsignedBytes(BigInteger i) {
		byte[] result = i.toByteArray();
		if (i.compareTo(BigInteger.ZERO) < 0) {
			return result;
		}
		int bytesCount = (int) Math.ceil(i.bitLength() / 8d);
		if (result.length == bytesCount) {
			return result;
		}
		// For example, 255 gives 00 FF from toByteArray, and bitLength 8 needs one byte, so the
		// leading 00 is cut.
		return Arrays.copyOfRange(result, 1, result.length);
	}
}
