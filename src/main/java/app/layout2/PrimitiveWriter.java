package app.layout2;

import app.core.ByteSink2;
import app.core.TextEncoding;

/**
 * Text is written as UTF-16LE.
 */
final class PrimitiveWriter extends app.core.PrimitiveWriter {
  PrimitiveWriter(ByteSink2 stream) {
    super(stream, TextEncoding.utf16Le());
  }

  /**
   * The first value uses writeShort and the second is written explicitly little-endian. The casts
   * keep only the low bits, so 0x12345 is written as 0x2345.
   */
  final void writeShortAndLittleInt(int shortVal, int intVal) {
    this.writeShort((short) shortVal);
    this.writeLittleEndianInt(intVal);
  }

  final void writeShortPair(int first, int second) {
    this.writeShort((short) first);
    this.writeShort((short) second);
  }

  final void writeShortAndLittleShort(int shortVal, int shortVal2) {
    this.writeShort((short) shortVal);
    this.writeLittleEndianShort((short) shortVal2);
  }

  final void writeShortAndByte(int shortVal, int byteVal) {
    this.writeShort((short) shortVal);
    this.writeByte((byte) byteVal);
  }

  /**
   * The flag is written as a single byte, 1 or 0.
   */
  final void writeShortAndBooleanFlag(int sv, boolean flag) {
    this.writeShortAndByte(sv, flag ? 1 : 0);
  }

}
