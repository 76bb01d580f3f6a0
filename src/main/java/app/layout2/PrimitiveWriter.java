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
   * Writes a property modifier (sprm) with its operand, sized by the modifier's spra bits (13 to
   * 15): 0 and 1 one byte, 2, 4 and 5 two bytes, 3 four bytes, 7 three bytes. Modifiers with a
   * variable operand (spra 6) carry a length and cannot be written from one value.
   */
  final void writeSprm(int sprm, int value) {
    switch ((sprm >> 13) & 7) {
      case 0:
      case 1:
        writeShortAndByte(sprm, value);
        break;
      case 2:
      case 4:
      case 5:
        writeShortAndLittleShort(sprm, value);
        break;
      case 3:
        writeShortAndLittleInt(sprm, value);
        break;
      case 7:
        this.writeShort((short) sprm);
        this.writeByte((byte) value);
        this.writeByte((byte) (value >> 8));
        this.writeByte((byte) (value >> 16));
        break;
      default:
        throw new IllegalArgumentException("The operand of property modifier " + sprm + " has a variable length.");
    }
  }

  /**
   * The flag is written as a single byte, 1 or 0.
   */
  final void writeShortAndBooleanFlag(int sv, boolean flag) {
    this.writeShortAndByte(sv, flag ? 1 : 0);
  }

}
