/*
 * Splits a 32-bit word into three parts. Bits 0–4 give code, bit 7 goes through toBoolean to give
 * enabled, and the bits from 8 up, shifted down without sign, give extra. For example, 0x1A5 gives
 * code 5 and extra 1.
 */
package app.layout2;

final class FlagWord {

  private int code;

  private boolean enabled;

  private int extra;

  FlagWord(int value) {
    long i = value & 0xffffffffL;
    code = (int) (i & 0x0000001fL);
    enabled = app.core.Base64Codec3.toBoolean((int) (i & 0x00000080L));
    extra = value >>> 8;
  }

  final int getCode() {
    return code;
  }

  final int getExtra() {
    return extra;
  }

  final boolean isEnabled() {
    return enabled;
  }

}
