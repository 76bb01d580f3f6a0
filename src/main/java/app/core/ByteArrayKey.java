/*
 * Wraps a byte range as a key: the constructor passes the range through a signer, caches a hash of
 * the result and builds a 16-byte Guid from every fourth byte. equals and hashCode use only the
 * cached hash, and equalContent adds a byte-by-byte comparison.
 */
package app.core;

import app.layout.Guid;

public final class ByteArrayKey {

  public static ByteArrayKey EMPTY = new ByteArrayKey(new byte[0]);
  private byte[] bytes;
  private int hash;
  private Guid key;

  public ByteArrayKey(byte[] b) {
    this(b, 0, b != null ? b.length : 0);
  }

  /**
   * A null array takes EMPTY's bytes, and EMPTY itself is built from a non-null array, so its own
   * construction never reads EMPTY.
   */
  public ByteArrayKey(byte[] b, int offset, int len) {
    Signer sigger = CryptoUtil.newSigner(5);
    this.bytes = b != null
            ? CryptoUtils.processRange(sigger, b, offset, len)
            : EMPTY.bytes;
    this.hash = javaHash(bytes);
    this.key = compressKey(bytes);
  }

  /**
   * Bytes count as unsigned, so 0xFF adds 255; for the bytes 1 and 2 the hash goes 1, 32, 994.
   */
  private static int javaHash(byte[] text) {
    if (text == null) {
      return 0;
    }

    int h = 1;
    for (byte each : text) {
      int ch = each & 0xFF;
      h = 31 * h + ch;
    }

    return h;
  }

  /**
   * Takes bytes 0, 4, 8 and so on into 16 slots, so 20 input bytes fill 5 slots and leave the rest
   * zero; input longer than 64 bytes runs past slot 15 and throws.
   */
  private static Guid compressKey(byte[] b) {
    
    // reduce key size to 16 bytes

    byte[] newKey = new byte[16];
    int index = 0;
    int keyIndex = 0;
    while (index < b.length) {
      newKey[keyIndex] = b[index];
      index += 4;
      keyIndex += 1;
    }
    return new Guid(newKey);
  }

  /**
   * Performs a full equality test against both objects.
   *
   * @param a1 first key
   * @param a2 second key
   * @return <code>true</code> if keys are equal; <code>false</code> otherwise.
   */
  public static boolean equalContent(ByteArrayKey a1, ByteArrayKey a2) {
    if (!a1.equals(a2)) {
      return false;
    }
    if (a1.bytes.length != a2.bytes.length) {
      return false;
    }

    for (int loop = 0; loop < a1.bytes.length; loop++) {
      if (a1.bytes[loop] != a2.bytes[loop]) {
        return false;
      }
    }
    return true;

  }

  public final byte[] getBytes() {
    return key.toByteArray();
  }

  @Override
  public final boolean equals(Object obj) {

    if (obj == null) {
      return false;
    }

    if (!(obj instanceof ByteArrayKey)) {
      return false;
    }

    return hash == obj.hashCode();
  }

  @Override
  public final int hashCode() {
    return hash;
  }


  /** Number of bytes in the key. */
  public final int getLength() {
    return bytes.length;
  }
}
