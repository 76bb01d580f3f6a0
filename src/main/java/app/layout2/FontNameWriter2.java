/*
 * Writes a tag name as a one-byte length, then its ASCII bytes, then a 16-bit scheme value.
 */
package app.layout2;

import app.core.TextEncoding;

final class FontNameWriter2 extends RenderContext6 {
  final void writeLengthPrefixed(FillHandler val, short scheme) {
    byte[] buffer = TextEncoding.ascii().encode(val.getTagName());
    getRenderer().writeByte((byte) buffer.length);
    getRenderer().writeBytes(buffer);
    // Masking with 0xffff turns a negative short into its unsigned value, so -1 is written as
    // 65535.
    getRenderer().writeShort(scheme & 0xffff);
  }
}
