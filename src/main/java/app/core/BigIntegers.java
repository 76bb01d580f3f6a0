package app.core;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * BigInteger utilities.
 */
public final class BigIntegers {

  /**
   * Return the passed in value as an unsigned byte array.
   *
   * @param value the value to be converted.
   * @return a byte array without a leading zero byte if present in the signed
   * encoding.
   */
  public static byte[] toUnsignedBytes(BigInteger value) {
    byte[] bytes = value.toByteArray();
    // A leading 0 byte is only the sign byte of a positive value: 255 encodes as {0x00, 0xFF} and
    // is returned as {0xFF}, while zero becomes an empty array.
    if (bytes[0] == 0) {
      byte[] tmp = new byte[bytes.length - 1];
      System.arraycopy(bytes, 1, tmp, 0, tmp.length);

      return tmp;
    }

    return bytes;
  }

  /**
   * Return the passed in value as an unsigned byte array of specified length,
   * zero-extended as necessary.
   *
   * @param length the fixed length of the result
   * @param value the value to be converted.
   * @return a byte array padded to a fixed length with leading zeros.
   */
  public static byte[] toFixedLengthBytes(int length, BigInteger value) {
    byte[] bytes = value.toByteArray();
    // An encoding that already has the requested length is returned as is, even if it starts with
    // a sign byte.
    if (bytes.length == length) {
      return bytes;
    }

    int start = bytes[0] == 0
            ? 1
            : 0;
    int count = bytes.length - start;

    if (count > length) {
      throw new IllegalArgumentException(
              "standard length exceeded for value");

    }

    byte[] tmp = new byte[length];
    // The value is right-aligned with leading zeros: value 1 with length 4 gives {0, 0, 0, 1}.
    System.arraycopy(bytes, start, tmp, tmp.length - count, count);

    return tmp;
  }
  public static final BigInteger ZERO = BigInteger.valueOf(0);
  public static final BigInteger ONE = BigInteger.valueOf(1);

  private static byte[] randomBytes(int bitLength, SecureRandom source) {

    if (bitLength < 1) {
      throw new IllegalArgumentException(
              "bitLength must be at least 1");
    }
    // Rounds up to whole bytes; the surplus high bits are masked off below. For example, bitLength
    // 12 uses 2 bytes with 4 extra bits, so the mask is 0x0F.
    int numBytes = (bitLength + 7) / 8;

    byte[] result = new byte[numBytes];
    source.nextBytes(result);

    int xBits = 8 * numBytes - bitLength;
    result[0] &= (byte) (255 >>> xBits);
    return result;
  }

  public static BigInteger randomBigInteger(int bitLength,
          SecureRandom source) {
    return new BigInteger(1, randomBytes(bitLength, source));
  }

  /**
   * Return a random BigInteger not less than 'min' and not greater than 'max'
   *
   * @param min the least value that may be generated
   * @param max the greatest value that may be generated
   * @param random the source of randomness
   * @return a random BigInteger value in the range [min,max]
   */
  public static BigInteger randomRange(BigInteger min, BigInteger max,
          SecureRandom random) {

    int cmp = min.compareTo(max);

    // When min equals max, min is the only possible result.
    if (cmp >= 0) {
      if (cmp > 0) {
        throw new IllegalArgumentException("'min' may not be greater than 'max'");
      }
      return min;
    }

    // When min is large relative to max, draws from [0, max - min] and shifts by min, so that
    // rejection sampling does not fail most of the time.
    if (min.bitLength() > max.bitLength() / 2) {
      return randomRange(ZERO, max.subtract(min), random).add(min);
    }

    int tries = 1000;

    // Rejection sampling draws uniformly below 2^bitLength(max) and keeps the first value that
    // falls in [min, max].
    for (int i = 0; i < tries; ++i) {
      BigInteger x = new BigInteger(max.bitLength(), random);
      if (x.compareTo(min) >= 0 && x.compareTo(max) <= 0) {
        return x;
      }
    }

    // fall back to a restricted range above min
    return new BigInteger(max.subtract(min).bitLength() - 1, random).add(min);
  }

  public static BigInteger fromBytes(byte[] buffer, int offset, int len) {
    byte[] buffer2 = buffer;
    // Copies only when a slice is requested; the sign argument 1 keeps the result non-negative.
    if (offset != 0 || len != buffer.length) {
      buffer2 = new byte[len];
      System.arraycopy(buffer, offset, buffer2, 0, len);
    }
    return new BigInteger(1, buffer2);
  }
}
