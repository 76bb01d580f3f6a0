/*
 * Computes an int checksum of a string's encoded bytes: each byte is bit-rotated by its position,
 * the results are XORed together, and then XORed with the byte count and a fixed constant. A null
 * or empty string gives 0.
 */
package app.layout;

class Checksum
{
  static int checksum(String s)
  {
    if ((s == null) || ("".equals(s))) return 0;
    int[] encoded = mixBytes(TextDecoder.unicode().encode(s));
    int chksum = encoded[0];
    for (int i = 1; i < encoded.length; i++) {
      chksum ^= encoded[i];
    }
    chksum ^= encoded.length;
    chksum ^= 52811;

    return chksum;
  }

  // Rotates each byte left by (index + 1) bits within 15 bits.
  private static int[] mixBytes(byte[] bytes)
  {
    int[] ints = new int[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      int res = bytes[i] & 0xFF;
      for (int j = 1; j < i + 2; j++) {
        res <<= 1;
        // Example: 16384 shifted once is 32768, which becomes 1, so the top bit wraps to the
        // bottom.
        if (res >= 32768) {
          res -= 32767;
        }
      }
      ints[i] = res;
    }
    return ints;
  }
}
